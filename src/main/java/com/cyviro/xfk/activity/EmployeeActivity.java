/*
 * Shows agents fetched from a search endpoint, lets the user mark one of them as selected, and
 * hands that choice back to the calling screen. onCreate reads applyId and an optional agent
 * filter from the launching intent, and loadData then sends the request. The reply arrives in
 * callbackSuccess, which replaces dataList and refills the adapter. Tapping a row sets statu to
 * true on that entity and to false on all the others, then reloads the adapter so the row icons
 * redraw. The search button sends the same kind of request with a keyword, and selectClcik returns
 * the choice with result code 66.
 */
package com.cyviro.xfk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyviro.xfk.adapter.BaseAdapterHelper;
import com.cyviro.xfk.adapter.QuickAdapter;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.common.Log;
import com.cyviro.xfk.entity.CommisionEntity;
import com.cyviro.xfk.util.JSONHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class EmployeeActivity extends BaseQueryActivity {

    private ListView employeeListView;
    private EditText employeeSearchWork;
    private QuickAdapter <CommisionEntity>employeeQuickAdapter;
    /**
     * An empty string means no filter; onCreate replaces it with the "agenId" extra.
     */
    private String filterAgentId = "";
    /**
     * Must keep the same order as the adapter's contents, because row clicks index into this list
     * by adapter position.
     */
    private List<CommisionEntity> dataList = new ArrayList<>();
    private String applyId;
    private int selectPosition = 100;
    /**
     * Stays null until a row is tapped, and each new reply resets it to null, so a stale pick is
     * never returned after the list changes.
     */
    private CommisionEntity selectedEmployee;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee);
        setTitleAndBackButton("选择", true);
        applyId = getIntent().getStringExtra("applyId");
        filterAgentId = getIntent().getStringExtra("agenId");
        initView();
        initListView();
        loadData();
    }

    private void initView() {
        employeeSearchWork = (EditText) findViewById(R.id.employee_search_work);
    }

    private void loadData() {
        // With a filter, the request adds filterAgentId; otherwise only token and applyId are
        // sent. Both requests go through ajax, whose reply lands in callbackSuccess.
        if (filterAgentId.length() > 0) {
            String url = Define.URL_SIGN_SEARCH_AGENT + "?token=" + GlobalApplication.sharePreferenceUtil.getAgent().agentToken + "&applyId=" + applyId + "&filterAgentId=" + filterAgentId;
            ajax(url, null, true);
        } else {
            String url = Define.URL_SIGN_SEARCH_AGENT + "?token=" + GlobalApplication.sharePreferenceUtil.getAgent().agentToken + "&applyId=" + applyId;
            ajax(url, null, true);
        }
    }

    private void initListView () {
        employeeListView = (ListView) findViewById(R.id.employee_list_view);
        employeeQuickAdapter = new QuickAdapter <CommisionEntity>(this ,R.layout.search_employee_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, CommisionEntity employee) {
                if (!employee.agentAvatar.isEmpty()) {
                    helper.setImageUrl(R.id.icon_image  , Define.URL_NEW_HOUSE_IMG + "/" + employee.agentAvatar);
                }
                helper.setText(R.id.employee_name, employee.agentName);
                helper.setText(R.id.employee_tel, employee.agentTel);
                // statu decides the icon: the selected row shows the select icon and every other
                // row shows the normal one.
                if (employee.statu == true) {
                    helper.setImageDrawable(R.id.statu_icon,getResources().getDrawable(R.drawable.employee_select_statu_icon));
                } else {
                    helper.setImageDrawable(R.id.statu_icon,getResources().getDrawable(R.drawable.employee_normal_statu_icon));
                }
            }

            @Override
            protected void convert(BaseAdapterHelper helper, final CommisionEntity item, final int position) {
                super.convert(helper, item, position);
                helper.getView(R.id.employee_parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: with three rows and a tap at position 1, entries 0 and 2 get
                        // statu false and entry 1 gets true. Clearing and re-adding the adapter
                        // then makes convert redraw every icon.
                        selectedEmployee = dataList.get(position);
                        Log.d("position == ", String.valueOf(position));
                        for (int i = 0; i < dataList.size(); i++) {
                            CommisionEntity entity = dataList.get(i);
                            if (i == position) {
                                entity.statu = true;
                            } else {
                                entity.statu = false;
                            }
                            dataList.set(i, entity);
                        }
                        employeeQuickAdapter.clear();
                        employeeQuickAdapter.addAll(dataList);
                    }
                });
            }
        };
        employeeListView.setAdapter(employeeQuickAdapter);
    }

    @Override
    protected void callbackSuccess(String url, String json) {
        super.callbackSuccess(url, json);
        dataList.clear();
        selectedEmployee = null;
        // The parsed list replaces dataList, so the clear() just above only empties the previous
        // list object.
        dataList = (List <CommisionEntity>) JSONHelper.parseCollection(json, ArrayList.class, CommisionEntity.class);
        employeeQuickAdapter.clear();
        employeeQuickAdapter.addAll(dataList);
        // The refresh is first posted and then sent as message 1, so notifyDataSetChanged runs on
        // the handler's thread after this callback has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1 :
                    employeeQuickAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void employeeSearchClick(View view) {
        // An empty box only shows a toast and sends no request.
        if (employeeSearchWork.getText().length() <= 0) {
            GlobalApplication.showToast("关键字不能为空");
        } else {
            try {
                // The keyword is URL-encoded as UTF-8 so that non-ASCII input survives in the
                // query string. Unlike loadData, this request carries neither applyId nor
                // filterAgentId.
                String url = Define.URL_SIGN_SEARCH_AGENT + "?token=" + GlobalApplication.sharePreferenceUtil.getAgent().agentToken + "&keyWord=" + URLEncoder.encode(employeeSearchWork.getText().toString(), "utf-8");
                ajax(url, null, true);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public void selectClcik(View view) {
        Intent intent = getIntent();

        // With no selection, the intent goes back without an "employee" extra, so the caller must
        // handle that case.
        if (selectedEmployee != null) {
            Log.d("selectEnloyee.name == ", selectedEmployee.agentName);
            intent.putExtra("employee", selectedEmployee);
        }

        // The launching intent is reused as the result data, so its original extras, such as
        // applyId, travel back with the choice.
        setResult(66, intent);
        finish();
    }
}
