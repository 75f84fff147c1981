/*
 * Lists the agent's customers whose follow-up is overdue, with a header for a keyword search and
 * per-project overdue counts. The list is filtered by three fields, keyword, projectId and days,
 * which go out on every search request. Tapping the search button sets the keyword, and tapping a
 * count sets or clears the project and days. Either action then shows the loading view and
 * refreshes. ajaxReq asks for the per-project counts only on the first page and for the customer
 * page every time. callbackSuccess tells the two responses apart by URL prefix. A result 102 from
 * the follow-up screen triggers a refresh.
 */
package com.cyviro.xfk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyviro.xfk.adapter.BaseAdapterHelper;
import com.cyviro.xfk.adapter.QuickAdapter;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.common.RefershListActivity;
import com.cyviro.xfk.entity.SalerOutTimeEntity;
import com.cyviro.xfk.entity.TimeOutCustomerEntity;
import com.cyviro.xfk.util.JSONHelper;
import com.cyviro.xfk.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 超时客源 (tab 3): the agent's customers not followed up in time. The header holds the keyword
 * search and, per project, the counts of customers past 7 and 15 days; tapping a count shows
 * that project's customers for those days, tapping it again shows all. A row opens the
 * customer's follow-up screen as tab 2 does.
 */
public class SalerOutOfTimeListActivity extends RefershListActivity {
    /**
     * Set on each start and not cleared here, so it refers to the most recently started instance.
     */
    public static SalerOutOfTimeListActivity instance = null;

    /**
     * keyword, projectId and days are the current filter. An empty projectId means all projects.
     * days starts at "7" and returns to "7" whenever a count is deselected.
     */
    private String keyword = "";
    private String projectId = "";
    private String days = "7";
    private View headView;
    private LinearLayout projectsLayout;

    @Override
    public int getRootLayout() {
        return R.layout.comm_refershlist;
    }

    @Override
    public void onActivityStart() {
        setTitleAndBackButton("超时客源", false);
        instance = this;
        // The header is inflated and added once; later refreshes rebuild only the rows inside
        // projectsLayout.
        headView = LayoutInflater.from(this).inflate(R.layout.saler_outtime_head, null);
        projectsLayout = headView.findViewById(R.id.outtime_projects_ly);
        headView.findViewById(R.id.outtime_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is read only when the button is tapped, so text typed without
                // tapping has no effect. The project and days filter stays in force alongside it.
                keyword = ((TextView) headView.findViewById(R.id.outtime_keyword_et)).getText().toString().trim();
                showLoading();
                onRefresh();
            }
        });
        // Added as a list header, so it scrolls with the rows and adds one to the item positions.
        getmListView().addHeaderView(headView);
        showLoading();
        onRefresh();
    }

    @Override
    public QuickAdapter createAdapter(QuickAdapter m) {
        return new QuickAdapter<SalerOutTimeEntity>(aty, R.layout.item_saler_timeout) {
            @Override
            protected void convert(BaseAdapterHelper helper, SalerOutTimeEntity item) {
            }

            @Override
            protected void convert(BaseAdapterHelper helper, final SalerOutTimeEntity item, int position) {
                helper.setText(R.id.saler_name_tv, item.customerName);
                helper.setText(R.id.saler_phone_tv, item.customerSecurityTel);
                helper.setText(R.id.saler_area_tv, item.projectName);
                // The "专员：" label shows only when the row has an agent name, so an empty name
                // leaves no orphan label.
                helper.setText(R.id.saler_man_tv_title, StringUtil.empty(item.projectAgent) ? "" : "专员：");
                helper.setText(R.id.saler_man_tv, item.projectAgent);
                helper.setText(R.id.saler_status_tv, item.propertyDeveloperRecordStatusName);
                helper.setText(R.id.saler_status_over_tv, item.customerPrjStatusName);
                helper.setText(R.id.saler_date_tv, item.createTimeStr);
                // With an applyInterval of 9, the row reads "已9天未跟进"; the overdue label is forced
                // visible and the phone button hidden on every row.
                helper.setText(R.id.outtime_tv, "已" + item.applyInterval + "天未跟进");
                helper.setVisible(R.id.outtime_tv, true);
                helper.setVisible(R.id.phone_imgbtn, false);
                // The lowercase levels a, b and c become the letters A, B and C on red, yellow and
                // green.
                if ("a".equals(item.level)) {
                    helper.setText(R.id.level_tv, "A");
                    helper.setBackgroundColor(R.id.level_tv, getResources().getColor(R.color.red));
                } else if ("b".equals(item.level)) {
                    helper.setText(R.id.level_tv, "B");
                    helper.setBackgroundColor(R.id.level_tv, getResources().getColor(R.color.text_yellow));
                } else if ("c".equals(item.level)) {
                    helper.setText(R.id.level_tv, "C");
                    helper.setBackgroundColor(R.id.level_tv, getResources().getColor(R.color.green));
                }
                helper.getView(R.id.item_ly).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SalerOutOfTimeListActivity.this, HouseSalersFollowActivity.class);
                        intent.putExtra("houseId", item.applyId);
                        intent.putExtra("roletype", "HouseSale");
                        intent.putExtra("applyNo", item.applyNo);
                        // Request code 102 is the one onActivityResult checks before refreshing.
                        startActivityForResult(intent, 102);
                    }
                });
            }
        };
    }

    /**
     * A first page also reloads the per-project counts.
     */
    @Override
    public void ajaxReq() {
        String token = "?token=" + GlobalApplication.CURRENT_USER.agentToken;
        if (page == 1) {
            ajax(Define.URL_SALER_OUTTIME_LIST + token, null, false);
        }
        try {
            // The query string is built by hand and only the keyword is URL-encoded; for example,
            // "a b" is sent as "a+b". projectId and days are appended as they are.
            ajax(Define.URL_SALER_OUTTIME_CUSTOMER_SEARCH + token
                    + "&rowsDisplayed=" + rows
                    + "&pageNum=" + page
                    + "&keyword=" + URLEncoder.encode(keyword, "utf-8")
                    + "&projectId=" + projectId
                    + "&days=" + days, null, false);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so in practice this branch is not taken; if it
            // were, no search request would be sent.
            e.printStackTrace();
        }
    }

    @Override
    protected void callbackSuccess(String url, String result) {
        super.callbackSuccess(url, result);
        try {
            JSONObject json = new JSONObject(result);
            // The search URL starts with the list URL, so it is matched first.
            if (url.startsWith(Define.URL_SALER_OUTTIME_CUSTOMER_SEARCH)) {
                // total is stored in the base field that the paging footer works with.
                total = json.getInt("total");
                List<SalerOutTimeEntity> list = (List<SalerOutTimeEntity>) JSONHelper.parseCollection(
                        json.getString("list"), ArrayList.class, SalerOutTimeEntity.class);
                if (loadType == LOAD_REFRESH) {
                    getmListView().stopRefresh();
                    getmAdapter().addAllBeforeClean(list);
                    // The empty layout is used only when no filter is set. A filtered search that
                    // finds nothing keeps the list, with its header, on screen and shows a toast
                    // instead, so the search box and counts stay reachable.
                    if (list.size() == 0 && StringUtil.empty(keyword) && StringUtil.empty(projectId)) {
                        View empty = LayoutInflater.from(this).inflate(R.layout.load_data_empty, null);
                        ((TextView) empty.findViewById(R.id.empty_tv)).setText(getString(R.string.load_list_empty_text));
                        showError(empty);
                    } else {
                        showContent();
                        // Jumps back to the top, that is to the header, after a new search or
                        // filter.
                        getmListView().setSelection(0);
                        if (list.size() == 0) {
                            GlobalApplication.showToast("没有符合条件的客户");
                        }
                    }
                } else {
                    getmAdapter().addAll(list);
                    getmListView().stopLoadMore();
                }
                showFooter();
            } else if (url.startsWith(Define.URL_SALER_OUTTIME_LIST)) {
                // The per-project counts come from the same token URL without a query, so they are
                // matched only after the search prefix has been ruled out.
                List<TimeOutCustomerEntity> projects = (List<TimeOutCustomerEntity>) JSONHelper.parseCollection(
                        json.getString("list"), ArrayList.class, TimeOutCustomerEntity.class);
                showProjects(projects);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProjects(List<TimeOutCustomerEntity> projects) {
        // The old rows are cleared first so that each first-page load does not stack duplicate
        // projects.
        projectsLayout.removeAllViews();
        for (final TimeOutCustomerEntity project : projects) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_outtime_project, projectsLayout, false);
            ((TextView) row.findViewById(R.id.outtime_project_name_tv)).setText(project.projectName);
            // Each project row gets two counts, "7" and "15". Each is bound to its days value, so
            // a tap filters on that project and that number of days.
            bindCount((TextView) row.findViewById(R.id.outtime_seven_tv), project, "7", project.sevenDay);
            bindCount((TextView) row.findViewById(R.id.outtime_fifteen_tv), project, "15", project.fifteenDay);
            projectsLayout.addView(row);
        }
    }

    private void bindCount(TextView tv, final TimeOutCustomerEntity project, final String countDays, String count) {
        // Worked out when the row is built: with projectId "P1" and days "15", only P1's 15-day
        // count is highlighted.
        final boolean selected = project.projectId.equals(projectId) && countDays.equals(days);
        tv.setText(countDays + "天未跟进 " + count);
        tv.setTextColor(selected ? Color.parseColor("#FF6D00") : Color.parseColor("#757575"));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the highlighted count clears the filter back to all projects and 7
                // days; a tap on any other count selects that project and those days.
                projectId = selected ? "" : project.projectId;
                days = selected ? "7" : countDays;
                showLoading();
                onRefresh();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A follow-up from the detail screen can take the customer off this list.
        if (requestCode == 102 && resultCode == 102) {
            // Only the pair 102/102 reloads; any other result from the follow-up screen leaves the
            // list as it is.
            onRefresh();
        }
    }
}
