/*
 * Shows the paged customer list for a sales agent who may hold up to five roles (专员, 队长, 旅居专员,
 * 海外专员, 异地专员), and the role label held in title_tv picks every endpoint this screen calls.
 * checkRoleType picks the first role the user holds and starts loading. List responses then lead
 * to house-list and, for 专员 and 队长, saler-list requests, and the first house response builds the
 * filter pops and their listeners exactly once. Filter choices live in shared string fields that
 * onFilter and ajaxReq turn into query strings, and every reply returns through callbackSuccess,
 * which dispatches on the URL prefix. Two tab bars exist: five tabs for 专员 and 队长, and four tabs
 * without a saler tab for the other roles. The screen also registers a push token at start, shows
 * the unread-message count on MainActivity, and dials a customer behind a CALL_PHONE permission
 * check.
 */
package com.cyviro.xfk.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyviro.xfk.adapter.BaseAdapterHelper;
import com.cyviro.xfk.adapter.QuickAdapter;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.common.Log;
import com.cyviro.xfk.common.RefershListActivity;
import com.cyviro.xfk.entity.HouseEntity;
import com.cyviro.xfk.entity.OneStringEntity;
import com.cyviro.xfk.entity.ProjectSalerEntity;
import com.cyviro.xfk.entity.SalesListEntity;
import com.cyviro.xfk.popupwindow.PhoneCallPopwidow;
import com.cyviro.xfk.util.JSONHelper;
import com.cyviro.xfk.util.StringUtil;
import com.cyviro.xs.view.base.ExpandTabView;
import com.cyviro.xs.view.base.ViewLeft;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ProjectAgentActivity extends RefershListActivity implements
        AdapterView.OnItemClickListener {
    
    /**
     * Doubles as the active-role state. onFilter, ajaxReq, loadHouseData, loadSalesData and
     * onSearchCustomer all switch on its text, so the role label must be set before any of them
     * run.
     */
    private TextView title_tv;
    private ImageButton search_imagebutton;
    /**
     * Tapping this view closes the role dropdown unconditionally and resets the arrow and isShow.
     */
    private View clickView;
    private RelativeLayout changeRoleLayout;
    /**
     * Lists roleList. Its adapter is rebuilt by initListview so the highlighted row follows
     * title_tv.
     */
    private ListView roleListview;
    /**
     * Container that is shown or hidden to open or close the role dropdown. isShow mirrors its
     * visibility.
     */
    private LinearLayout listview_layout;
    private RelativeLayout wyTiTleLayout;
    /**
     * Arrow that toggles the dropdown. checkRoleType hides it when the user has fewer than two
     * roles.
     */
    private ImageView upOrDown;
    private QuickAdapter<OneStringEntity> oneStringEntityQuickAdapter;
    //二级筛选 条件
    public ExpandTabView expandTabView;
    /**
     * Search text returned by ChooseHouseActivity. It is trimmed and URL-encoded as UTF-8 before
     * it goes into a list URL, so spaces and Chinese text survive the query string.
     */
    private String keyword = "";
    /**
     * Empty means all projects. It is set by the project pops or by the search screen, and it also
     * narrows the saler list that loadSalesData requests.
     */
    private String projectId = "";
    /**
     * Project name returned by the search screen. showSearchOpt displays it, and onActivityResult
     * uses it to preselect the matching project pop entry.
     */
    private String houseName = "";
    /**
     * Search flags returned by the search screen. Only the 专员 and 队长 list URLs carry noFiling and
     * noAllot, and showSearchOpt rewrites any non-empty value to "1".
     */
    private String noAllot = "";
    private String noFiling = "";
    /**
     * Sent as isMyFollowCustomer on every list URL. 0 is the default, and both clearAllData and
     * resetAllFilterData return it to 0.
     */
    private int isMyFollow = 0;
    //当前点击itemPosition
    private int clickPos = 0;
    /**
     * Pops of the five-tab bar, built by initView in the tab order level, status, project, saler,
     * time.
     */
    private ViewLeft levelPop, statusPop, timePop, projectPop, salerPop;
    //二级筛选容器
    private ArrayList<View> mViewArray = new ArrayList<View>();
    /**
     * Label lists backing the pops. Index 0 is always the "all" entry, so a selected position
     * minus one indexes houseList or houseSalersList; for example, project label 2 maps to
     * houseList.get(1).
     */
    private ArrayList<String> levelFilterData = new ArrayList<String>();
    private ArrayList<String> statusFilterData = new ArrayList<String>();
    private ArrayList<String> timeFilterData = new ArrayList<String>();
    private ArrayList<String> projectFilterData = new ArrayList<String>();
    private ArrayList<String> salerFilterData = new ArrayList<String>();

    /**
     * Four-tab bar used for 旅居专员, 海外专员 and 异地专员. It has no saler tab, so its time tab sits at
     * index 3 instead of 4.
     */
    public ExpandTabView expandTabView04;
    private String noFllow = "";
    //二级筛选 条件
    private String level = "";
    /**
     * salesId of the chosen saler, or empty for all. Only the 专员 and 队长 URLs send it; the other
     * roles always send an empty agentId.
     */
    private String agentId = "";
    /**
     * Status code "1" to "6", equal to the chosen row in statusFilterData; empty means all
     * statuses.
     */
    private String status = "";
    /**
     * Relative window "3", "7" or "15", or empty. It is cleared when a custom range is chosen, so
     * days and startTime/endTime are never both set by the time listeners.
     */
    private String days = "";
    /**
     * yyyy-MM-dd strings from the calendar picker; both are empty unless a custom range is active.
     */
    private String startTime = "";
    private String endTime = "";
    //自定义 设置开始时间结束日期
    private Date startDate;
    private Date endDate;

    //原始数据
    private List<HouseEntity> houseList = new ArrayList<>();
    /**
     * Salers for the current projectId, as last returned by the sales-list endpoints. Its order
     * defines the saler pop rows after 全部.
     */
    private List<SalesListEntity> houseSalersList = new ArrayList<>();
    /**
     * Becomes true at the end of initView. Before that, no pop exists: the house response builds
     * the filters, and OnChange and role switches skip their reload.
     */
    private boolean loadFilterSucceed = false;
    /**
     * Time row to restore when the picker is cancelled without a range. It holds a relative-window
     * index from 0 to 3.
     */
    private int preTimeSelected = 0;
    /**
     * When true, onItemClick passes isLeader to the detail screen and showError uses the
     * team-leader wording.
     */
    private boolean isChange = false;
    public boolean isLeader = false;
    /**
     * Set by OnChange and by a role switch. It tells the next house response to relabel and reset
     * the existing pops instead of building them, and that response clears it again.
     */
    public boolean loadAgain = false;
    /**
     * List header that shows customerTotalTitle. It is inflated once, reused, and removed when the
     * reply has no title.
     */
    private View headView = null;
    //切换角色
    private List<OneStringEntity> roleList = new ArrayList<>();
    /**
     * Tracks whether the role dropdown is open, so the arrow icon and listview_layout visibility
     * stay in step.
     */
    private boolean isShow = false;
    /**
     * 0 专员, 1 队长, 2 旅居专员, 3 海外专员, 4 异地专员. The default 5 matches no role. It chooses the row
     * layout, the detail screen, and whether resetAllFilterData reloads salers.
     */
    int listPosition = 5;
    int haveLoad = 0;
    /**
     * Set once a role has been made active in checkRoleType. This gives the priority order 队长, 专员,
     * 旅居专员, 海外专员, 异地专员 when the user holds several roles.
     */
    private boolean whoFirst = false;
    //小红点
    boolean smallRedShow = false;
    /**
     * Record whose phone popup was opened last; callPhone dials its customerTel.
     */
    private ProjectSalerEntity entity=new ProjectSalerEntity();

    /**
     * Built over the same label lists as the five-tab pops, without a saler pop.
     */
    private ViewLeft levelPop04, timePop04, projectPop04, statusPop04;//二级筛选 policy  条件
    private ArrayList<View> mViewArray04 = new ArrayList<View>();
    private int txt_normal, txt_active;

    /**
     * Static handle to the running screen, assigned in onActivityStart.
     */
    public static ProjectAgentActivity instance = null;


    @Override
    public void onActivityStart() {
        instance = this;
        // findView must run before checkRoleType, because checkRoleType writes title_tv, upOrDown
        // and both tab bars and then triggers the first load.
        findView();
        getmListView().setOnItemClickListener(this);
        // Fires the unread-count request early; its reply updates MainActivity's message badge in
        // callbackSuccess.
        loadUnReadMessage();
        checkRoleType();

        txt_normal = getResources().getColor(R.color.main_text_n);
        txt_active = getResources().getColor(R.color.main_text_hl);
        //增加华为token
        Log.d("判断是否华为设备", android.os.Build.BRAND);
        // The brand check is an exact, case-sensitive string match. Any other device registers
        // with an empty token, so the server still receives the agent's phone and app name.
        if (android.os.Build.BRAND.equals("HUAWEI")) {
            getToken();
        } else {
            sendToken("");
        }
    }


    /**
     * HmsInstanceId.getToken blocks, so it runs on a new thread. An empty token or an ApiException
     * sends nothing, and sendToken is then called from that background thread.
     */
    private void getToken() {
        // 获取token
        new Thread() {
            @Override
            public void run() {
                try {
                    String token = HmsInstanceId.getInstance(
                            ProjectAgentActivity.this).getToken("YOUR_HMS_APP_ID", "HCM");
                    // Only "empty" or "received" is logged, so the token itself never reaches the
                    // log.
                    Log.i("RefershListActivity", "get token:" + (TextUtils.isEmpty(token) ? "empty" : "received"));
                    if (!TextUtils.isEmpty(token)) {
                        sendToken(token);
                    }
                } catch (ApiException e) {
                    Log.e("RefershListActivity", "get token failed, " + e);
                }
            }
        }.start();
    }

    /**
     * Builds {agentTel, appName:"xfk", registerInfo:{token}} and posts it with the agent session
     * token. For example, a non-Huawei device sends registerInfo {"token":""}.
     */
    public void sendToken(String token) {
        //发token到后台
        JsonObject deviceInfo = new JsonObject();
        JsonObject registerInfo = new JsonObject();
        try {
            Log.d("获取到的token22", TextUtils.isEmpty(token) ? "empty" : "received");
            // TextUtils.isEmpty is true for null as well as "", so a null token is stored as ""
            // rather than omitted.
            if (!TextUtils.isEmpty(token)) {
                registerInfo.addProperty("token", token);
            } else {
                registerInfo.addProperty("token", "");
            }
        } catch (JsonIOException e) {
        }
        try {
            deviceInfo.addProperty("agentTel", GlobalApplication.CURRENT_USER.agentTel);
            deviceInfo.addProperty("appName", "xfk");
            deviceInfo.add("registerInfo", registerInfo);
        } catch (JsonIOException e) {
        }
        // The session token travels as a form parameter, and the device description travels as the
        // Gson object under registerJson.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", GlobalApplication.CURRENT_USER.agentToken);
        params.put("registerJson", deviceInfo);
        Log.d("URL_AGENT_HUAWEI_PUSH_TOKEN==", Define.URL_AGENT_HUAWEI_PUSH_TOKEN.toString());
        // The reply comes back through callbackSuccess, which only logs it.
        ajax(Define.URL_AGENT_HUAWEI_PUSH_TOKEN, params, true);
        android.util.Log.i("RefershListActivity", "拿到token" + android.os.Build.MODEL + android.os.Build.BRAND);
    }

    /**
     * Hides the back button, shows the title bar, and wires the role dropdown and search controls.
     * All later view lookups rely on the fields assigned here.
     */
    private void findView() {
        aq.id(R.id.gobackLayout).gone();
        wyTiTleLayout = findViewById(R.id.wyTiTleLayout);
        wyTiTleLayout.setVisibility(View.VISIBLE);
        roleListview = findViewById(R.id.roleListview);
        title_tv = findViewById(R.id.title_tv);
        changeRoleLayout = findViewById(R.id.changeRoleLayout);
        search_imagebutton = findViewById(R.id.search_imagebutton);
        clickView = findViewById(R.id.clickView);
        listview_layout = findViewById(R.id.listview_layout);
        upOrDown = findViewById(R.id.upOrDown);
        expandTabView = findViewById(R.id.expandtab_view);
        expandTabView04 = findViewById(R.id.expandtab_view04);
        // This layout and upOrDown share the same toggle. With zero or one role the dropdown never
        // opens, because there is nothing to switch to.
        changeRoleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (roleList.size() <= 1) {
                    return;
                }
                if (isShow) {
                    isShow = false;
                    upOrDown.setImageDrawable(getResources().getDrawable(R.drawable.textview_down));
                    listview_layout.setVisibility(View.GONE);
                } else {
                    isShow = true;
                    upOrDown.setImageDrawable(getResources().getDrawable(R.drawable.textview_up));
                    listview_layout.setVisibility(View.VISIBLE);
                }
            }
        });
        upOrDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (roleList.size() <= 1) {
                    return;
                }
                if (isShow) {
                    isShow = false;
                    upOrDown.setImageDrawable(getResources().getDrawable(R.drawable.textview_down));
                    listview_layout.setVisibility(View.GONE);
                } else {
                    isShow = true;
                    upOrDown.setImageDrawable(getResources().getDrawable(R.drawable.textview_up));
                    listview_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Opens ChooseHouseActivity with the current search state; its result arrives under
        // request code 210.
        search_imagebutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSearchCustomer(v);
            }
        });
        clickView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upOrDown.setImageDrawable(getResources().getDrawable(R.drawable.textview_down));
                listview_layout.setVisibility(View.GONE);
                isShow = false;
            }
        });
    }

    /**
     * Creates both tab bars over the label lists that initValue filled. Tab indices follow
     * insertion order, so setButtonStatus uses 0 level, 1 status, 2 project, 3 saler, 4 time on
     * the five-tab bar, and time is 3 on the four-tab bar.
     */
    private void initView() {
        levelPop = new ViewLeft(this, levelFilterData);
        projectPop = new ViewLeft(this, projectFilterData);
        timePop = new ViewLeft(this, timeFilterData);
        statusPop = new ViewLeft(this, statusFilterData);
        salerPop = new ViewLeft(this, salerFilterData);
        mViewArray.add(levelPop);
        mViewArray.add(statusPop);
        mViewArray.add(projectPop);
        mViewArray.add(salerPop);
        mViewArray.add(timePop);

        // Tab captions must stay in the same order as mViewArray, or a caption will open the wrong
        // pop.
        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add("等级");
        mTextArray.add("状态");
        mTextArray.add("项目");
        mTextArray.add("售楼员");
        mTextArray.add("时间");
        expandTabView.setValue(mTextArray, mViewArray);
        // Every pop starts on its "all" row, matching the empty filter fields.
        levelPop.adapter.setSelectedPosition(0);
        salerPop.adapter.setSelectedPosition(0);
        projectPop.adapter.setSelectedPosition(0);
        timePop.adapter.setSelectedPosition(0);
        statusPop.adapter.setSelectedPosition(0);

        levelPop04 = new ViewLeft(this, levelFilterData);
        projectPop04 = new ViewLeft(this, projectFilterData);
        timePop04 = new ViewLeft(this, timeFilterData);
        statusPop04 = new ViewLeft(this, statusFilterData);
        mViewArray04.add(levelPop04);
        mViewArray04.add(statusPop04);
        mViewArray04.add(projectPop04);
        mViewArray04.add(timePop04);
        ArrayList<String> mTextArray04 = new ArrayList<String>();
        mTextArray04.add("等级");
        mTextArray04.add("状态");
        mTextArray04.add("项目");
        mTextArray04.add("时间");
        expandTabView04.setValue(mTextArray04, mViewArray04);
        levelPop04.adapter.setSelectedPosition(0);
        projectPop04.adapter.setSelectedPosition(0);
        timePop04.adapter.setSelectedPosition(0);
        statusPop04.adapter.setSelectedPosition(0);
        // From here on, callbacks relabel the existing pops instead of building new ones, and
        // OnChange and role switches may reload.
        loadFilterSucceed = true;
    }

    /**
     * Fills the label lists that the pops are built over. Fixed rows come first, and projects and
     * salers come from the last house and sales responses, each behind an "all" row at index 0.
     */
    private void initValue() {
        levelFilterData.clear();
        levelFilterData.add("全部");
        levelFilterData.add("紧急（A）");
        levelFilterData.add("重要（B）");
        levelFilterData.add("普通（C）");
        statusFilterData.clear();
        statusFilterData.add("全部");
        // A row's index is the status code sent to the server; for example, 已上门 at index 3 becomes
        // status "3".
        statusFilterData.add("待处理（待分配、待报备）");
        statusFilterData.add("未上门");
        statusFilterData.add("已上门");
        statusFilterData.add("已签约");
        statusFilterData.add("已结佣");
        statusFilterData.add("终止");
        projectFilterData.clear();
        projectFilterData.add("全部");
        for (int i = 0; i < houseList.size(); i++) {
            projectFilterData.add(houseList.get(i).projectName);
        }
        salerFilterData.clear();
        salerFilterData.add("全部");
        for (int i = 0; i < houseSalersList.size(); i++) {
            salerFilterData.add(houseSalersList.get(i).salesName);
        }
        // Listeners branch on these indices: 0 所有, 1 to 3 relative days, 4 custom range (its label
        // is replaced by the chosen dates), 5 reset everything.
        timeFilterData.clear();
        timeFilterData.add("所有");
        timeFilterData.add("3天内");
        timeFilterData.add("7天内");
        timeFilterData.add("15天内");
        timeFilterData.add("自定义");
        timeFilterData.add("重置所有筛选条件");
    }

    /**
     * Attaches the selection handlers to both tab bars. Each handler closes the open pop, updates
     * one shared filter field, lights its tab when the field is non-empty, and refetches page 1
     * through onFilter.
     */
    private void initListener() {
        levelPop.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(int position, String showText) {
                expandTabView.onPressBack();
                // The row is found again by label text through indexOf. A label missing from the
                // list gives -1, matches no case, and leaves level unchanged.
                switch (getPosition(levelFilterData, showText)) {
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
                }
                // Tab 0 stays highlighted only while a level other than 全部 is chosen.
                expandTabView.setButtonStatus(0, StringUtil.notEmpty(level));
                onFilter();
            }
        });
        levelPop04.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(int position, String showText) {
                expandTabView04.onPressBack();
                switch (getPosition(levelFilterData, showText)) {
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
                }
                expandTabView04.setButtonStatus(0, StringUtil.notEmpty(level));
                onFilter();
            }
        });
        salerPop.setOnSelectListener(new ViewLeft.OnSelectListener() {

            @Override
            public void getValue(int position, String showText) {
                expandTabView.onPressBack();
                // Uses the row position directly; for example, row 1 maps to
                // houseSalersList.get(0), and row 0 (全部) clears agentId.
                if (position == 0) {
                    agentId = "";
                } else {
                    agentId = houseSalersList.get(position - 1).salesId;
                }
                salerPop.adapter.setSelectedPosition(position);
                // The saler tab is index 3 on the five-tab bar.
                expandTabView.setButtonStatus(3, StringUtil.notEmpty(agentId));
                onFilter();
            }
        });

        projectPop.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(int position, String showText) {
                expandTabView.onPressBack();
                // indexOf returns the first matching label, so two projects with the same name
                // both resolve to the first. Picking the second listed project gives index 2,
                // which is houseList.get(1).
                if (getPosition(projectFilterData, showText) == 0) {
                    projectId = "";
                } else {
                    projectId = houseList.get(getPosition(projectFilterData, showText) - 1).projectId;
                }
                expandTabView.setButtonStatus(2, StringUtil.notEmpty(projectId));

                // Refetches salers restricted to the new projectId. Because the filters already
                // exist, the reply only relabels salerPop.
                loadSalesData();
                onFilter();
            }
        });

        projectPop04.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(int position, String showText) {
                expandTabView04.onPressBack();
                if (getPosition(projectFilterData, showText) == 0) {
                    projectId = "";
                } else {
                    projectId = houseList.get(getPosition(projectFilterData, showText) - 1).projectId;
                }
                // The project tab is index 2 on both bars.
                expandTabView04.setButtonStatus(2, StringUtil.notEmpty(projectId));
                loadSalesData();
                onFilter();
            }
        });

        statusPop.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(int position, String showText) {
                expandTabView.onPressBack();
                // Maps the row index to the status code string; 全部 at index 0 clears the filter.
                switch (getPosition(statusFilterData, showText)) {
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
        statusPop04.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(int position, String showText) {
                expandTabView04.onPressBack();
                switch (getPosition(statusFilterData, showText)) {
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
                expandTabView04.setButtonStatus(1, StringUtil.notEmpty(status));
                onFilter();
            }
        });
        // Time tab of the five-tab bar. For example, 7天内 gives index 2, so days becomes "7" and
        // any custom range is cleared before onFilter runs.
        timePop.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(int position, final String showText) {
                expandTabView.onPressBack();
                final int index = getPosition(timeFilterData, showText);
                // The custom range does not filter here. Filtering waits for the picker to return
                // result 310 in onActivityResult, which also sets the dates.
                if (getPosition(timeFilterData, showText) == 4) {
                    days = "";
                    Intent intent = new Intent(ProjectAgentActivity.this,
                            CalanderPickerActivity.class);
                    // The previous range is passed back only when both the Date and the string
                    // forms are set.
                    if (startDate != null && endDate != null && !startTime.equals("") && !endTime.equals("")) {
                        intent.putExtra("startDate", dateToString(startDate));
                        intent.putExtra("endDate", dateToString(endDate));
                    }
                    intent.putExtra("type", false);
                    startActivityForResult(intent, 310);
                } else if (index == 5) {//重置所有筛选条件
                    preTimeSelected = 0;
                    timePop.adapter.setSelectedPosition(0);
                    expandTabView.resetAllButtonStatus();
                    resetAllFilterData();
                    onFilter();
                } else {
                    preTimeSelected = index;
                    startTime = "";
                    endTime = "";
                    if (index == 0) {
                        days = "";
                    } else if (index == 1) {
                        days = "3";
                    } else if (index == 2) {
                        days = "7";
                    } else if (index == 3) {
                        days = "15";
                    }

                    expandTabView.setButtonStatus(4, StringUtil.notEmpty(days));
                    // Restores the custom row's caption, which may still show a previous date
                    // range.
                    timePop.adapter.setDataChanged(4, "自定义");
                    // The selection is applied 200 ms later through a Handler on the current
                    // thread's looper, after the pop has closed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            timePop.adapter.setSelectedPosition(index);
                        }
                    }, 200);
                    onFilter();
                }
            }
        });
        // Same flow as timePop, except that on this bar the time tab is index 3.
        timePop04.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(int position, final String showText) {
                expandTabView04.onPressBack();
                final int index = getPosition(timeFilterData, showText);
                if (getPosition(timeFilterData, showText) == 4) {
                    days = "";
                    Intent intent = new Intent(ProjectAgentActivity.this,
                            CalanderPickerActivity.class);
                    if (startDate != null && endDate != null && !startTime.equals("") && !endTime.equals("")) {
                        intent.putExtra("startDate", dateToString(startDate));
                        intent.putExtra("endDate", dateToString(endDate));
                    }
                    intent.putExtra("type", false);
                    startActivityForResult(intent, 310);
                } else if (index == 5) {//重置所有筛选条件
                    // resetAllFilterData also sets preTimeSelected back to 0, so the cancel path
                    // later restores 所有.
                    timePop04.adapter.setSelectedPosition(0);
                    expandTabView04.resetAllButtonStatus();
                    resetAllFilterData();
                    onFilter();
                } else {
                    preTimeSelected = index;
                    startTime = "";
                    endTime = "";
                    if (index == 0) {
                        days = "";
                    } else if (index == 1) {
                        days = "3";
                    } else if (index == 2) {
                        days = "7";
                    } else if (index == 3) {
                        days = "15";
                    }

                    // The time tab is index 3 on the four-tab bar.
                    expandTabView04.setButtonStatus(3, StringUtil.notEmpty(days));
                    timePop04.adapter.setDataChanged(4, "自定义");
                    onFilter();
                }
            }
        });
    }

    /**
     * Returns the first index of label, or -1 when it is absent. All label-based handlers depend
     * on the labels in each list being distinct.
     */
    private int getPosition(ArrayList<String> arrayList, String label) {
        return arrayList.indexOf(label);
    }

    /**
     * Closes any open pop. Once the filters exist, it also marks a full reload, clears every
     * criterion, and refreshes, so the next house response resets all pop selections.
     */
    public void OnChange() {
        if (expandTabView != null)
            expandTabView.onPressBack();
        if (loadFilterSucceed) {
            loadAgain = true;
            clearAllData();
            onRefresh();
        }
    }

    /**
     * Clears the criteria fields without touching pop selections; the loadAgain reload resets
     * those. noFiling and noAllot are left as they are.
     */
    private void clearAllData() {
        keyword = "";
        projectId = "";
        houseName = "";
        preTimeSelected = 0;
        status = "";
        level = "";
        agentId = "";
        days = "";
        startTime = "";
        endTime = "";
        isMyFollow = 0;
    }

    /**
     * Unlike clearAllData, this keeps houseName and resets the pop selections of whichever bar is
     * visible. When listPosition is anything other than 2, 3 or 4, it also reloads the saler list
     * for the now-empty projectId.
     */
    public void resetAllFilterData() {
        preTimeSelected = 0;
        projectId = "";
        status = "";
        level = "";
        agentId = "";
        days = "";
        startTime = "";
        endTime = "";
        keyword = "";
        isMyFollow = 0;

        if (expandTabView.getVisibility() == View.VISIBLE) {
            statusPop.adapter.setSelectedPosition(0);
            levelPop.adapter.setSelectedPosition(0);
            salerPop.adapter.setSelectedPosition(0);
            // The project reset is delayed 1000 ms and the time reset 200 ms, both posted to the
            // current thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    projectPop.adapter.setSelectedPosition(0);
                }
            }, 1000);
            timePop.adapter.setDataChanged(4, "自定义");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    timePop.adapter.setSelectedPosition(0);
                }
            }, 200);
        }
        if (expandTabView04.getVisibility() == View.VISIBLE) {
            projectPop04.adapter.setSelectedPosition(0);
            statusPop04.adapter.setSelectedPosition(0);
            levelPop04.adapter.setSelectedPosition(0);
            timePop04.adapter.setDataChanged(4, "自定义");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    timePop04.adapter.setSelectedPosition(0);
                }
            }, 200);
        }
        // For example, listPosition 0 or 1 reloads salers; 2, 3 and 4 have no saler tab, so
        // nothing is fetched.
        if (!(listPosition == 2 || listPosition == 3 || listPosition == 4)) {
            loadSalesData();
        }
    }

    /**
     * Starts a fresh first-page load for the role shown in title_tv. page is set to 1 and loadType
     * to 0 so that callbackSuccess replaces the list instead of appending. A title matching no
     * case sends nothing.
     */
    private void onFilter() {
        try {
            page = 1;
            switch (title_tv.getText().toString()) {
                case "专员":
                    // The saler list is refetched with every filter change so it follows the
                    // current projectId.
                    loadSalesData();
                    // For example, 专员 with level "b" and days "7" yields
                    // ...&pageNum=1&keyword=&noFiling=&noAllot=&status=&days=7&level=b&projectId=&agentId=&startTime=&endTime=&isMyFollowCustomer=0.
                    String url = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed="
                            + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8")
                            + "&noFiling=" + noFiling + "&noAllot=" + noAllot + "&status=" + status + "&days="
                            + days + "&level=" + level + "&projectId=" + projectId + "&agentId=" + agentId + "&startTime="
                            + startTime + "&endTime=" + endTime + "&isMyFollowCustomer=" + isMyFollow;
                    showLoading();
                    loadType = 0;
                    ajax(Define.URL_PROJECT_CUSTOMER_LIST_v2 + url, null, false);
                    break;
                case "队长":
                    loadSalesData();
                    String url1 = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed="
                            + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8")
                            + "&noFiling=" + noFiling + "&noAllot=" + noAllot + "&status=" + status + "&days="
                            + days + "&level=" + level + "&projectId=" + projectId + "&agentId=" + agentId + "&startTime="
                            + startTime + "&endTime=" + endTime + "&isMyFollowCustomer=" + isMyFollow;
                    showLoading();
                    loadType = 0;
                    ajax(Define.URL_LEADER_PROJECT_CUSTOMER_LIST_v2 + url1, null, false);
                    break;
                case "旅居专员":
                    // The three remote roles send an empty agentId and no noFiling or noAllot,
                    // because their bar has no saler tab.
                    String url3 = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed="
                            + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8")
                            + "&status=" + status + "&days=" + days + "&level=" + level + "&projectId=" + projectId
                            + "&agentId=" + "" + "&startTime=" + startTime + "&endTime=" + endTime
                            + "&isMyFollowCustomer=" + isMyFollow;
                    showLoading();
                    loadType = 0;
                    ajax(Define.URL_PROJECT_Living + url3, null, false);
                    break;
                case "海外专员":

                    String url2 = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed="
                            + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8")
                            + "&status=" + status + "&days=" + days + "&level=" + level + "&projectId=" + projectId
                            + "&agentId=" + "" + "&startTime=" + startTime + "&endTime=" + endTime
                            + "&isMyFollowCustomer=" + isMyFollow;
                    showLoading();
                    loadType = 0;
                    ajax(Define.URL_PROJECT_Over_Sea + url2, null, false);
                    break;
                case "异地专员":

                    String url4 = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed="
                            + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8")
                            + "&status=" + status + "&days=" + days + "&level=" + level + "&projectId=" + projectId
                            + "&agentId=" + "" + "&startTime=" + startTime + "&endTime=" + endTime
                            + "&isMyFollowCustomer=" + isMyFollow;
                    showLoading();
                    loadType = 0;
                    ajax(Define.URL_PROJECT_OTHER_PLACE + url4, null, false);
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds a pop by identity in the five-tab list and returns its tab index, or -1 for a view
     * from elsewhere.
     */
    private int getPosition(View view) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == view) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads five role flags from preferences and appends a dropdown entry for each held role, in a
     * fixed order. The first held role becomes active: its title, its listPosition, its visible
     * bar, and MainActivity's tab text. For example, holding xmzy and hwzy gives roleList [专员,
     * 海外专员], title 专员, listPosition 0, the five-tab bar, and a visible arrow.
     */
    @Override
    public void checkRoleType() {
        final OneStringEntity projectEntry = new OneStringEntity();
        projectEntry.setRoleString("专员");
        final OneStringEntity team = new OneStringEntity();
        team.setRoleString("队长");
        final OneStringEntity livingEntry = new OneStringEntity();
        livingEntry.setRoleString("旅居专员");
        final OneStringEntity overEntry = new OneStringEntity();
        overEntry.setRoleString("海外专员");
        final OneStringEntity otherEntry = new OneStringEntity();
        otherEntry.setRoleString("异地专员");

        isLeader = GlobalApplication.sharePreferenceUtil
                .hasAgentRole("teamLeader");
        boolean projectSaler = GlobalApplication.sharePreferenceUtil
                .hasAgentRole("xmzy");
        boolean livingSaler = GlobalApplication.sharePreferenceUtil
                .hasAgentRole("ljzy");
        boolean overseaSaler = GlobalApplication.sharePreferenceUtil
                .hasAgentRole("hwzy");
        boolean otherPlaceSaler = GlobalApplication.sharePreferenceUtil
                .hasAgentRole("ydzy");
        // Default title before any flag is checked. A user with no roles keeps 专员 in the title but
        // sees the no-permission view instead of a list.
        title_tv.setText("专员");
        aq.id(R.id.change).gone();
        // The leader role wins whenever it is held, because it sets whoFirst before the other
        // roles are checked.
        if (isLeader) {
            whoFirst = true;
            title_tv.setText("队长");
            if (MainActivity.instance != null) {
                MainActivity.instance.ChangeTab1Text("队长");
            }
            listPosition = 1;
            roleList.add(team);
            expandTabView.setVisibility(View.VISIBLE);
            expandTabView04.setVisibility(View.GONE);
        }
        if (projectSaler) {
            expandTabView.setVisibility(View.VISIBLE);
            expandTabView04.setVisibility(View.GONE);
            roleList.add(projectEntry);
            if (!whoFirst) {
                title_tv.setText("专员");
                listPosition = 0;
                whoFirst = true;
                if (MainActivity.instance != null) {
                    MainActivity.instance.ChangeTab1Text("专员");
                }
            }
        }
        if (livingSaler) {
            if (livingSaler) {
                roleList.add(livingEntry);
            }
            if (!whoFirst) {
                expandTabView.setVisibility(View.GONE);
                expandTabView04.setVisibility(View.VISIBLE);
                title_tv.setText("旅居专员");
                listPosition = 2;
                whoFirst = true;
                if (MainActivity.instance != null) {
                    MainActivity.instance.ChangeTab1Text("旅居专员");
                }
            }
        }
        if (overseaSaler) {
            if (overseaSaler) {
                roleList.add(overEntry);
            }
            if (!whoFirst) {
                expandTabView.setVisibility(View.GONE);
                expandTabView04.setVisibility(View.VISIBLE);
                title_tv.setText("海外专员");
                listPosition = 3;
                whoFirst = true;
                if (MainActivity.instance != null) {
                    MainActivity.instance.ChangeTab1Text("海外专员");
                }
            }
        }
        if (otherPlaceSaler) {
            if (otherPlaceSaler) {
                roleList.add(otherEntry);
            }
            if (!whoFirst) {
                expandTabView.setVisibility(View.GONE);
                expandTabView04.setVisibility(View.VISIBLE);
                title_tv.setText("异地专员");
                listPosition = 4;
                whoFirst = true;
                if (MainActivity.instance != null) {
                    MainActivity.instance.ChangeTab1Text("异地专员");
                }
            }
        }
        // At least one role triggers the first page load; otherwise the content area is replaced
        // by the no-permission message.
        if (roleList.size() > 0) {
            showLoading();
            onRefresh();
        } else {
            aq.id(R.id.change).gone();
            View view = LayoutInflater.from(this).inflate(
                    R.layout.load_no_power, null);
            ((TextView) view.findViewById(R.id.loadFailInfo_title))
                    .setText("很抱歉，您无专员权限");
            showError(view);
        }
        // The arrow appears only when there is more than one role to switch between.
        if (roleList.size() <= 1) {
            upOrDown.setVisibility(View.GONE);
        } else {
            upOrDown.setVisibility(View.VISIBLE);
        }
        initListview();
        // Requests salers at once for 专员 and 队长; loadSalesData sends nothing for the other roles.
        loadSalesData();
    }

    /**
     * Builds the role dropdown. The row whose label equals title_tv is drawn orange and the others
     * translucent black, so the adapter must be rebuilt after a switch for the highlight to move.
     */
    private void initListview() {
        oneStringEntityQuickAdapter = new QuickAdapter<OneStringEntity>(this,
                R.layout.role_layout, roleList) {

            @Override
            protected void convert(BaseAdapterHelper helper,
                                   final OneStringEntity item) {
                TextView textView = (TextView) helper.getView(R.id.tv);
                textView.setText(item.getRoleString());
                if (title_tv.getText().toString().equals(item.getRoleString())) {
                    textView.setTextColor(Color.parseColor("#FF6D00"));
                } else {
                    textView.setTextColor(Color.parseColor("#8A000000"));
                }
                helper.getView(R.id.tv).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The title is set first because it selects the endpoints that onFilter
                        // uses.
                        title_tv.setText(item.getRoleString());
                        //切换
                        switch (item.getRoleString().toString()) {
                            // Each case sets the matching listPosition, shows the right tab bar,
                            // and updates MainActivity's tab. The remote roles use the shorter
                            // captions 旅居, 海外 and 异地 there.
                            case "专员":
                                listPosition = 0;
                                expandTabView.setVisibility(View.VISIBLE);
                                expandTabView04.setVisibility(View.GONE);
                                MainActivity.instance.ChangeTab1Text("专员");
                                break;
                            case "队长":
                                listPosition = 1;
                                expandTabView.setVisibility(View.VISIBLE);
                                expandTabView04.setVisibility(View.GONE);
                                MainActivity.instance.ChangeTab1Text("队长");
                                break;
                            case "旅居专员":
                                listPosition = 2;
                                expandTabView.setVisibility(View.GONE);
                                expandTabView04.setVisibility(View.VISIBLE);
                                MainActivity.instance.ChangeTab1Text("旅居");
                                break;
                            case "海外专员":
                                listPosition = 3;
                                expandTabView.setVisibility(View.GONE);
                                expandTabView04.setVisibility(View.VISIBLE);
                                MainActivity.instance.ChangeTab1Text("海外");
                                break;
                            case "异地专员":
                                listPosition = 4;
                                expandTabView.setVisibility(View.GONE);
                                expandTabView04.setVisibility(View.VISIBLE);
                                MainActivity.instance.ChangeTab1Text("异地");
                                break;
                        }
                        // A tap on a row of the open list takes this branch: it closes the list
                        // and rebuilds the adapter so the new role is highlighted.
                        if (isShow) {
                            listview_layout.setVisibility(View.GONE);
                            upOrDown.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.textview_down));
                            initListview();
                            isShow = false;
                        } else {
                            listview_layout.setVisibility(View.VISIBLE);
                            upOrDown.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.textview_up));
                            isShow = true;
                        }
                        if (expandTabView != null)
                            expandTabView.onPressBack();
                        // Before the filters are built, a switch changes only the title and bar.
                        // Afterwards it clears every criterion, marks a full reload, and fetches
                        // page 1 from the new role's endpoint.
                        if (loadFilterSucceed) {
                            loadAgain = true;
                            clearAllData();
                            onFilter();
                        }
                    }
                });
            }
        };
        roleListview.setAdapter(oneStringEntityQuickAdapter);
    }

    /**
     * Row adapter for the customer list. Binding is done in the three-argument convert, which also
     * receives the row position for click handling; the two-argument form is left empty.
     */
    @Override
    public QuickAdapter createAdapter(QuickAdapter adapter) {
        return new QuickAdapter<ProjectSalerEntity>(aty, R.layout.item_saler_timeout) {
            @Override
            protected void convert(BaseAdapterHelper helper, ProjectSalerEntity item) {
            }

            @Override
            protected void convert(BaseAdapterHelper helper, final ProjectSalerEntity item, final int i) {
                // customerSecurityTel is shown by default; the remote roles replace it with
                // customerTel further down.
                helper.setText(R.id.saler_name_tv, item.customerName);
                helper.setText(R.id.saler_phone_tv, item.customerSecurityTel);
                // With no saler, the caption is cleared and the value reads 未分配售楼员.
                if (StringUtil.empty(item.salesName)) {
                    helper.setText(R.id.saler_man_tv_title, "");
                } else {
                    helper.setText(R.id.saler_man_tv_title, "售楼员：");
                }
                helper.setText(R.id.saler_man_tv, StringUtil.empty(item.salesName) ? "未分配售楼员" : item.salesName);

                TextView tv = (TextView) helper.getView(R.id.saler_status_tv);

                // Terminated records get a leading icon and the text 终止; other rows clear any icon
                // left over from a recycled view.
                if ("终止".equals(item.customerPrjStatusName)) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.mine_clear), null, null, null);
                    helper.setText(R.id.saler_status_tv, "终止");
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    helper.setText(R.id.saler_status_tv, item.propertyDeveloperRecordStatusName);
                }

                helper.setText(R.id.saler_date_tv, item.createTimeStr);
                helper.setText(R.id.saler_area_tv, item.projectName);
                helper.setText(R.id.saler_status_over_tv, item.customerPrjStatusName);
                // Maps level codes a, b and c to a lettered badge in red, yellow and green.
                if (item.level.equals("a")) {
                    helper.setText(R.id.level_tv, "A");
                    helper.setBackgroundColor(R.id.level_tv, getResources().getColor(R.color.red));
                } else if (item.level.equals("b")) {
                    helper.setText(R.id.level_tv, "B");
                    helper.setBackgroundColor(R.id.level_tv, getResources().getColor(R.color.text_yellow));
                } else if (item.level.equals("c")) {
                    helper.setText(R.id.level_tv, "C");
                    helper.setBackgroundColor(R.id.level_tv, getResources().getColor(R.color.green));
                }
                helper.setVisible(R.id.outtime_tv, false);
                //小红点status
                if ("终止".equals(item.customerPrjStatusName)) {
                    helper.setInVisible(R.id.customer_status, false);
                } else if (StringUtil.empty(item.salesName) || "未报备".equals(item.propertyDeveloperRecordStatusName)) {
                    helper.setInVisible(R.id.customer_status, true);
                } else {
                    helper.setInVisible(R.id.customer_status, false);
                }
                //旅居海外显示字样不同
                if (listPosition == 2 || listPosition == 4 || listPosition == 3) {
                    helper.setText(R.id.saler_phone_tv, item.customerTel);
                    helper.setText(R.id.saler_area_tv, "[" + item.projectCityName + "]" + item.projectName);
                    helper.setText(R.id.saler_man_tv_title, item.propertyDeveloperRecordStatusName);
                    helper.setVisible(R.id.outtime_tv, false);
                    helper.setVisible(R.id.saler_status_tv, false);
                    helper.setVisible(R.id.saler_man_tv, false);
                } else {
                    helper.setVisible(R.id.saler_status_tv, true);
                    helper.setVisible(R.id.saler_man_tv, true);

                }
                helper.getView(R.id.item_ly).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it;
                        // Stores the row position so the 101 result can update this exact item.
                        clickPos = i;
                        // Remote roles open HouseCustomer_Liv_OverSeaActivity; the value put under
                        // "customerId" is listPosition (2, 3 or 4), not a customer key.
                        if (listPosition == 2 || listPosition == 4 || listPosition == 3) {
                            it = new Intent(ProjectAgentActivity.this, HouseCustomer_Liv_OverSeaActivity.class);
                            it.putExtra("customerId", listPosition);
                        } else {
                            it = new Intent(ProjectAgentActivity.this, HouseCustomerFollowActivity.class);
                            if ("终止".equals(item.customerPrjStatusName)) {
                                smallRedShow = false;
                            } else if (StringUtil.empty(item.salesName) || "未报备".equals(item.propertyDeveloperRecordStatusName)) {
                                smallRedShow = true;
                            } else {
                                smallRedShow = false;
                            }
                            it.putExtra("smallRedShow", smallRedShow);
                        }
                        it.putExtra("applyNo", item.applyNo);
                        it.putExtra("houseId", item.applyId);
                        it.putExtra("roletype", "ProjectSale");
                        // Only the 队长 role marks the detail screen as leader.
                        if (listPosition == 1) {
                            it.putExtra("isLeader", true);
                        }
                        startActivityForResult(it, 101);
                    }
                });
                // Remote-role rows never show the red dot, whatever the earlier rule chose.
                if (listPosition == 2 || listPosition == 4 || listPosition == 3) {
                    helper.setInVisible(R.id.customer_status, false);
                }
            }

            // Tags each row's phone button with its position as a string; for example, row 3 gets
            // tag "3", which createPopWindow parses back to find the record.
            @Override
            protected BaseAdapterHelper getAdapterHelper(int position,
                                                         View convertView, ViewGroup parent) {
                BaseAdapterHelper helper = super.getAdapterHelper(position, convertView,
                        parent);
                helper.setTag(R.id.phone_imgbtn, position + "");
                return helper;
            }
        };
    }

    /**
     * Fetches the current page for the role in title_tv. Unlike onFilter, it leaves page, loadType
     * and the loading view to the caller.
     */
    @Override
    public void ajaxReq() {
        try {
            // Uses the same role switch and query strings as onFilter, so a parameter added to one
            // builder must be added to the other as well.
            switch (title_tv.getText().toString()) {
                case "专员":
                    loadSalesData();
                    String url = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed="
                            + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8")
                            + "&noFiling=" + noFiling + "&noAllot=" + noAllot + "&status=" + status + "&days="
                            + days + "&level=" + level + "&projectId=" + projectId + "&agentId=" + agentId + "&startTime="
                            + startTime + "&endTime=" + endTime + "&isMyFollowCustomer=" + isMyFollow;
                    ajax(Define.URL_PROJECT_CUSTOMER_LIST_v2 + url, null, false);
                    break;
                case "队长":
                    loadSalesData();
                    String url1 = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed="
                            + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8")
                            + "&noFiling=" + noFiling + "&noAllot=" + noAllot + "&status=" + status + "&days="
                            + days + "&level=" + level + "&projectId=" + projectId + "&agentId=" + agentId + "&startTime="
                            + startTime + "&endTime=" + endTime + "&isMyFollowCustomer=" + isMyFollow;
                    ajax(Define.URL_LEADER_PROJECT_CUSTOMER_LIST_v2 + url1, null, false);
                    break;
                case "旅居专员":
                    String url3 = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed="
                            + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8")
                            + "&status=" + status + "&days=" + days + "&level=" + level + "&projectId=" + projectId
                            + "&agentId=" + "" + "&startTime=" + startTime + "&endTime=" + endTime
                            + "&isMyFollowCustomer=" + isMyFollow;
                    ajax(Define.URL_PROJECT_Living + url3, null, false);
                    break;
                case "海外专员":
                    String url2 = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed="
                            + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8")
                            + "&status=" + status + "&days=" + days + "&level=" + level + "&projectId=" + projectId
                            + "&agentId=" + "" + "&startTime=" + startTime + "&endTime=" + endTime
                            + "&isMyFollowCustomer=" + isMyFollow;
                    ajax(Define.URL_PROJECT_Over_Sea + url2, null, false);
                    break;
                case "异地专员":
                    String url4 = "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&rowsDisplayed="
                            + rows + "&pageNum=" + page + "&keyword=" + URLEncoder.encode(keyword.trim(), "utf-8")
                            + "&status=" + status + "&days=" + days + "&level=" + level + "&projectId=" + projectId
                            + "&agentId=" + "" + "&startTime=" + startTime + "&endTime=" + endTime
                            + "&isMyFollowCustomer=" + isMyFollow;

                    ajax(Define.URL_PROJECT_OTHER_PLACE + url4, null, false);
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes every reply by URL prefix. Any parse or cast failure inside the chain is caught at
     * the bottom and only printed, so the screen simply keeps its previous state.
     */
    @Override
    protected void callbackSuccess(String url, String extendData) {
        super.callbackSuccess(url, extendData);
        List<ProjectSalerEntity> projectSalerEntityList = null;
        try {
            // The push-token reply is only logged. This check stands outside the else-if chain, so
            // its URL still runs through the tests below.
            if (url.startsWith(Define.URL_AGENT_HUAWEI_PUSH_TOKEN)) {
                Log.i("RefershListActivity", "extendData == :" + extendData);
            }

            if (url.startsWith(Define.URL_GET_UN_READ_MESSAGE)) {
                // A positive count is shown on MainActivity's message badge; zero or less hides
                // it. Non-numeric data throws and is caught below.
                if (Integer.parseInt(extendData) > 0) {
                    MainActivity.instance.messageBtn.setText(extendData);
                    MainActivity.instance.messageBtn.setVisibility(View.VISIBLE);
                } else {
                    MainActivity.instance.messageBtn.setText("0");
                    MainActivity.instance.messageBtn.setVisibility(View.INVISIBLE);
                }

            } else if (url.startsWith(Define.URL_PROJECT_CUSTOMER_LIST_v2) || url.startsWith(Define.URL_PROJECT_Over_Sea) || url.startsWith(Define.URL_PROJECT_Living) || url.startsWith(Define.URL_PROJECT_OTHER_PLACE)) {
                JSONObject obj = new JSONObject(extendData);
                // total is updated only when the reply carries it, and otherwise keeps its
                // previous value.
                if (obj.has("total")) {
                    total = Integer.parseInt(obj.get("total").toString());
                }
                projectSalerEntityList = (List<ProjectSalerEntity>) JSONHelper.parseCollection(obj.getString("list"),
                        ArrayList.class, ProjectSalerEntity.class);

                if (loadType == 0) {
                    getmListView().stopRefresh();
                    // An empty page shows the filter-empty text when any filter field is set;
                    // keyword is not part of this check. For example, level "a" alone gives
                    // filter_empty_text.
                    if (projectSalerEntityList.size() == 0) {
                        View err = LayoutInflater.from(this).inflate(R.layout.load_data_empty, null);
                        TextView msg = (TextView) err.findViewById(R.id.empty_tv);
                        if (level.equals("") && projectId.equals("") && agentId.equals("") && status.equals("") && days.equals("") && startTime.equals("") && endTime.equals("")) {
                            msg.setText(getString(R.string.load_list_empty_text));
                        } else {
                            msg.setText(getString(R.string.filter_empty_text));
                        }
                        showError(err);
                    } else {
                        getmAdapter().addAllBeforeClean(projectSalerEntityList);
                        // The content view is switched in only when switcher child 1 is not
                        // already visible.
                        if (switcher.getChildAt(1).getVisibility() != View.VISIBLE) {
                            showContent();
                        }
                        getmListView().setSelection(0);
                    }
                    // On the first load, or after a reset, the remote roles fetch their house list
                    // and the others fetch salers. The sales reply then leads to the house request
                    // that builds or relabels the filters.
                    if (!loadFilterSucceed || loadAgain) {
                        if (listPosition == 2 || listPosition == 3 || listPosition == 4) {
                            loadHouseData();
                        } else {
                            loadSalesData();
                        }
                    }
                    // A non-empty customerTotalTitle is shown in a single reused header; an empty
                    // or missing one removes it.
                    if (obj.has("customerTotalTitle")) {
                        String text = obj.getString("customerTotalTitle");
                        if (StringUtil.notEmpty(text)) {
                            if (headView == null) {
                                headView = LayoutInflater.from(this).inflate(R.layout.customer_list_head_view, null);
                                getmListView().addHeaderView(headView);
                            }
                            TextView textView = (TextView) headView.findViewById(R.id.head_view_tv);
                            textView.setText(text);
                        } else {
                            if (headView != null) {
                                getmListView().removeHeaderView(headView);
                                headView = null;
                            }
                        }
                    } else {
                        if (headView != null) {
                            getmListView().removeHeaderView(headView);
                            headView = null;
                        }
                    }
                    // The house list is requested again on every fresh page, so project labels
                    // follow the server.
                    loadHouseData();
                } else {
                    getmAdapter().addAll(projectSalerEntityList);
                    getmListView().stopLoadMore();
                }
                getmListView().setRefreshTime("刚刚");
                showSearchOpt();
                // Fewer results than a page disables pull-to-load. Otherwise the footer counts
                // what remains; for example, total 25 with 10 loaded reads 还有15条数据, and once none
                // remain the final text is 没有数据了.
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
            } else if (url.startsWith(Define.URL_LEADER_PROJECT_CUSTOMER_LIST_v2)) {
                JSONObject obj = new JSONObject(extendData);
                total = Integer.parseInt(obj.get("total").toString());
                projectSalerEntityList = (List<ProjectSalerEntity>) JSONHelper.parseCollection(
                        ((JSONArray) obj.get("list")).toString(), ArrayList.class, ProjectSalerEntity.class);
                if (loadType == 0) {
                    getmAdapter().addAllBeforeClean(projectSalerEntityList);
                    if (switcher.getChildAt(1).getVisibility() != View.VISIBLE) {
                        showContent();
                    }
                    getmListView().stopRefresh();
                    if (projectSalerEntityList.size() == 0) {
                        View err = LayoutInflater.from(this).inflate(R.layout.load_data_empty, null);
                        TextView msg = (TextView) err.findViewById(R.id.empty_tv);
                        if (level.equals("") && projectId.equals("") && agentId.equals("") && status.equals("") && days.equals("") && startTime.equals("") && endTime.equals("")) {
                            msg.setText(getString(R.string.load_list_empty_text));
                        } else {
                            msg.setText(getString(R.string.filter_empty_text));
                        }
                        showError(err);
                    } else {
                        getmListView().setSelection(0);
                    }
                    // Only salers are fetched here; the sales reply requests houses when the
                    // filters still need building or relabelling.
                    if (!loadFilterSucceed || loadAgain) {
                        loadSalesData();
                    }
                } else {
                    getmAdapter().addAll(projectSalerEntityList);
                    getmListView().stopLoadMore();
                }
                getmListView().setRefreshTime("刚刚");
                showSearchOpt();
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
            } else if (url.startsWith(Define.URL_HOUSE_LIST) || url.startsWith(Define.URL_LEADER_OVERSEA_HOUSE_LIST) || url.startsWith(Define.URL_LEADER_LIVING_HOUSE_LIST) || url.startsWith(Define.URL_LEADER_OTHER_HOUSE_LIST)) {
                houseList.clear();
                houseList = (List<HouseEntity>) JSONHelper.parseCollection(extendData,
                        ArrayList.class, HouseEntity.class);
                if (loadAgain) {
                    projectFilterData.clear();
                    projectFilterData.add("全部");
                    for (int i = 0; i < houseList.size(); i++) {
                        projectFilterData.add(houseList.get(i).projectName);
                    }
                    projectPop.adapter.setAllDataChanged(projectFilterData);
                    salerFilterData.clear();
                    salerFilterData.add("全部");
                    for (int i = 0; i < houseSalersList.size(); i++) {
                        salerFilterData.add(houseSalersList.get(i).salesName);
                    }
                    salerPop.adapter.setAllDataChanged(salerFilterData);
                    levelPop.adapter.setSelectedPosition(0);
                    // The project selections for both bars are reset 200 ms later on the current
                    // thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            projectPop.adapter.setSelectedPosition(0);
                            projectPop04.adapter.setSelectedPosition(0);
                        }
                    }, 200);
                    timePop.adapter.setSelectedPosition(0);
                    statusPop.adapter.setSelectedPosition(0);
                    timePop04.adapter.setSelectedPosition(0);
                    statusPop04.adapter.setSelectedPosition(0);
                    // Clearing the flag here ends the reload cycle that OnChange or a role switch
                    // started.
                    loadAgain = false;
                } else {
                    // initValue must run before initView, because the pops are constructed over
                    // the label lists it fills. initListener needs the pops that initView creates.
                    if (!loadFilterSucceed) {
                        initValue();
                        initView();
                        initListener();
                    }
                }
            } else if (url.startsWith(Define.URL_LEADER_HOUSE_LIST)) {
                houseList.clear();
                houseList = (List<HouseEntity>) JSONHelper.parseCollection(extendData,
                        ArrayList.class, HouseEntity.class);
                if (loadAgain) {
                    projectFilterData.clear();
                    projectFilterData.add("全部");
                    for (int i = 0; i < houseList.size(); i++) {
                        projectFilterData.add(houseList.get(i).projectName);
                    }
                    projectPop.adapter.setAllDataChanged(projectFilterData);
                    salerFilterData.clear();
                    salerFilterData.add("全部");

                    int position = 0;
                    for (int i = 0; i < houseSalersList.size(); i++) {
                        salerFilterData.add(houseSalersList.get(i).salesName);
                        // For example, when agentId matches houseSalersList.get(2), the saler pop
                        // keeps row 3, counting 全部 as row 0; with no match it falls back to 全部.
                        if (agentId.equals(houseSalersList.get(i).salesId)) {
                            position = i + 1;
                        }
                    }
                    salerPop.adapter.setAllDataChanged(salerFilterData);
                    levelPop.adapter.setSelectedPosition(0);
                    salerPop.adapter.setSelectedPosition(position);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            projectPop.adapter.setSelectedPosition(0);
                            projectPop04.adapter.setSelectedPosition(0);
                        }
                    }, 200);
                    timePop.adapter.setSelectedPosition(0);
                    statusPop.adapter.setSelectedPosition(0);
                    timePop04.adapter.setSelectedPosition(0);
                    statusPop04.adapter.setSelectedPosition(0);
                    loadAgain = false;
                } else {
                    if (!loadFilterSucceed) {
                        initValue();
                        initView();
                        initListener();
                    }
                }
            } else if (url.startsWith(Define.URL_SALES_LIST) || url.startsWith(Define.URL_LEADER_SALES_LIST)) {
                houseSalersList.clear();
                houseSalersList = (List<SalesListEntity>) JSONHelper.parseCollection(extendData,
                        ArrayList.class, SalesListEntity.class);
                if (loadFilterSucceed && !loadAgain) {
                    salerFilterData.clear();
                    salerFilterData.add("全部");
                    for (int i = 0; i < houseSalersList.size(); i++) {
                        salerFilterData.add(houseSalersList.get(i).salesName);
                    }
                    salerPop.adapter.setAllDataChanged(salerFilterData);
                } else {
                    // Before the filters exist, or during a reload, it requests the house list so
                    // that reply can build or relabel the pops using these salers.
                    loadHouseData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the search summary bar when a keyword or house name is active, with the batch count
     * and tags for the search flags.
     */
    private void showSearchOpt() {
        if (StringUtil.notEmpty(keyword) || StringUtil.notEmpty(houseName)) {
            String val = keyword + "  " + houseName;

            // Any non-empty flag is rewritten to "1" for later URLs. When both flags are set, the
            // 未分配 line is rebuilt without 未报备, so only 未分配 is shown.
            if (StringUtil.notEmpty(noFiling)) {
                val += "  未报备";
                noFiling = "1";
            }
            if (StringUtil.notEmpty(noAllot)) {
                val = keyword + "  " + houseName + " " + "未分配";
                noAllot = "1";
            }
            aq.id(R.id.search_option).visible();
            aq.id(R.id.search_total).text("共" + total + "批");
            // trim only strips the ends; for example, keyword "张" with noFiling set shows "张
            // 未报备".
            aq.id(R.id.search_keyword).text(val.trim());
        } else {
            aq.id(R.id.search_option).gone();
        }
    }

    /**
     * Reads the row index from the tag that getAdapterHelper set, remembers that record in entity,
     * and opens the call popup. An empty tag returns at once; other failures are caught and
     * printed.
     */
    public void createPopWindow(View view) {
        try {
            if (StringUtil.empty(view.getTag().toString()))
                return;
            int index = Integer.parseInt(view.getTag().toString());
            entity = (ProjectSalerEntity) getmAdapter().getItem(index);
            PhoneCallPopwidow popwidow = new PhoneCallPopwidow(this, new
                    PhoneCallPopwidow.PhoneCallBack() {
                        @Override
                        public void call() {
                            // The generated dispatcher runs callPhone at once when CALL_PHONE is
                            // granted; otherwise it asks, and the answer comes back through
                            // onRequestPermissionsResult.
                            ProjectAgentActivityPermissionsDispatcher.callPhoneWithPermissionCheck(ProjectAgentActivity.this);
                        }
                    });
            popwidow.setUserName("联系客户：", entity.customerName);
            popwidow.setUserphone(entity.customerTel);
            popwidow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the permission answer to the generated dispatcher, which runs callPhone when the
     * permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ProjectAgentActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * ACTION_CALL dials the number straight away, so this method must only run behind the
     * permission check. It uses entity from the last popup.
     */
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    public void callPhone() {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + entity.customerTel);
            intent.setData(data);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the list position to an adapter index by subtracting one; list position 1 opens item 0.
     * The detail result returns under request 101.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            clickPos = position - 1;
            ProjectSalerEntity item = (ProjectSalerEntity) getmAdapter().getItem(clickPos);
            Intent intent = new Intent(this, HouseCustomerFollowActivity.class);
            intent.putExtra("houseId", item.applyId);
            intent.putExtra("roletype", "ProjectSale");
            intent.putExtra("applyNo", item.applyNo);
            if (isChange) {
                intent.putExtra("isLeader", true);
            }
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the project list for the active role. Each endpoint's reply is handled by the house
     * branches of callbackSuccess, and 队长 uses its own branch, which keeps the saler selection.
     */
    private void loadHouseData() {
        switch (title_tv.getText().toString()) {
            case "专员":
                ajax(Define.URL_HOUSE_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken, null, false);
                break;
            case "队长":
                ajax(Define.URL_LEADER_HOUSE_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken, null, false);
                break;
            case "旅居专员":
                ajax(Define.URL_LEADER_LIVING_HOUSE_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken, null, false);
                break;
            case "海外专员":
                ajax(Define.URL_LEADER_OVERSEA_HOUSE_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken, null, false);
                break;
            case "异地专员":
                ajax(Define.URL_LEADER_OTHER_HOUSE_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken, null, false);
                break;
        }
    }

    /**
     * Only 专员 and 队长 have a saler filter. An empty projectId asks for all salers, and other titles
     * send nothing.
     */
    private void loadSalesData() {
        switch (title_tv.getText().toString()) {
            case "专员":
                ajax(Define.URL_SALES_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&projectId=" + projectId, null, false);
                break;
            case "队长":
                ajax(Define.URL_LEADER_SALES_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&projectId=" + projectId, null, false);
                break;
        }
    }

    /**
     * Passes the current search state to ChooseHouseActivity. listPosition is passed only for
     * remote roles and isLeader only for 队长, and the result arrives under request 210.
     */
    public void onSearchCustomer(View v) {
        Intent it = new Intent(this, ChooseHouseActivity.class);
        it.putExtra("userType", "projectSaleser");
        it.putExtra("selectedId", projectId);
        it.putExtra("keyword", keyword);
        it.putExtra("isMyfollow", isMyFollow);

        if (listPosition == 2 || listPosition == 3 || listPosition == 4) {
            it.putExtra("listPosition", listPosition);
        }
        if ("队长".equals(title_tv.getText().toString())) {
            it.putExtra("isLeader", true);
        }
        startActivityForResult(it, 210);
    }

    /**
     * Handles results from the detail screen (101), the search screen (210) and the calendar
     * picker (310 set, 410 cancelled).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == 101) {
            if (data != null) {
                data.getExtras().getString("id");
                String name = data.getExtras().getString("man");
                String status = data.getExtras().getString("status");
                // Copies the edited saler, status and phone into the row at clickPos; the one
                // status string fills both status fields, and set redraws the row.
                ProjectSalerEntity item = (ProjectSalerEntity) getmAdapter().getItem(clickPos);
                item.salesName = name;
                item.customerPrjStatusName = status;
                item.propertyDeveloperRecordStatusName = status;
                item.customerTel = data.getExtras().getString("phoneNumber");
                getmAdapter().set(clickPos, item);
            }
        } else if (requestCode == 210 && resultCode == 210) {
            aq.id(R.id.search_option).gone();
            projectId = data.getExtras().getString("selectedId");
            keyword = data.getExtras().getString("keyword");
            houseName = data.getExtras().getString("houseName");
            noFiling = data.getExtras().getString("noFiling");
            noAllot = data.getExtras().getString("noAllot");
            isMyFollow = data.getIntExtra("isMyfollow", 0);
            if (!houseName.equals("")) {
                int index = projectFilterData.indexOf(houseName);
                if (index >= 0) {
                    projectPop.adapter.setSelectedPosition(index);
                }
            }
            showLoading();
            onRefresh();
        } else if (requestCode == 310) {
            if (resultCode == 310) {
                try {
                    // Parsing first means a malformed date throws before any field changes, and
                    // the range is skipped.
                    startDate = stringToDate(data.getExtras().getString("startDate"));
                    endDate = stringToDate(data.getExtras().getString("endDate"));
                    startTime = data.getExtras().getString("startDate");
                    endTime = data.getExtras().getString("endDate");
                    // Both bars relabel the custom row as "start — end" and select row 4, and the
                    // time tab lights up (index 4 on the five-tab bar, 3 on the four-tab bar)
                    // before page 1 is fetched.
                    timePop.adapter.setDataChanged(4, startTime + " — " + endTime);
                    timePop04.adapter.setDataChanged(4, startTime + " — " + endTime);
                    timePop.adapter.setSelectedPosition(4);
                    timePop04.adapter.setSelectedPosition(4);
                    expandTabView.setButtonStatus(4, StringUtil.notEmpty(startTime));
                    expandTabView04.setButtonStatus(3, StringUtil.notEmpty(startTime));
                    onFilter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 410) {
                if (startTime.equals("") || endTime.equals("")) {
                    timePop.adapter.setSelectedPosition(preTimeSelected);
                    timePop04.adapter.setSelectedPosition(preTimeSelected);
                }
            }
        }
    }

    /**
     * Same yyyy-MM-dd pattern the picker returns. stringToDate must use it too, or the round
     * trip fails.
     */
    public static String dateToString(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        return f.format(date);
    }

    /**
     * Throws ParseException on any other format; the only caller here catches it. A new
     * SimpleDateFormat per call avoids sharing a formatter, since that class is not thread-safe.
     */
    public static Date stringToDate(String strDate) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(strDate);
    }

    /**
     * Picks the permission wording from isChange before the base class shows its error view.
     */
    @Override
    public void showError() {
        if (isChange) {
            aq.id(R.id.loadFailInfo_title).text("很抱歉，您无队长权限");
        } else {
            aq.id(R.id.loadFailInfo_title).text("很抱歉，您无专员权限");
        }
        super.showError();
    }

    /**
     * Back triggers a refresh and consumes the key, so the default back handling never runs from
     * this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onRefresh();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Any warning reply replaces the content with the no-permission message and hides the search
     * summary.
     */
    @Override
    protected void callbackTipWarn(String url, String title, String content, String extendData) {
        super.callbackTipWarn(url, title, content, extendData);
        aq.id(R.id.search_option).gone();
        View err = LayoutInflater.from(this).inflate(R.layout.load_no_power, null);
        ((TextView) err.findViewById(R.id.loadFailInfo_title)).setText("很抱歉，您无专员权限");
        showError(err);
    }

    /**
     * Asks for the unread count by the agent's phone as alias; the reply is handled in the first
     * branch of callbackSuccess.
     */
    public void loadUnReadMessage() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("alias", GlobalApplication.CURRENT_USER.agentTel);
        params.put("pushSystem", "xfk");
        ajax(Define.URL_GET_UN_READ_MESSAGE, params, false);
    }

    /**
     * Layout resource that this screen supplies to its base class.
     */
    @Override
    public int getRootLayout() {
        return R.layout.comm_refershlist;
    }
}
