/*
 * Shows a paged, filterable list of customer sales records for an agent who holds the sale or
 * teamLeader role, and lets the user open a record, call the customer, search, or narrow the list
 * with four dropdown filters. checkRoleType starts the base class refresh, ajaxReq and onFilter
 * build the list request from the filter fields, and callbackSuccess parses each reply by URL
 * prefix. A first-page reply calls loadHouseData while the filter bar is not built, and the
 * project reply then builds the bar through initValue, initView and initListener in that order.
 * Results from the follow, search and date picker screens come back through onActivityResult under
 * request codes 102, 210 and 310.
 */
package com.cyviro.xfk.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyviro.xfk.R;
import com.cyviro.xfk.adapter.BaseAdapterHelper;
import com.cyviro.xfk.adapter.QuickAdapter;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.common.RefershListActivity;
import com.cyviro.xfk.entity.HouseEntity;
import com.cyviro.xfk.entity.HouseSalerEntity;
import com.cyviro.xfk.entity.SalesListEntity;
import com.cyviro.xfk.popupwindow.PhoneCallPopwidow;
import com.cyviro.xfk.util.JSONHelper;
import com.cyviro.xfk.util.StringUtil;
import com.cyviro.xs.view.base.ExpandTabView;
import com.cyviro.xs.view.base.ViewLeft;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * RuntimePermissions makes the PermissionsDispatcher library generate
 * ProjectSalesActivityPermissionsDispatcher, which wraps callPhone in a CALL_PHONE check.
 */
@RuntimePermissions
public class ProjectSalesActivity extends RefershListActivity {

    /**
     * Every filter string below is sent as a query value, and an empty string means that filter is
     * off.
     */
    private String projectId = "";
    private String keyword = "";
    private String houseName = "";
    private String noFollow = "";

    /**
     * Row index of the record last opened, so the follow screen's result can patch that same row.
     */
    private int clickPos = 0;
    public static ProjectSalesActivity instance = null;

    public ExpandTabView expandTabView;
    /**
     * These popups sit in mViewArray as level, status, project, time, which gives the tab indices
     * 0 to 3 used by setButtonStatus.
     */
    private ViewLeft levelPop, timePop, projectPop, statusPop;
    private int txt_normal, txt_active;
    private ArrayList<View> mViewArray = new ArrayList<View>();

    /**
     * Labels shown in the popups; a label's position, not its text, picks the query value in
     * initListener.
     */
    private ArrayList<String> levelFilter = new ArrayList<String>();
    private ArrayList<String> statusFilter = new ArrayList<String>();
    private ArrayList<String> timeFilter = new ArrayList<String>();
    private ArrayList<String> projectFilter = new ArrayList<String>();
    private String level = "";
    private String status = "";
    /**
     * Either days holds "3", "7" or "15", or startTime and endTime hold a yyyy-MM-dd range from
     * the picker; selecting one kind clears the other.
     */
    private String days = "";
    private String startTime = "";
    private String endTime = "";
    /**
     * Project entry i in projectFilter matches houseList entry i - 1, because projectFilter starts
     * with its all-projects label.
     */
    private List<HouseEntity> houseList = null;
    private List<SalesListEntity> houseSalersList = null;

    /**
     * Stays false until initView runs, so every first-page reply before that requests the project
     * list.
     */
    private boolean loadFilterSucceed = false;
    /**
     * Parsed copies of the picked range, used only to prefill the picker when it is opened again.
     */
    private   Date    startDate,endDate;
    /**
     * Time option to restore when the date picker is cancelled without a range.
     */
    private  int preTimeSelected=0;
    /**
     * List header showing customerTotalTitle; null whenever no header is attached, so it is added
     * at most once.
     */
    private View headView=null;

    @Override
    public int getRootLayout() {
        return R.layout.comm_refershlist;
    }

    @Override
    public void onActivityStart() {
        // A static reference to the running screen is kept on every start, until onDestroy.
        setTitleAndBackButton("售楼员", false);
        instance = this;
        // The click handler is found by method name, so onSearchCustomer must keep that name and
        // its single View parameter.
        aq.id(R.id.topbar_tools).visible().clicked(aty, "onSearchCustomer");
        checkRoleType();

    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Runs after initValue, so each popup gets a filled list. The label order in array must match
     * the popup order in mViewArray, because tab i opens popup i.
     */
    private void initView() {
        expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
        expandTabView.setVisibility(View.VISIBLE);
        levelPop = new ViewLeft(this, levelFilter);
        projectPop = new ViewLeft(this, projectFilter);
        timePop =new ViewLeft(this, timeFilter);
        statusPop= new ViewLeft(this, statusFilter);
        mViewArray.add(levelPop);
        mViewArray.add(statusPop);
        mViewArray.add(projectPop);
        mViewArray.add(timePop);

        ArrayList<String> array = new ArrayList<String>();
        array.add("等级");
        array.add("状态");
        array.add("项目");
        array.add("时间");
        expandTabView.setValue(array, mViewArray);
        loadFilterSucceed = true;
    }

    /**
     * Position rules used by the listeners: level 0 to 3 maps to "", "a", "b", "c"; status 0 to 6
     * maps to "" and "1" to "6"; time 0 to 3 are fixed day counts, 4 opens the custom range and 5
     * resets every filter. houseList must already hold the project reply.
     */
    private void initValue() {
        levelFilter.add("全部");
        levelFilter.add("紧急（A）");
        levelFilter.add("重要（B）");
        levelFilter.add("普通（C）");
        statusFilter.add("全部");
        statusFilter.add("待处理");
        statusFilter.add("未上门");
        statusFilter.add("已上门");
        statusFilter.add("已签约");
        statusFilter.add("已结佣");
        statusFilter.add("终止");
        projectFilter.add("全部");
        for (int i = 0; i < houseList.size(); i++) {
            projectFilter.add(houseList.get(i).projectName);
        }
        timeFilter.add("所有");
        timeFilter.add("3天内");
        timeFilter.add("7天内");
        timeFilter.add("15天内");
        timeFilter.add("自定义");
        timeFilter.add("重置所有筛选条件");
    }

    private void initListener() {

        // The listener receives the label text and turns it back into a position with indexOf. For
        // example, the third label gives position 2 and level "b"; a label not in the list gives
        // -1, hits default, and level keeps its old value.
        levelPop.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(int showText, String value) {
                // Closes the open popup before the reload starts.
                expandTabView.onPressBack();
                switch (getPosition(levelFilter, value)) {
                    case 0:
                        level = "";
                        break;
                    case 1:
                        level = "a";
                        break;
                    case 2:
                        level = "b";
                        break;
                    case 3:
                        level = "c";
                        break;
                    default:
                        break;
                }

                // Highlights tab 0 only while a level filter is active.
                expandTabView.setButtonStatus(0, StringUtil.notEmpty(level));
                onFilter();
            }
        });
        projectPop.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(int showText, String value) {
                expandTabView.onPressBack();
                // For example, the fourth project label gives index 3, which reads projectId from
                // houseList entry 2.
                int index = getPosition(projectFilter, value);
                if (index == 0) {
                    projectId = "";
                } else {
                    projectId = houseList.get(index - 1).projectId;
                }
                expandTabView.setButtonStatus(2, StringUtil.notEmpty(projectId));
                onFilter();
            }
        });
        statusPop.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(int showText, String value) {
                expandTabView.onPressBack();
                // A position of -1 matches no case, so status keeps its old value.
                switch (getPosition(statusFilter, value)) {
                    case 0:
                        status = "";
                        break;
                    case 1:
                        status = "1";
                        break;
                    case 2:
                        status = "2";
                        break;
                    case 3:
                        status = "3";
                        break;
                    case 4:
                        status = "4";
                        break;
                    case 5:
                        status = "5";
                        break;
                    case 6:
                        status = "6";
                        break;
                }
                expandTabView.setButtonStatus(1, StringUtil.notEmpty(status));
                onFilter();
            }
        });
        timePop.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(int showText, String value) {

                expandTabView.onPressBack();
                int index = getPosition(timeFilter, value);

                // Position 4 opens the date picker with request code 310. The old range is passed
                // only when both the parsed dates and the stored strings exist, so the picker
                // opens blank after a reset.
                if (getPosition(timeFilter, value)==4) {
                    days ="";
                    Intent intent = new Intent(ProjectSalesActivity.this, CalanderPickerActivity.class);
                    if(startDate!=null&&endDate!=null){
                        if(!startTime.equals("")&&!endTime.equals("")){
                            intent.putExtra("startDate",dateToString(startDate));
                            intent.putExtra("endDate", dateToString(endDate));
                        }
                    }
                    startActivityForResult(intent,310);
                }else if(index==5){
                    preTimeSelected =0;
                    timePop.adapter.setSelectedPosition(0);
                    expandTabView.resetAllButtonStatus();
                    resetAllFilterData();
                    onFilter();
                }else {
                    // A preset clears any custom range and remembers its position for the cancel
                    // case. Label 4 is set back to its custom text because it may still show the
                    // old range.
                    preTimeSelected =index;
                    startTime ="";
                    endTime ="";
                    if (index == 0) {
                        days = "";
                    } else if (index == 1) {
                        days = "3";
                    }else if (index == 2) {
                        days = "7";
                    }else if (index == 3) {
                        days = "15";
                    }
                    expandTabView.setButtonStatus(3, StringUtil.notEmpty(days));
                    timePop.adapter.setDataChanged(4, "自定义");
                    onFilter();
                }
            }
        });
    }

    /**
     * Returns the first matching position or -1, so two projects with the same name both resolve
     * to the first one.
     */
    private int getPosition(ArrayList<String> list, String data) {
        return list.indexOf(data);
    }

    /**
     * The reply comes back through callbackSuccess, which tells it apart by the
     * URL_SALES_HOUSE_LIST prefix.
     */
    private void loadHouseData() {
        String projectUrl = Define.URL_SALES_HOUSE_LIST +
                "?token=" + GlobalApplication.CURRENT_USER.agentToken;
        ajax(projectUrl, null, false);
    }

    /**
     * noFollow and houseName are left untouched here; only the popup filters, keyword and the dates
     * are cleared.
     */
    public void resetAllFilterData() {
       preTimeSelected = 0;
        projectId = "";
        status = "";
        level ="";
        keyword ="";
        days = "";
        startTime = "";
        endTime = "";
        // No filter bar was built (initView) for an agent without the sale or teamLeader role.
        if (projectPop == null) return;
        // Moves every popup back to its first entry and restores the custom range label of the
        // time popup.
        projectPop.adapter.setSelectedPosition(0);
        statusPop.adapter.setSelectedPosition(0);
        levelPop.adapter.setSelectedPosition(0);
        timePop.adapter.setDataChanged(4, "自定义");
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                timePop.adapter.setSelectedPosition(0);
            }
        };
        // The time popup's selection is reset 200 ms later on the main thread's queue, not at
        // once, because the Handler is created there.
        handler.postDelayed(runnable, 200);
    }

    /**
     * Finds a popup by identity in mViewArray and gives its tab index, or -1 when it is not one of
     * the four.
     */
    private int getPosition(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only closes the open popup; it does not reload.
     */
    private void onRefresh(View view, String result) {
        expandTabView.onPressBack();
    }


    @Override
    public void checkRoleType() {
        // Holding either role is enough; with neither, only the no-power view is shown and no
        // request is made.
        if (!GlobalApplication.sharePreferenceUtil.hasAgentRole("sale") && !GlobalApplication.sharePreferenceUtil.hasAgentRole("teamLeader")) {
            View error_view = LayoutInflater.from(this).inflate(R.layout.load_no_power, null);
            TextView emptyText = (TextView) error_view.findViewById(R.id.loadFailInfo_title);
            emptyText.setText("很抱歉，您无售楼员权限");
            showError(error_view);
        } else {
            showLoading();
            onRefresh();
        }
    }

    @Override
    public QuickAdapter createAdapter(QuickAdapter mAdapter) {
        // Each row binds one HouseSalerEntity. A level of "a", "b" or "c" becomes a capital letter
        // on a red, yellow or green background, and any other value leaves a blank letter on a
        // transparent background.
        return new QuickAdapter<HouseSalerEntity>(aty, R.layout.project_sales_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, final HouseSalerEntity house, final int position) {
                helper.setText(R.id.cus_name, house.customerName);
                helper.setText(R.id.cus_phone, house.customerSecurityTel);
                helper.setText(R.id.cus_remark, house.latestFollow);

                if ("a".equals(house.level)) {
                    helper.setText(R.id.level_tv, "A");
                    helper.setBackgroundColor(R.id.level_tv, getResources().getColor(R.color.red));
                } else if ("b".equals(house.level)) {
                    helper.setText(R.id.level_tv, "B");
                    helper.setBackgroundColor(R.id.level_tv, getResources().getColor(R.color.text_yellow));
                } else if ("c".equals(house.level)) {
                    helper.setText(R.id.level_tv, "C");
                    helper.setBackgroundColor(R.id.level_tv, getResources().getColor(R.color.green));
                } else {
                    helper.setText(R.id.level_tv, "");
                    helper.setBackgroundColor(R.id.level_tv, getResources().getColor(android.R.color.transparent));
                }
                TextView tv = (TextView) helper.getView(R.id.cus_status);
                if ("终止".equals(house.customerPrjStatusName)) {
                    tv.setText("终止");
                } else {
                    tv.setText(house.customerPrjStatusName);
                }
                helper.setText(R.id.cus_date, house.createTimeStr);
                helper.setText(R.id.cus_area_tv, house.projectName);

                // Opening a record uses request code 102, and the follow screen's answer is
                // handled in onActivityResult.
                helper.getView(R.id.item_ly).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickPos = position;
                        Intent intent = new Intent(ProjectSalesActivity.this, HouseSalersFollowActivity.class);
                        intent.putExtra("houseId", house.applyId);
                        intent.putExtra("roletype", "HouseSale");
                        intent.putExtra("applyNo",house.applyNo);
                        startActivityForResult(intent, 102);
                    }
                });
            }

            @Override
            protected BaseAdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
                final BaseAdapterHelper helper = super.getAdapterHelper(position, convertView, parent);
                // the phone button carries its row index for createPopWindow
                helper.setTag(R.id.cus_phone_btn, "" + position);
                return helper;
            }


            @Override
            protected void convert(BaseAdapterHelper helper, HouseSalerEntity houseSalerEntity) {

            }
        };
    }

    @Override
    public void ajaxReq() {
        try {
            // Builds the request for the current page and rows. Only keyword is URL-encoded as
            // UTF-8 and the other values are appended as they are, so an inactive filter is sent
            // empty, as in "&level=". The parameter name noFllow is the one the request uses.
            String param = "?token=" + GlobalApplication.CURRENT_USER.agentToken +
                    "&rowsDisplayed=" + rows +
                    "&pageNum=" + page +
                    "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8") +
                    "&noFllow=" + noFollow +
                    "&status=" + status +
                    "&days=" + days +
                    "&level=" + level +
                    "&projectId=" + projectId +
                    "&startTime=" + startTime +
                    "&endTime=" + endTime;
            ajax(Define.URL_HOUSE_SALER_LIST_v2 + param, null, false);
        } catch (UnsupportedEncodingException exception) {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            exception.printStackTrace();
        }
    }

    /**
     * Sends the same query as ajaxReq, but forces page 1 and loadType 0, so the reply replaces the
     * list instead of adding to it.
     */
    private void onFilter() {
        try {
            page = 1;
            String param = "?token=" + GlobalApplication.CURRENT_USER.agentToken +
                    "&rowsDisplayed=" + rows +
                    "&pageNum=" + page +
                    "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8") +
                    "&noFllow=" + noFollow +
                    "&status=" + status +
                    "&days=" + days +
                    "&level=" + level +
                    "&projectId=" + projectId +
                    "&startTime=" + startTime +
                    "&endTime=" + endTime;
            showLoading();
            loadType = 0;
            ajax(Define.URL_HOUSE_SALER_LIST_v2 + param, null, false);
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void callbackSuccess(String url, String result) {
        // The base class handles the reply first; this method then routes it by URL prefix, since
        // both requests arrive here.
        super.callbackSuccess(url, result);
        try {
            if (url.startsWith(Define.URL_HOUSE_SALER_LIST_v2)) {
                JSONObject json = new JSONObject(result);
                List<HouseSalerEntity> cusList = null;
                if (json.has("total")) {
                    // Parsing the string form accepts total whether the JSON holds a number or a
                    // numeric string.
                    total = Integer.parseInt(json.get("total") + "");
                }
                // getString throws when list is missing. An empty list string becomes "[]" so
                // parsing gives an empty list instead of failing.
                String tempstr = json.getString("list");
                if (StringUtil.empty(tempstr)) {
                    tempstr = "[]";
                }
                cusList = (List<HouseSalerEntity>) JSONHelper.parseCollection(tempstr.toString(), ArrayList.class, HouseSalerEntity.class);
                // loadType 0 means a refresh or filter reload, so the list is replaced; any other
                // value means load-more, so rows are appended.
                if (loadType == 0) {
                    getmListView().stopRefresh();
                    showSearchOpt();
                    if (cusList.size() == 0) {
                        View error_view = LayoutInflater.from(this).inflate(R.layout.load_data_empty, null);
                        TextView emptyText = (TextView) error_view.findViewById(R.id.empty_tv);
                        // keyword and noFollow are not checked here. A search-only result with no
                        // rows shows the plain empty text rather than the filter text.
                        if (level.equals("") && projectId.equals("") && status.equals("")
                                && days.equals("") && startTime.equals("") && endTime.equals("")) {
                            emptyText.setText(getString(R.string.load_list_empty_text));
                        } else {
                            emptyText.setText(getString(R.string.filter_empty_text));
                        }
                        showError(error_view);
                    } else {
                        getmAdapter().addAllBeforeClean(cusList);
                        // showContent is called only when switcher child 1 is not already visible.
                        if (switcher.getChildAt(1).getVisibility() != View.VISIBLE) {
                            showContent();
                        }
                        getmListView().setSelection(0);
                    }
                    if (!loadFilterSucceed) {
                        loadHouseData();
                    }

                    // A non-empty customerTotalTitle adds or updates the header; a missing or
                    // empty one removes any header present.
                    if (json.has("customerTotalTitle")) {
                        String titleTip = json.getString("customerTotalTitle");
                        if (StringUtil.notEmpty(titleTip)) {
                            if(headView==null){
                                headView = LayoutInflater.from(this).inflate(R.layout.customer_list_head_view,null);
                                getmListView().addHeaderView(headView);
                            }

                            TextView tv = (TextView) headView.findViewById(R.id.head_view_tv);
                            tv.setText(titleTip);
                        } else {
                            if(headView!=null){
                                getmListView().removeHeaderView(headView);
                                headView=null;
                            }
                        }
                    } else {
                        if(headView!=null){
                            getmListView().removeHeaderView(headView);
                            headView=null;
                        }
                    }
                } else {
                    getmAdapter().addAll(cusList);
                    getmListView().stopLoadMore();
                }

                getmListView().setRefreshTime("刚刚");
                // When total is below rows, for example 8 against 10, load-more is turned off.
                // Otherwise the footer shows the rows still left: with total 25 and 20 rows loaded
                // it reports 5 more.
                if (total < rows) {
                    getmListView().setFooterText("");
                    getmListView().setPullLoadEnable(false);
                } else {
                    getmListView().setPullLoadEnable(true);
                    if ((total - getmAdapter().getCount()) > 0) {
                        getmListView().setFooterText("还有" + (total - getmAdapter().getCount()) + "条数据");
                    } else {
                        getmListView().setFooterText("共" + total + "条数据");
                        getmListView().setFooterText("没有数据了");
                    }
                }
            } else if (url.startsWith(Define.URL_SALES_HOUSE_LIST)) {
                // The project list feeds initValue, then initView builds the popups and
                // initListener attaches to them, so this order must hold.
                houseList = (List<HouseEntity>) JSONHelper.parseCollection(result, ArrayList.class, HouseEntity.class);
                initValue();
                initView();
                initListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the search banner when a keyword or house name is set. For example, keyword "abc" with
     * no house name shows "abc" once trim removes the separator spaces.
     */
    private void showSearchOpt() {
        if (StringUtil.notEmpty(keyword) || StringUtil.notEmpty(houseName)) {
            String search = keyword + "  " + houseName;
            if (StringUtil.notEmpty(noFollow)) {
                // Any non-empty noFollow is normalised to "1" and shown as "未跟进" in the search
                // summary.
                search = search + "  " + "未跟进";
                noFollow = "1";
            }
            aq.id(R.id.search_option).visible().id(R.id.search_total).text("共" + total + "批");
            aq.id(R.id.search_option).visible().id(R.id.search_keyword).text(search.trim());
        } else {
            aq.id(R.id.search_option).gone();
        }
    }

    /**
     * current_view must carry the row index string set in getAdapterHelper; an empty tag returns
     * without a popup. The call button goes through the generated dispatcher, so the permission is
     * checked before callPhone runs.
     */
    public void createPopWindow(View current_view) {
        try {
            String index_str = current_view.getTag().toString();
            if (StringUtil.empty(index_str)) return;
            int index = Integer.parseInt(index_str);
            final HouseSalerEntity customer = (HouseSalerEntity) getmAdapter().getItem(index);
            PhoneCallPopwidow phoneCallPopwidow = new PhoneCallPopwidow(this, new PhoneCallPopwidow.PhoneCallBack() {
                @Override
                public void call() {
                    ProjectSalesActivityPermissionsDispatcher.callPhoneWithPermissionCheck(ProjectSalesActivity.this, customer.customerTel);
                }
            });
            phoneCallPopwidow.setUserName("联系客户：", customer.customerName);
            phoneCallPopwidow.setUserphone(customer.customerTel);
            phoneCallPopwidow.showAtLocation(current_view,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    0,
                    0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the answer to the generated dispatcher, which runs the pending callPhone if the
        // permission was granted.
        ProjectSalesActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * ACTION_CALL places the call directly rather than opening the dialer, which is why CALL_PHONE
     * is required; exceptions are caught here.
     */
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    public void callPhone(String phonenum) {
        try {
            Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + phonenum));
            startActivity(phoneIntent);
        }catch (Exception e){

        }
    }

    /**
     * Passes the current project and keyword so the search screen opens with them; its result
     * comes back under request code 210.
     */
    public void onSearchCustomer(View v) {
        if (expandTabView != null) {
            expandTabView.onPressBack();
        }
        Intent intent = new Intent(this, ChooseHouseActivity.class);
        intent.putExtra("userType", "houseSaleser");
        intent.putExtra("selectedId", projectId);
        intent.putExtra("keyword", keyword);
        startActivityForResult(intent, 210);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Updates the opened row in place from the follow screen's extras, with no reload.
        if (requestCode == 102 && resultCode == 102) {
            if (data != null) {
                String name = data.getExtras().getString("man");
                String status = data.getExtras().getString("status");
                String last_follow = data.getExtras().getString("latestFollow");
                HouseSalerEntity customer = (HouseSalerEntity) getmAdapter().getItem(clickPos);
                customer.sellerName = name;
                customer.customerPrjStatusName = status;
                customer.latestFollow = last_follow;
                getmAdapter().set(clickPos, customer);
            }
        } else if (requestCode == 210 && resultCode == 210) {
            aq.id(R.id.search_option).gone();
            // The search screen returns the project, keyword, house name and noFollow flag;
            // checkRoleType then reloads through onRefresh.
            projectId = data.getExtras().getString("selectedId");
            keyword = data.getExtras().getString("keyword");
            houseName = data.getExtras().getString("houseName");
            noFollow = data.getExtras().getString("noFllow");

            // The house name is matched against the project labels, so the project popup shows the
            // same choice as the search.
            if(!houseName.equals("")){
                int index=projectFilter.indexOf(houseName);
                if(index>=0){
                    projectPop.adapter.setSelectedPosition(index);
                }
            }

            showLoading();
            checkRoleType();

        }else if (requestCode == 310) {
            switch (resultCode){
                case 310:
                    try {
                        String start = data.getExtras().getString("startDate");
                        String end = data.getExtras().getString("endDate");
                        startDate = stringToDate(start);
                        endDate = stringToDate(end);
                        startTime = data.getExtras().getString("startDate");
                        endTime = data.getExtras().getString("endDate");
                        timePop.adapter.setDataChanged(4,startTime+" — "+endTime);
                        timePop.adapter.setSelectedPosition(4);
                        expandTabView.setButtonStatus(3, true);
                        onFilter();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                // Result 410 is a cancel. If no range is active, the time popup goes back to the
                // option chosen before the picker opened.
                case 410:
                    if(!startTime.equals("")&&!endTime.equals("")){
                    }else {
                        timePop.adapter.setSelectedPosition(preTimeSelected);
                    }
                    break;

            }
        }
    }

    /**
     * Sets the no-power text each time the base error view is shown.
     */
    @Override
    public void showError() {
        aq.id(R.id.loadFailInfo_title).text("很抱歉，您无售楼员权限");
        super.showError();
    }

    @Override
    protected void callbackTipWarn(String url, String title, String content, String extend) {
        super.callbackTipWarn(url, title, content, extend);
        aq.id(R.id.search_option).gone();
        View error_view = LayoutInflater.from(this).inflate(R.layout.load_no_power, null);
        TextView emptyText = (TextView) error_view.findViewById(R.id.loadFailInfo_title);
        emptyText.setText("很抱歉，您无售楼员权限");
        showError(error_view);
    }

    //日期转字符串
    public  static  String  dateToString(Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
        // result is a yyyy-MM-dd string.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    //字符串转时间
    public  static Date stringToDate(String  dateString) throws Exception   {
        // The pattern must stay the same as in dateToString, so a range sent to the picker
        // parses back unchanged.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Throws ParseException when the text does not match yyyy-MM-dd; the date picker result
        // handler catches it.
        Date date = simpleDateFormat.parse(dateString);
        return date;
    }
}
