/*
 * Lists the notifications pushed to the agent, one page at a time, inside the RefershListActivity
 * paging frame. onActivityStart shows the loading view and starts a refresh. ajaxReq posts the
 * agent's phone as the alias, along with the base class's rows and page. callbackSuccess stores
 * total and then branches on loadType: a refresh replaces the rows and shows either the list or an
 * empty layout, while a load-more appends. Both branches then update the footer.
 */
package com.cyviro.xfk.activity;

import android.view.LayoutInflater;
import android.view.View;

import com.cyviro.xfk.adapter.BaseAdapterHelper;
import com.cyviro.xfk.adapter.QuickAdapter;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.common.RefershListActivity;
import com.cyviro.xfk.entity.PushEntity;
import com.cyviro.xfk.util.JSONHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息 (tab 4): the notifications pushed to the agent, whose phone is the push alias, a page at a
 * time.
 */
public class PushNotificationsActivity extends RefershListActivity {
    /**
     * Set on every start and never cleared here, so it always points at the latest instance
     * started.
     */
    public static PushNotificationsActivity instance = null;

    @Override
    public int getRootLayout() {
        return R.layout.comm_refershlist;
    }

    @Override
    public void onActivityStart() {
        setTitleAndBackButton("消息", false);
        instance = this;
        showLoading();
        onRefresh();
    }

    @Override
    public QuickAdapter createAdapter(QuickAdapter m) {
        return new QuickAdapter<PushEntity>(aty, R.layout.item_push_notification) {
            @Override
            protected void convert(BaseAdapterHelper helper, PushEntity item) {
                helper.setText(R.id.push_title_tv, item.pushTitle);
                helper.setText(R.id.push_time_tv, item.pushTime);
                helper.setText(R.id.push_content_tv, item.pusherContent);
                helper.setText(R.id.push_sender_tv, "发送人：" + item.pusherName);
            }
        };
    }

    @Override
    public void ajaxReq() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The alias is the agent's phone, and pushSystem is fixed to "xfk"; no token is sent.
        params.put("alias", GlobalApplication.CURRENT_USER.agentTel);
        params.put("pushSystem", "xfk");
        // rows and page come from the base class, which keeps them in step with refresh and
        // load-more.
        params.put("rowsDisplayed", rows);
        params.put("pageNum", page);
        ajax(Define.URL_GET_PUSH_NOTIFICATION_LIST, params, false);
    }

    @Override
    protected void callbackSuccess(String url, String result) {
        // The base handling runs first, before the list is parsed.
        super.callbackSuccess(url, result);
        try {
            JSONObject json = new JSONObject(result);
            // total from the server is kept in the base field, next to page and rows.
            total = json.getInt("total");
            List<PushEntity> list = (List<PushEntity>) JSONHelper.parseCollection(json.getString("list"),
                    ArrayList.class, PushEntity.class);
            if (loadType == LOAD_REFRESH) {
                getmListView().stopRefresh();
                getmAdapter().addAllBeforeClean(list);
                // An empty first page swaps the list for the empty layout through showError;
                // otherwise the content is shown.
                if (list.size() == 0) {
                    View empty = LayoutInflater.from(this).inflate(R.layout.load_data_empty, null);
                    showError(empty);
                } else {
                    showContent();
                }
            } else {
                // Load-more appends to the rows already shown instead of replacing them.
                getmAdapter().addAll(list);
                getmListView().stopLoadMore();
            }
            showFooter();
        } catch (Exception e) {
            // A malformed response is only printed and the rows already shown stay.
            e.printStackTrace();
        }
    }
}
