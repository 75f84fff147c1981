/*
 * Shows one customer's follow-up detail and lets the agent call, text, tag, sign, copy a report
 * and set a reminder. onCreate reads the extras, and the int extra "customerId", kept as
 * listPosition, picks which of three detail URLs initData requests. callbackSuccess parses that
 * reply into cus, fills the follow list and the views, and also handles the replies to
 * phone-completion and remind-time submissions, which lead to a reload. Most handlers return early
 * until cus is loaded. Child screens report edits through onActivityResult, which sets isEdit so
 * goBack hands the refreshed status back to the caller.
 */
package com.cyviro.xfk.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cyviro.xfk.R;
import com.cyviro.xfk.adapter.BaseAdapterHelper;
import com.cyviro.xfk.adapter.QuickAdapter;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.common.Log;
import com.cyviro.xfk.dialog.SignCustomerTipsDialog;
import com.cyviro.xfk.entity.ContactCommissionerEntity;
import com.cyviro.xfk.entity.CopyTemplateEntity;
import com.cyviro.xfk.entity.CopyTemplateListEntity;
import com.cyviro.xfk.entity.FollowEntity;
import com.cyviro.xfk.entity.HouseSaleserFollowEntity;
import com.cyviro.xfk.popupwindow.ChooseRemindTimePopWin;
import com.cyviro.xfk.popupwindow.CompletePhoneNumberPopWin;
import com.cyviro.xfk.popupwindow.PhoneCallPopwidow;
import com.cyviro.xfk.util.CalendarUtil;
import com.cyviro.xfk.util.JSONHelper;
import com.cyviro.xfk.util.StringUtil;
import com.cyviro.xs.view.base.NoScollList;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 类说明：客户详情页面，按列表类型加载对应的客户跟进详情
 */
public class HouseCustomer_Liv_OverSeaActivity extends BaseQueryActivity implements AdapterView.OnItemClickListener {
    /**
     * Follow record list, filled with cus.followList each time a detail reply arrives; its item
     * clicks go to onItemClick.
     */
    private NoScollList cusListView = null;
    /**
     * Null until the first detail reply is parsed; the handlers that read it check for null first.
     */
    private HouseSaleserFollowEntity cus = null;
    /**
     * Name and number of the first project commissioner in the detail reply, used by
     * doCallOneZhuanYuan; they keep their old values if a reply has no commissioners.
     */
    private String saleName;
    private String saleTel;
    // 跟进记录需要的参数
    private String houseId;
    /**
     * The value "HouseSale" selects a different follow screen in houseFollow and a different
     * result shape in goBack.
     */
    private String roletype;
    private boolean outTime = false;

    /**
     * Built once on first use in CompleteNumber and reused on later calls.
     */
    public CompletePhoneNumberPopWin completePhoneNumberDlg = null;
    private ImageButton copyImageButton;//复制模板按钮
    private LinearLayout customerLabelLayout;//打标签
    private LinearLayout setTimeLayout;//设置时间结算
    private LinearLayout remind_time_ly;//提醒时间
    private Button remindToggleBtn;

    // 当前要拨打或发短信的号码
    String phone = null;
    int phoneInde = 0;
    String linkMan = "";

    /**
     * True only when listPosition is 2; it is passed on to the follow screens and, together with
     * the teamLeader role, hides the sign button.
     */
    private boolean isLeader = false;
    /**
     * Read from the "customerId" extra; values 2, 3 and 4 each select a detail endpoint in
     * initData, and any other value sends no request at all.
     */
    private int listPosition;

    /**
     * Starts as the time the activity was created and is replaced by cus.remindTime when the reply
     * has one; the picker and submitRemindTime both use it.
     */
    private Date remindDate  = new Date();
    private boolean isRemind = false;//是否设置提醒
    /**
     * One-shot flag: createPopWindow clears it on both of its branches, so only the very next
     * popup uses saleTel instead of the view's tag.
     */
    private boolean isDoCallOneZhuanYuan = false;//是否调用“联系项目专员” 的 拨打电话

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liv_oversea_layout);

        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so the starting intent must carry a bundle.
        houseId = intent.getExtras().getString("houseId");
        roletype = intent.getExtras().getString("roletype");
        listPosition = intent.getExtras().getInt("customerId");
        setTitleAndBackButton("客户详情", true);

        if (intent.hasExtra("outTime")) {
            outTime = intent.getBooleanExtra("outTime", false);
        }
        if (listPosition == 2) {
            isLeader = true;
        } else {
            isLeader = false;
        }

        // Views are bound before the request goes out, because the reply handler writes to them.
        initView();
        initData();
    }

    Intent orderResult;

    // 拨打电话弹窗
    PhoneCallPopwidow menuWindow;


    /**
     * Reached only through the permissions dispatcher once the call permission is available; an
     * exception from startActivity is caught and nothing is shown.
     */
    public void callPhone(String phoneNumber) {

        try {
            
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                    + phoneNumber));
            startActivity(intent);
        } catch (Exception e) {


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the grant result lets a call started in createPopWindow continue into
        // callPhone after the user answers the permission prompt.
        HouseCustomer_Liv_OverSeaActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onRestart() {
        // 返回时隐藏软键盘
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onRestart();
    }


    /**
     * Opens the reminder picker at the bottom of the screen and dims the window to 0.7 until it is
     * dismissed. Choosing a time stores it, shows the picker's own text for it and submits it at
     * once, so the server's copy follows every pick.
     */
    public void chooseRemindTime(View view) {
        ChooseRemindTimePopWin chooseRemindTimePopWin = new ChooseRemindTimePopWin(this, remindDate, new ChooseRemindTimePopWin.ChooseRemindTimeCallback() {
            @Override
            public void enter(Date date, String timeStr) {
                remindDate = date;
                aq.id(R.id.remind_time_tv).text(timeStr);

                submitRemindTime();
            }
        });

        chooseRemindTimePopWin.setOnDismissListener(new PopupWindow.OnDismissListener(){

            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }

        });
        setBackgroundAlpha(0.7f);
        chooseRemindTimePopWin.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Binds the buttons and hides the label, settlement and reminder rows; the reminder row is
     * shown again by setRemindTimeLayout once a reply says a reminder is on.
     */
    private void initView() {

        copyImageButton = (ImageButton)findViewById(R.id.copy_imgbtn);
        copyImageButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press always fetches the server template and opens it in the editor,
                // whether or not a template is cached.
                getTemplate(true);

                // Returning true consumes the long press, so the platform delivers no click when
                // the finger lifts and the click listener below does not run as well.
                return true;
            }
        });
        copyImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cus == null) {
                    return;
                }
                // A template cached for this customer's project is copied directly; only when none
                // is stored is the first server template fetched and copied.
                String templateModelStr = GlobalApplication.sharePreferenceUtil.getReportModel(cus.projectId);
                if(StringUtil.notEmpty(templateModelStr)){
                    copyReport(templateModelStr);
                }else{
                    getTemplate(false);
                }

            }
        });
        customerLabelLayout = (LinearLayout)findViewById(R.id.customerLabelLayout);
        setTimeLayout = (LinearLayout)findViewById(R.id.setTimeLayout);
        remind_time_ly = (LinearLayout)findViewById(R.id.remind_time_ly);
        customerLabelLayout.setVisibility(View.GONE);
        setTimeLayout.setVisibility(View.GONE);
        remind_time_ly.setVisibility(View.GONE);

        aq.id(R.id.phone_tv).text("联系项目专员");
        aq.id(R.id.house_tv).text("验客跟进");
        Log.d("跟进详情", "2222");

        cusListView = (NoScollList) findViewById(R.id.customer_follow_list);

        remindToggleBtn = (Button) findViewById(R.id.remind_toggle_btn);
        // Flips the reminder state, updates the toggle at once, then sends it together with the
        // current remindDate; both reply paths reload the detail.
        remindToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isRemind = !isRemind;//取反

                setRemindTimeLayout();
                submitRemindTime();
            }
        });
    }

    /**获取模板*/
    private void getTemplate(final boolean editModel){
        // No parameters are sent with the template request.
        Map<String,Object> params = null;

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object,
                                 AjaxStatus status) {
                try {

                    CopyTemplateListEntity copyTemplateListEntity = new Gson().fromJson(object.toString(), CopyTemplateListEntity.class);

                    // Only the first template is used, and an empty list does nothing. On a failed
                    // request object is null, and the exception is logged and a toast shown.
                    if(copyTemplateListEntity.getList().size() > 0){
                        CopyTemplateEntity copyTemplateEntity = copyTemplateListEntity.getList().get(0);
                        String templateModelStr = copyTemplateEntity.getTemplate();


                        // Edit mode hands the template text and the whole customer entity to the
                        // editor screen instead of copying.
                        if(editModel){
                            Intent intent = new Intent(HouseCustomer_Liv_OverSeaActivity.this, EditReportModelActivity.class);
                            intent.putExtra("modelText", templateModelStr);
                            intent.putExtra("salersEntity", cus);

                            startActivity(intent);
                        }else{
                            copyReport(templateModelStr);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    GlobalApplication.showToast(getString(R.string.call_tip_error_str));
                }
            }

        };
        cb.params(params);
        // setTimeout is a static call on the callback class, so the 30-second timeout also holds
        // for requests made after this one.
        AjaxCallback.setTimeout(30000);
        cb.url(Define.URL_GET_COPY_TEMPLATE).type(JSONObject.class).method(AQuery.METHOD_DETECT);

        aq.ajax(cb);
    }

    /**复制报备文案**/
    private void copyReport(String reportModelStr){

        if (reportModelStr.contains(getString(R.string.replace_text1))) {
            reportModelStr = reportModelStr.replaceAll(Pattern.quote(getString(R.string.replace_text1)),
                    cus.applyNo + "");
        }
        if (reportModelStr.contains(getString(R.string.replace_text2))) {
            reportModelStr = reportModelStr.replaceAll(Pattern.quote(getString(R.string.replace_text2)), Matcher.quoteReplacement(cus.projectName));
        }
        if (reportModelStr.contains(getString(R.string.replace_text3))) {
            reportModelStr = reportModelStr.replaceAll(Pattern.quote(getString(R.string.replace_text3)), Matcher.quoteReplacement(cus.customerName));
        }
        if (reportModelStr.contains(getString(R.string.replace_text4))) {
            // An empty number becomes "", a number starting 852 or 853 gains a "00" prefix, so
            // "85291234567" becomes "0085291234567", and any other number is inserted as it is.
            String customerTel = !StringUtil.notEmpty(cus.customerTel) ? ""
                    : cus.customerTel.startsWith("852") || cus.customerTel.startsWith("853") ? "00" + cus.customerTel
                    : cus.customerTel;
            reportModelStr = reportModelStr.replaceAll(Pattern.quote(getString(R.string.replace_text4)), customerTel);
        }
        if (reportModelStr.contains(getString(R.string.replace_text5))) {
            reportModelStr = reportModelStr.replaceAll(Pattern.quote(getString(R.string.replace_text5)),
                    Matcher.quoteReplacement(StringUtil.notEmpty(cus.salesName) ? cus.salesName : ""));
        }
        if (reportModelStr.contains(getString(R.string.replace_text6))) {
            reportModelStr = reportModelStr.replaceAll(Pattern.quote(getString(R.string.replace_text6)),
                    StringUtil.notEmpty(cus.salesTel + "") ? cus.salesTel + "" : "");
        }
        if (reportModelStr.contains(getString(R.string.replace_text7))) {
            Log.d("111cus.createTimeStr == ",cus.createTimeStr);
            // The creation time is parsed by CalendarUtil and rewritten with a four-digit year and
            // two-digit month and day around Chinese date characters.
            Date topDate = CalendarUtil.str2Date(cus.createTimeStr);
            reportModelStr = reportModelStr.replaceAll(Pattern.quote(getString(R.string.replace_text7)),
                    new SimpleDateFormat("yyyy年MM月dd日").format(topDate));
        }
        if (reportModelStr.contains(getString(R.string.replace_text8))) {
            reportModelStr = reportModelStr.replaceAll(Pattern.quote(getString(R.string.replace_text8)), Matcher.quoteReplacement(cus.agentName));
        }
        if (reportModelStr.contains(getString(R.string.replace_text9))) {
            reportModelStr = reportModelStr.replaceAll(Pattern.quote(getString(R.string.replace_text9)), cus.agentTel);
        }
        // The plain-text clip replaces whatever the clipboard held before, and a long toast
        // confirms the copy.
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("Label", reportModelStr));
        Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_LONG).show();
    }


    /**
     * isRemind alone decides both the toggle image and whether the reminder time row is shown.
     */
    private void setRemindTimeLayout(){

        if(isRemind){
            remindToggleBtn.setBackgroundResource(R.drawable.togglebutton_on);
            aq.id(R.id.remind_time_ly).visible();
        }else{
            remindToggleBtn.setBackgroundResource(R.drawable.togglebutton_off);
            aq.id(R.id.remind_time_ly).gone();

        }
    }

    /**提交提醒时间数据**/
    private void submitRemindTime(){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String remindTime   = sdf.format(remindDate);

        Map<String,Object> params = new HashMap();
        params.put("token", GlobalApplication.sharePreferenceUtil.getAgent().agentToken);
        params.put("applyId", houseId);
        params.put("remindTime", remindTime);
        params.put("isRemindTime", isRemind ? 1 : 0);
        ajax(Define.URL_SUBMIT_REMIND_TIME, params, true);
    }

    /**
     * The token and applyId travel in the query string with no body params. All three URLs are
     * handled by one branch in callbackSuccess, which tells them apart only by URL prefix.
     */
    private void initData() {
        if (listPosition == 2) {

            ajax(Define.URL_PROJECT_Living_Detail + "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&applyId="
                    + houseId, null, true);

        }
        if (listPosition == 3) {

            ajax(Define.URL_PROJECT_Over_Sea_Detail + "?token=" + GlobalApplication.CURRENT_USER.agentToken
                    + "&applyId=" + houseId, null, true);

        }
        if (listPosition == 4) {
            ajax(Define.URL_PROJECT_OTHER_PLACE_Detail + "?token=" + GlobalApplication.CURRENT_USER.agentToken
                            + "&applyId=" + houseId, null, true);

        }
    }

    /**
     * 打标签
     *
     * @param v
     */
    public void selectLabels(View v) {
        if (cus == null) {
            return;
        }
        Intent intent = new Intent(this, SelectCustomerLabelsActivity.class);
        intent.putExtra("applyId", cus.applyId);
        intent.putExtra("customerId", cus.customerId);
        startActivityForResult(intent, 10);
    }

    /**
     * When isDeal is "1" the sign screen opens with the apply, project and seller type; any other
     * value shows the server's dealPrompts in a tips dialog instead.
     */
    public void OnsignCustomer(View v) {

        if (cus == null) {
            return;
        }
//        客户签到验证提示
        if(cus.isDeal.equals("1")){

            Intent intent = new Intent(this, SignCustomerActivity.class);
            intent.putExtra("applyId", cus.applyId);
            intent.putExtra("projectId", cus.projectId);
            intent.putExtra("sellerType", cus.sellerType);
            startActivity(intent);
        }else {

            SignCustomerTipsDialog dialog = new SignCustomerTipsDialog(this);
            dialog.setListData(cus.dealPrompts);
            dialog.show();
        }



    }

    /**
     * Copies the freshly parsed cus into the views; it runs only at the end of a successful detail
     * reply.
     */
    private void initViewText() {

        // With no remindTime in the reply, the previous remindDate is kept and shown.
        if(StringUtil.notEmpty(cus.remindTime)){
            remindDate = CalendarUtil.str2Date(cus.remindTime);
        }

        // The display format adds the weekday and a 12-hour clock with am/pm marker, both in the
        // device locale, unlike the 24-hour format used for submission.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddEE aahh:mm");
        String remindTimeStr = sdf.format(remindDate);

        aq.id(R.id.remind_time_tv).text(remindTimeStr);
        isRemind = cus.isRemindTime;
        setRemindTimeLayout();



        aq.id(R.id.cus_name_tv).text(cus.customerName);
        aq.id(R.id.cus_phone_tv).text(cus.customerTel);
        // A number containing a run of three asterisks is treated as masked, and the control for
        // completing it is shown.
        if(cus.customerTel.contains("****") || cus.customerTel.contains("***")) {
            aq.id(R.id.cus_phone_complete).visible();
        } else {
            aq.id(R.id.cus_phone_complete).gone();
        }
//        客户状态为终止时显示终止，否则显示报备状态
        if ("终止".equals(cus.customerPrjStatusName)) {
            aq.id(R.id.status_tv).text("终止");
        } else {
            aq.id(R.id.status_tv).text(cus.propertyDeveloperRecordStatusName);
        }
        aq.id(R.id.manager_detail).text(cus.developmentName);
        aq.id(R.id.manager_tel).text(cus.developmentTel);
        // The numbers stored as view tags here are what createPopWindow and SendMessage read back
        // from the clicked view.
        aq.id(R.id.manager_tel).getView().setTag(cus.developmentTel);
        aq.id(R.id.cus_area_tv).text("[" + cus.projectCityName + "]" + cus.projectName);
        aq.id(R.id.saler_date_tv).text(cus.createTimeStr);
        aq.id(R.id.cus_from_name_tv).text(cus.agentName + " " + cus.agentTel);
        aq.id(R.id.cus_from_name_tv).getView().setTag(cus.agentTel);
        aq.id(R.id.cus_from_group_tv).text(cus.sellerName);
        aq.id(R.id.phone_imgbtn).getView().setTag(cus.customerTel);
        aq.id(R.id.sms_btn).getView().setTag(cus.customerTel);
        TextView levelTV = (TextView) findViewById(R.id.level_tv);
        // Only levels "a", "b" and "c" change the badge; any other value leaves the layout's
        // defaults.
        if (cus.level.equals("a")) {
            levelTV.setText("A");
            levelTV.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (cus.level.equals("b")) {
            levelTV.setText("B");
            levelTV.setBackgroundColor(getResources().getColor(R.color.text_yellow));
        } else if (cus.level.equals("c")) {
            levelTV.setText("C");
            levelTV.setBackgroundColor(getResources().getColor(R.color.green));
        }

        // Region labels are appended to the customer tags with "@": tags "x@y" and region "r" give
        // "x@y@r", and after the replace below the label reads "x、y、r". cus.customerTags is
        // changed in place, but each reload parses a new cus, so the region is not appended twice.
        String customerTags = "";
        if (StringUtil.notEmpty(cus.customerTags)) {
            if (StringUtil.notEmpty(cus.regionalCascadeLabel)) {
                cus.customerTags += ("@" + cus.regionalCascadeLabel);
            }
        } else {
            if (StringUtil.notEmpty(cus.regionalCascadeLabel)) {
                cus.customerTags = cus.regionalCascadeLabel;
            }
        }

        if (StringUtil.notEmpty(cus.customerTags)) {
            customerTags = cus.customerTags.replaceAll("@", "、");
            aq.id(R.id.label_tips).gone();
            aq.id(R.id.labels_tv).text(customerTags);
            aq.id(R.id.labels_tv).visible();
        } else {
            aq.id(R.id.label_tips).visible();
            aq.id(R.id.labels_tv).gone();
        }
    }

    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
        for (FollowEntity item : cus.followList) {
            Map<String, Object> map = new HashMap<String, Object>();
            if (item.followCategory.equals("node")) {
                map.put("name", item.followType);
            } else {
                map.put("name", item.createUserName);
            }
            map.put("time", item.createTimeStr);
            map.put("detail", item.content);
            data_list.add(map);
        }
        return data_list;
    }

    /**
     *  进入跟进记录页面（电话跟进）
     */
    public void phoneFollow(View v) {
        if (cus == null) {
            return;
        }
        Intent intent = new Intent(this, HouseSalerResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("followTypeNum", "1");
        bundle.putString("roletype", roletype);
        bundle.putString("houseId", houseId);
        bundle.putSerializable("entity", cus);
        bundle.putInt("listPosition", listPosition);
        if (isLeader) {
            bundle.putBoolean("isLeader", true);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, 230);
    }

    public void houseFollow(View v) {
        if (cus == null) {
            return;
        }
        // House sales staff get the result screen in house-follow mode (request 230); everyone
        // else gets the order screen (request 102), whose RESULT_OK data is kept for goBack.
        if ("HouseSale".equals(roletype)) {
            Intent intent = new Intent(this, HouseSalerResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("followTypeNum", "2");
            bundle.putSerializable("entity", cus);
            bundle.putString("roletype", roletype);
            bundle.putString("roletypeNum", "1");
            intent.putExtras(bundle);
            startActivityForResult(intent, 230);
        } else {
            Intent intent = new Intent(this, HouseSalerOrderActivity.class);
            intent.putExtra("id", houseId);
            intent.putExtra("roletypeNum", "2");
            if (isLeader) {
                intent.putExtra("isLeader", true);
            }
            startActivityForResult(intent, 102);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Each of the three request codes reloads the page and marks it edited only on its
        // expected result code; 230 expects the custom code 230 rather than RESULT_OK.
        switch (requestCode) {
            case 230:
                if (resultCode == 230) {
                    initData();
                    isEdit = true;
                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    // Kept so goBack can add the latest status and phone to the order screen's
                    // answer before returning it.
                    orderResult = data;
                    initData();
                    isEdit = true;
                }
                break;
            case 10:
                if (resultCode == RESULT_OK) {
                    isEdit = true;
                    initData();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Set after any child edit or phone completion; when false, goBack leaves without setting a
     * result.
     */
    boolean isEdit = false;

    @Override
    public void goBack(View view) {
        if (!isEdit) {
            super.goBack(view);
            return;
        }
        if (cus != null) {
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            if (roletype.equals("HouseSale")) {
                bundle.putString("houseId", houseId);
                bundle.putString("status", cus.customerPrjStatusName);
                // A customer without follow records sends an empty latest follow.
                bundle.putSerializable("latestFollow", cus.followList.isEmpty() ? "" : cus.followList.get(0).content);
                intent.putExtras(bundle);
                setResult(102, intent);
            }
            else {
                // When the order screen returned nothing, a new intent is built carrying the id
                // and the sales name.
                if (orderResult == null) {
                    orderResult = new Intent();
                    if ("未报备".equals(cus.propertyDeveloperRecordStatusName)) {
                        orderResult.putExtra("status", cus.customerPrjStatusName);
                    } else if ("报备不通过".equals(cus.propertyDeveloperRecordStatusName)) {
                        orderResult.putExtra("status", "报备不通过");
                    }
                    orderResult.putExtra("id", houseId);
                    orderResult.putExtra("man", cus.salesName);
                }
                // The final status follows the same rule as the status label: terminated wins,
                // otherwise the developer record status.
                if ("终止".equals(cus.customerPrjStatusName)) {
                    orderResult.putExtra("status", "终止");
                } else {
                    orderResult.putExtra("status", cus.propertyDeveloperRecordStatusName);
                }
                orderResult.putExtra("phoneNumber", cus.customerTel);
                setResult(101, orderResult);
            }
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through goBack so edits are reported; returning true stops the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //调去打电话功能页面
    public void doCallOne(View v) {
        if (cus == null) {
            return;
        }
        createPopWindow(v, "联系客户：", cus.customerName);
    }

    /**
     * Like doCallOne, the number comes from the clicked view's tag and the name from cus.
     */
    public void doCallThree(View v) {
        if (cus == null) {
            return;
        }
        createPopWindow(v, "联系渠道经理：", cus.developmentName);
    }

    /**
     * Sets the flag first, so createPopWindow takes saleTel instead of a tag; before any detail
     * reply saleTel is empty and nothing opens.
     */
    public void doCallOneZhuanYuan(View v) {
        isDoCallOneZhuanYuan = true;
        createPopWindow(v, "联系项目专员：", saleName);
    }

    public void doCallTwo(View v) {
        if (cus == null) {
            return;
        }
        createPopWindow(v, "联系推荐人：", cus.agentName);
    }

    /*条块化的联系人信息，自定义popWindow*/
    private void createPopWindow(View v, String title, String name) {
        try {
            if(isDoCallOneZhuanYuan) {
                if(TextUtils.isEmpty(saleTel)) {
                    isDoCallOneZhuanYuan = false;
                    return;
                } else {
                    phone = saleTel;
                    isDoCallOneZhuanYuan = false;
                }
            } else {
                if (StringUtil.empty(v.getTag().toString())) {
                    return;
                }
                phone = v.getTag().toString();
            }
            menuWindow = new PhoneCallPopwidow(HouseCustomer_Liv_OverSeaActivity.this,
                    new PhoneCallPopwidow.PhoneCallBack() {

                        @Override
                        public void call() {
                            // The dispatcher checks the call permission, asks for it if needed,
                            // and then calls callPhone with the phone field as it stands when
                            // call() runs.
                            HouseCustomer_Liv_OverSeaActivityPermissionsDispatcher.callPhoneWithPermissionCheck(HouseCustomer_Liv_OverSeaActivity.this, phone);

                        }
                    });
            menuWindow.setUserName(title, name);
            menuWindow.setUserphone(phone);
            menuWindow.showAtLocation(v, Gravity.BOTTOM
                    | Gravity.CENTER_HORIZONTAL, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    // 发送短信
    public void SendMessage(View v) {
        if (StringUtil.empty(v.getTag().toString())) {
            return;
        }
        phone = v.getTag().toString();
        Uri uri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("sms_body", "");
        startActivity(intent);
    }

    /**
     * Dispatches on URL prefix: phone completion, reminder submission and the three detail loads
     * each have their own branch. Exceptions in any branch are printed and the screen is left as
     * it was.
     */
    @Override
    protected void callbackSuccess(String url, String result) {
        try {
            if (url.startsWith(Define.URL_UPDATE_CUSTOMER_PHONE)) {

                // completeNumber was stored when the request was sent, so the displayed text, cus
                // and both view tags switch to the full number only after the server accepts it.
                aq.id(R.id.cus_phone_tv).text(completeNumber);
                cus.customerTel = completeNumber;
                isEdit = true;
                aq.id(R.id.phone_imgbtn).getView().setTag(cus.customerTel);
                aq.id(R.id.sms_btn).getView().setTag(cus.customerTel);
                aq.id(R.id.cus_phone_complete).gone();
            }
            else if (url.startsWith(Define.URL_SUBMIT_REMIND_TIME)) {

                GlobalApplication.showToast(getString(R.string.remind_text4));
                initData();
            }
            else if (url.startsWith(Define.URL_PROJECT_Living_Detail) || url.startsWith(Define.URL_PROJECT_Over_Sea_Detail) || url.startsWith(Define.URL_PROJECT_OTHER_PLACE_Detail)) {
                // A successful detail load hides the no-permission panel and shows the buttons and
                // list that callbackTipWarn may have hidden.
                aq.id(R.id.loadFailInfo_title).text(getString(R.string.no_power_to_check));
                aq.id(R.id.no_power_ll).visibility(View.GONE);
                aq.id(R.id.group_btn).visible();
                cusListView.setVisibility(View.VISIBLE);

                cus = JSONHelper.parseObject(result, HouseSaleserFollowEntity.class);

                List<ContactCommissionerEntity> saleList = cus.contactCommissionerList;
                // Only the first commissioner is used.
                if (saleList.size() > 0) {
                    saleTel = "" + saleList.get(0).saleTel;
                    saleName = "" + saleList.get(0).saleName;
                }

                // The sign button is hidden only when the agent has the teamLeader role and the
                // page was opened as listPosition 2.
                if (GlobalApplication.sharePreferenceUtil.hasAgentRole(
                        "teamLeader") && isLeader) {
                    aq.id(R.id.sign_btn).gone();
                }

                // Rows are drawn by the position-aware convert; node entries show their follow
                // type, other entries show the creator's name, each followed by the content.
                QuickAdapter<FollowEntity> historyAdapter = new QuickAdapter<FollowEntity>(this, R.layout.house_saleser_follow_item) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, FollowEntity item) {
                    }

                    @Override
                    protected void convert(BaseAdapterHelper helper, FollowEntity item, int position) {
                        if ("node".equals(item.followCategory)) {
                            helper.setText(R.id.follow_man_tv, item.followType + ":" + item.content);
                        } else {
                            helper.setText(R.id.follow_man_tv, item.createUserName + ":" + item.content);
                        }
                        helper.setText(R.id.follow_time_tv, item.createTimeStr);
                        // The first row hides its top line, so the timeline starts at the first
                        // record.
                        if (position == 0) {
                            helper.setVisible(R.id.top_line, false);
                        } else {
                            helper.setVisible(R.id.top_line, true);
                        }
                    }
                };
                cusListView.setAdapter(historyAdapter);
                historyAdapter.addAllBeforeClean(cus.followList);
                cusListView.setOnItemClickListener(this);

                initViewText();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Warnings for phone completion and reminder submission use the base handling, and the
     * reminder case also reloads so the toggle returns to the server's state. A warning for any
     * other URL, which here means a detail load, shows the no-permission panel and hides the whole
     * layout and list.
     */
    @Override
    protected void callbackTipWarn(String url, String tipTitle, String tipContent, String extend) {
        if (url.startsWith(Define.URL_UPDATE_CUSTOMER_PHONE)) {

            super.callbackTipWarn(url, tipTitle, tipContent, extend);
        }else if (url.startsWith(Define.URL_SUBMIT_REMIND_TIME)){

            super.callbackTipWarn(url, tipTitle, tipContent, extend);
            initData();
        } else {
            aq.id(R.id.loadFailInfo_title).text(getString(R.string.no_power_to_check));
            aq.id(R.id.no_power_ll).visibility(View.VISIBLE);
            aq.id(R.id.all_layout).visibility(View.GONE);
            cusListView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the number typed into the completion popup until the server confirms it in
     * callbackSuccess.
     */
    public String completeNumber = "";

    // 补全电话号码
    public void CompleteNumber(View v) {
        if (completePhoneNumberDlg == null) {
            completePhoneNumberDlg = new CompletePhoneNumberPopWin(
                    HouseCustomer_Liv_OverSeaActivity.this, new CompletePhoneNumberPopWin.CompleteNumberCallBack() {
                        @Override
                        public void enter(String phone) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("token", GlobalApplication.sharePreferenceUtil.getAgent().agentToken);
                            params.put("applyId", cus.applyId);
                            params.put("phone", phone);
                            completeNumber = phone;
                            ajax(Define.URL_UPDATE_CUSTOMER_PHONE, params, true);
                        }
                    });
        }
        this.completePhoneNumberDlg.setNumber(cus.customerTel);
        this.completePhoneNumberDlg.showAsDropDown(v);
        SetBackgroundAlpha(0.7f);
        this.completePhoneNumberDlg
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SetBackgroundAlpha(1f);
                    }
                });
    }

    /**
     * Changes the transparency of the whole activity window; 1 is fully opaque, and 0.7 is used
     * while a popup is showing.
     */
    public void SetBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 最后点击item条目的位置
     */
    private int lastClickPosition;
    /**
     * 最后点击条目的时间
     */
    private long lastClickTime;
    /**
     * The full-screen dialog last opened by initPopWindow; tapping its content dismisses it.
     */
    Dialog dialog = null;

    // 点击item发生的事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 查看条目的手势（一秒内双击同一条目）
        if ((Math.abs(lastClickTime - System.currentTimeMillis()) < 1000)
                && (this.lastClickPosition == position)) {
            lastClickPosition = 100000;
            lastClickTime = 0;
            TextView followTv = (TextView) view.findViewById(R.id.follow_man_tv);
            String content = followTv.getText().toString();
            initPopWindow(content);
        } else {
            lastClickPosition = position;
            lastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Shows the clicked row's text in a full-screen dialog inflated from the application context;
     * a tap anywhere on the content closes it.
     */
    private void initPopWindow(String content) {
        View popView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.comm_fullscreen, null);
        TextView content_tv = (TextView) popView.findViewById(R.id.content_tv);
        content_tv.setText(content);

        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new Dialog(this, R.style.Dialog_Fullscreen);
        dialog.setContentView(popView);
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

    }
}
