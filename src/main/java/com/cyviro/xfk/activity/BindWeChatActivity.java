/*
 * Shows the WeChat accounts bound to the agent and whether the agent is bound at all. Both are
 * fetched by two GET requests that carry the agent token. They are re-sent on every resume and
 * after each successful unbind. callbackSuccess tells the three responses apart by URL prefix. The
 * list response refills the adapter. The status response sets isBinding and the two labels, and
 * howToBinding later passes isBinding on. Unbinding always goes through a confirmation dialog, and
 * the actual request is only sent from the dialog's enter callback.
 */
package com.cyviro.xfk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyviro.xfk.adapter.BaseAdapterHelper;
import com.cyviro.xfk.adapter.QuickAdapter;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.dialog.UnbindWeChatTipsDialog;
import com.cyviro.xfk.entity.BindWeChatEntity;
import com.cyviro.xfk.util.JSONHelper;
import com.cyviro.xfk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微信绑定: the WeChat accounts bound to the agent, each of which can be unbound after a
 * confirmation, and whether the agent is bound at all, which picks the how-to page shown.
 */
public class BindWeChatActivity extends BaseQueryActivity {
    private QuickAdapter<BindWeChatEntity> adapter;
    /**
     * Stays false until the status response arrives, so tapping the how-to button before that
     * opens the page as if unbound.
     */
    private boolean isBinding = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wechat);
        setTitleAndBackButton("微信绑定", true);
        adapter = new QuickAdapter<BindWeChatEntity>(this, R.layout.item_bind_wechat) {
            @Override
            protected void convert(BaseAdapterHelper helper, final BindWeChatEntity item) {
                helper.setText(R.id.wechat_nick_tv, item.nickName);
                // The head image is only requested when the URL is non-empty; a null or empty URL
                // skips the load.
                if (StringUtil.notEmpty(item.headImgUrl)) {
                    helper.setImageUrl(R.id.wechat_head_img, item.headImgUrl);
                }
                // The listener is set again on every convert, so a recycled row view unbinds the
                // item it now shows rather than the one it showed earlier.
                helper.getView(R.id.wechat_unbind_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmUnbind(item);
                    }
                });
            }
        };
        ((ListView) findViewById(R.id.bind_wechat_lv)).setAdapter(adapter);
    }

    /**
     * Reloaded on every return, as binding itself happens in WeChat.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        // The token goes in the query string, which is why callbackSuccess has to match these URLs
        // by prefix rather than by equality.
        String token = "?token=" + GlobalApplication.CURRENT_USER.agentToken;
        ajax(Define.URL_GET_BIND_WECHAT_STATUS + token, null, true);
        ajax(Define.URL_GET_BINDING_STATUS + token, null, false);
    }

    private void confirmUnbind(final BindWeChatEntity item) {
        // The unbind request is built inside enter, so cancelling the dialog sends nothing.
        UnbindWeChatTipsDialog dialog = new UnbindWeChatTipsDialog(this, new UnbindWeChatTipsDialog.UnbindWeChatCallback() {
            @Override
            public void enter() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("token", GlobalApplication.CURRENT_USER.agentToken);
                params.put("agentWxId", item.agentWxId);
                // A success here comes back to callbackSuccess under URL_UNBIND_WECHAT, which
                // reloads both the list and the status.
                ajax(Define.URL_UNBIND_WECHAT, params, true);
            }
        });
        // The nickname is quoted in the prompt, so the agent can tell which of several bound
        // accounts is about to be removed.
        dialog.contentTV.setText("确定解绑微信“" + item.nickName + "”吗？");
        dialog.show();
    }

    public void howToBinding(View view) {
        Intent intent = new Intent(this, HowToBindingActivity.class);
        intent.putExtra("status", isBinding);
        startActivity(intent);
    }

    @Override
    protected void callbackSuccess(String url, String extend) {
        try {
            if (url.startsWith(Define.URL_GET_BIND_WECHAT_STATUS)) {
                List<BindWeChatEntity> list = (List<BindWeChatEntity>) JSONHelper.parseCollection(
                        new JSONObject(extend).getString("list"), ArrayList.class, BindWeChatEntity.class);
                adapter.addAllBeforeClean(list);
            } else if (url.startsWith(Define.URL_GET_BINDING_STATUS)) {
                // Only the integer 1 counts as bound; 0 or any other value shows "未绑定微信" and
                // "如何绑定".
                isBinding = new JSONObject(extend).getInt("isBinding") == 1;
                aq.id(R.id.bind_status_tv).text(isBinding ? "已绑定微信" : "未绑定微信");
                aq.id(R.id.how_to_bind_btn).text(isBinding ? "如何解绑" : "如何绑定");
            } else if (url.startsWith(Define.URL_UNBIND_WECHAT)) {
                GlobalApplication.showToast("解绑成功");
                // Both requests are re-sent because removing the last account can change the
                // overall status as well as the list.
                loadData();
            }
        } catch (Exception e) {
            // A response missing "list" or "isBinding", or one that is not JSON, is only printed,
            // and the screen keeps what it showed before.
            e.printStackTrace();
        }
    }
}
