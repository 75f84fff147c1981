package com.cyviro.xfk.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cyviro.xfk.R;
import com.cyviro.xfk.adapter.BaseAdapterHelper;
import com.cyviro.xfk.adapter.QuickAdapter;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.common.Log;
import com.cyviro.xfk.common.MyBaseAdapter;
import com.cyviro.xfk.entity.CopyTemplateEntity;
import com.cyviro.xfk.entity.CopyTemplateListEntity;
import com.cyviro.xfk.entity.FollowEntity;
import com.cyviro.xfk.entity.HouseSaleserFollowEntity;
import com.cyviro.xfk.popupwindow.ChooseRemindTimePopWin;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation makes the permissions library generate
 * HouseSalersFollowActivityPermissionsDispatcher, so callPhone must be reached through that class
 * and not called directly.
 */
@RuntimePermissions
public class HouseSalersFollowActivity extends BaseQueryActivity implements
        OnItemClickListener {
    private NoScollList cusListView = null;
    private HouseSaleserFollowEntity cus = null;
    boolean isEdit = false;
    private String houseId;
    private String roletype;
    private Date remindDate = new Date();
    private Button remindToggleBtn;
    private boolean isRemind = false;
    private ImageButton copyImageButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.house_saleser_follow);
        Intent intent = getIntent();
        Log.d("专员客户详情", "33333");

        // Both extras are read with no fallback, so callers must supply "houseId" and "roletype";
        // houseId is sent to the server as applyId.
        houseId = intent.getExtras().getString("houseId");
        roletype = intent.getExtras().getString("roletype");

        initView();

        initData();
    }

    @Override
    protected void onRestart() {
        // Keeps the soft keyboard hidden when the user comes back to this screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onRestart();
    }

    private void initView() {
        // Only the "ProjectSale" role relabels the two follow buttons; every other role keeps the
        // layout's own labels.
        if ("ProjectSale".equals(roletype)) {
            aq.id(R.id.phone_tv).text("验客跟进");
            aq.id(R.id.house_tv).text("报备分配");
        }
        setTitleAndBackButton("客户详情", true);
        aq.id(R.id.topbar_tools).gone();
        Log.d("跟进详情", "3333");
        cusListView = (NoScollList) findViewById(R.id.customer_follow_list);

        remindToggleBtn = (Button) findViewById(R.id.remind_toggle_btn);
        // Each tap flips the flag, redraws the toggle and at once sends the state with the current
        // remindDate, so turning the reminder off is also a server call.
        remindToggleBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isRemind = !isRemind;
                setRemindTimeLayout();

                submitRemindTime();
            }
        });

        copyImageButton = (ImageButton) findViewById(R.id.copy_imgbtn);
        // Long press always fetches the server template and opens the editor, ignoring any cached
        // one; returning true consumes the event, so no click follows on release.
        copyImageButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                getTemplate(true);
                return true;
            }
        });
        copyImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (cus == null) {
                    return;
                }

                // A template cached for this project wins, and the server is asked only when none
                // is cached.
                String modelText = GlobalApplication.sharePreferenceUtil.getReportModel(cus.projectId);
                if (StringUtil.notEmpty(modelText)) {
                    copyReport(modelText);
                    return;
                }

                getTemplate(false);
            }
        });

    }

    /**
     * Only the first template in the list is used; an empty list does nothing, and any parse or
     * callback failure is swallowed.
     */
    protected void getTemplate(final boolean showEidt) {
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                try {
                    CopyTemplateListEntity entity = new Gson().fromJson(json.toString(), CopyTemplateListEntity.class);
                    if (entity.getList().size() > 0) {
                        String modelText = ((CopyTemplateEntity) entity.getList().get(0)).getTemplate();

                        if (showEidt) {
                            Intent intent = new Intent(HouseSalersFollowActivity.this, EditReportModelActivity.class);
                            intent.putExtra("modelText", modelText);
                            intent.putExtra("salersEntity", cus);
                            startActivity(intent);

                        } else {
                            copyReport(modelText);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        cb.params(null);
        AjaxCallback.setTimeout(30 * 1000);
        cb.toString();
        cb.url(Define.URL_GET_COPY_TEMPLATE).type(JSONObject.class).method(4);
        aq.ajax(cb);
    }

    /**
     * Each placeholder string is matched literally through Pattern.quote, and only placeholders
     * present in the template are replaced; cus must already be loaded.
     */
    private void copyReport(String modelText) {
        String reportString = modelText;

        if (reportString.contains(getString(R.string.replace_text1))) {
            reportString = reportString.replaceAll(Pattern.quote(getString(R.string.replace_text1)), "" + cus.applyNo);
        }
        if (reportString.contains(getString(R.string.replace_text2))) {
            reportString = reportString.replaceAll(Pattern.quote(getString(R.string.replace_text2)), cus.projectName);
        }
        if (reportString.contains(getString(R.string.replace_text3))) {
            reportString = reportString.replaceAll(Pattern.quote(getString(R.string.replace_text3)), cus.customerName);
        }

        if (reportString.contains(getString(R.string.replace_text4))) {
            String customerTel = "";
            if (StringUtil.notEmpty(cus.customerTel)) {
                // Numbers starting with 852 or 853 get the international prefix 00, so
                // "85212345678" becomes "0085212345678"; other numbers are copied unchanged and an
                // empty number becomes "".
                if (cus.customerTel.startsWith("852") || cus.customerTel.startsWith("853")) {
                    customerTel = "00" + cus.customerTel;
                } else {
                    customerTel = cus.customerTel;
                }
            }
            reportString = reportString.replaceAll(Pattern.quote(getString(R.string.replace_text4)), customerTel);
        }
        if (reportString.contains(getString(R.string.replace_text5))) {
            String salesName = "";
            if (StringUtil.notEmpty(cus.salesName)) {
                salesName = cus.salesName;
            }
            reportString = reportString.replaceAll(Pattern.quote(getString(R.string.replace_text5)), salesName);
        }
        if (reportString.contains(getString(R.string.replace_text6))) {
            String salesTel = "";
            if (StringUtil.notEmpty("" + cus.salesTel)) {
                salesTel = "" + cus.salesTel;
            }
            reportString = reportString.replaceAll(Pattern.quote(getString(R.string.replace_text6)), salesTel);
        }

        if (reportString.contains(getString(R.string.replace_text7))) {
            Date curDate = new Date();
            // createTimeStr is parsed and written back in the 年/月/日 pattern "yyyy年MM月dd日", not in
            // the server's own string form.
            Date createTime = CalendarUtil.str2Date(cus.createTimeStr);
            SimpleDateFormat formmat = new SimpleDateFormat("yyyy年MM月dd日");
            String dateString = formmat.format(createTime);
            reportString = reportString.replaceAll(Pattern.quote(getString(R.string.replace_text7)), dateString);
        }

        if (reportString.contains(getString(R.string.replace_text8))) {
            reportString = reportString.replaceAll(Pattern.quote(getString(R.string.replace_text8)), cus.agentName);
        }

        if (reportString.contains(getString(R.string.replace_text9))) {
            reportString = reportString.replaceAll(Pattern.quote(getString(R.string.replace_text9)), cus.agentTel);
        }
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("Label", reportString));
        Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_LONG).show();
    }

    private void setRemindTimeLayout() {
        if (isRemind) {
            remindToggleBtn.setBackgroundResource(R.drawable.togglebutton_on);
            aq.id(R.id.remind_time_ly).visible();
        } else {
            remindToggleBtn.setBackgroundResource(R.drawable.togglebutton_off);
            aq.id(R.id.remind_time_ly).gone();
        }
    }

    public void selectLabels(View v) {

        if (cus == null) {
            return;
        }

        Intent intent = new Intent(this, SelectCustomerLabelsActivity.class);
        intent.putExtra("applyId", cus.applyId);
        intent.putExtra("customerId", cus.customerId);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 10);
    }

    /**
     * The time is always sent in "yyyy-MM-dd HH:mm" form, even when the reminder is being switched
     * off; isRemindTime carries the switch as 1 or 0.
     */
    private void submitRemindTime() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String remindTimeString = dateFormat.format(remindDate);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", GlobalApplication.sharePreferenceUtil.getAgent().agentToken);
        params.put("applyId", houseId);
        params.put("remindTime", remindTimeString);
        params.put("isRemindTime", isRemind ? 1 : 0);
        ajax(Define.URL_SUBMIT_REMIND_TIME, params, true);
    }

    public void chooseRemindTime(View v) {
        ChooseRemindTimePopWin menuWindow = new ChooseRemindTimePopWin(this,
                remindDate, new ChooseRemindTimePopWin.ChooseRemindTimeCallback() {
            @Override
            public void enter(Date choosedDate, String choosedString) {
                remindDate = choosedDate;
                aq.id(R.id.remind_time_tv).text(choosedString);
                submitRemindTime();
            }
        });
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        setBackgroundAlpha(0.7f);
        menuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    private void initData() {
        // Unlike initView, this compares with roletype.equals, so roletype must not be null here.
        // The "HouseSale" role loads the v2 house detail; every other role loads the project
        // detail.
        if (roletype.equals("HouseSale")) {
            String url = Define.URL_HOUSE_SALER_DETAIL_v2 + "?token="
                    + GlobalApplication.CURRENT_USER.agentToken + "&applyId=" + houseId;
            ajax(
                    Define.URL_HOUSE_SALER_DETAIL_v2 + "?token="
                            + GlobalApplication.CURRENT_USER.agentToken + "&applyId="
                            + houseId, null, true);
        } else {
            ajax(
                    Define.URL_PROJECT_SALER_DETAIL + "?token="
                            + GlobalApplication.CURRENT_USER.agentToken + "&applyId="
                            + houseId, null, true);
        }

    }

    /**
     * Responses are told apart by URL prefix: a reminder submit just reloads the detail, and every
     * other URL is handled as a detail response.
     */
    @Override
    protected void callbackSuccess(String url, String result) {
        try {
            if (url.startsWith(Define.URL_SUBMIT_REMIND_TIME)) {
                GlobalApplication.showToast(getString(R.string.remind_text4));
                initData();
            } else {
                aq.id(R.id.loadFailInfo_title).text(getString(R.string.no_power_to_check));
                aq.id(R.id.no_power_ll).visibility(View.GONE);
                aq.id(R.id.group_btn).visible();
                cusListView.setVisibility(View.VISIBLE);
                // Each load replaces cus with a fresh object, so the changes initViewText makes to
                // it do not build up across reloads.
                cus = JSONHelper.parseObject(result,
                        HouseSaleserFollowEntity.class);

                QuickAdapter<FollowEntity> adapter = new QuickAdapter<FollowEntity>(
                        this, R.layout.house_saleser_follow_item) {

                    // This overload is left empty; rows are filled by the one that also takes the
                    // position.
                    @Override
                    protected void convert(BaseAdapterHelper helper,
                                           FollowEntity value) {

                    }

                    @Override
                    protected void convert(BaseAdapterHelper helper,
                                           FollowEntity value, int position) {
                        try {
                            // attachmentUrlList must be a JSON array string; its entries become
                            // both the preview paths (with a leading "/") and the thumbnail URLs.
                            JSONArray jsArray = new JSONArray(value.attachmentUrlList);

                            final ArrayList<String> pathList = new ArrayList<String>();
                            for (int i = 0; i < jsArray.length(); i++) {
                                pathList.add("/" + jsArray.opt(i).toString());
                            }

                            ImageView img1 = (ImageView) helper.getView(R.id.photo_img1);
                            img1.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    photoClick(pathList, 0);
                                }
                            });

                            ImageView img2 = (ImageView) helper.getView(R.id.photo_img2);
                            img2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    photoClick(pathList, 1);
                                }
                            });

                            ImageView img3 = (ImageView) helper.getView(R.id.photo_img3);
                            img3.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    photoClick(pathList, 2);
                                }
                            });

                            Log.d("jsArray == ", String.valueOf(jsArray.length()));
                            // Only lengths 0 to 3 are handled, one thumbnail per entry; for
                            // example two entries show img1 and img2 and hide img3.
                            if (jsArray.length() == 3) {
                                img1.setVisibility(View.VISIBLE);
                                img2.setVisibility(View.VISIBLE);
                                img3.setVisibility(View.VISIBLE);
                                helper.setImageUrl(R.id.photo_img1, Define.URL_NEW_HOUSE_IMG + "/" + jsArray.get(0));
                                helper.setImageUrl(R.id.photo_img2, Define.URL_NEW_HOUSE_IMG + "/" + jsArray.get(1));
                                helper.setImageUrl(R.id.photo_img3, Define.URL_NEW_HOUSE_IMG + "/" + jsArray.get(2));
                            }
                            else if (jsArray.length() == 2) {
                                img1.setVisibility(View.VISIBLE);
                                img2.setVisibility(View.VISIBLE);
                                img3.setVisibility(View.GONE);
                                helper.setImageUrl(R.id.photo_img1, Define.URL_NEW_HOUSE_IMG + "/" + jsArray.get(0));
                                helper.setImageUrl(R.id.photo_img2, Define.URL_NEW_HOUSE_IMG + "/" + jsArray.get(1));
                            }
                            else if (jsArray.length() == 1) {
                                img1.setVisibility(View.VISIBLE);
                                img2.setVisibility(View.GONE);
                                img3.setVisibility(View.GONE);
                                helper.setImageUrl(R.id.photo_img1, Define.URL_NEW_HOUSE_IMG + "/" + jsArray.get(0));
                            }
                            else if (jsArray.length() == 0) {
                                img1.setVisibility(View.GONE);
                                img2.setVisibility(View.GONE);
                                img3.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // If the attachment list cannot be parsed, all three thumbnails are
                            // hidden and the row text is still filled below.
                            helper.setVisible(R.id.photo_img1, false);
                            helper.setVisible(R.id.photo_img2, false);
                            helper.setVisible(R.id.photo_img3, false);
                            e.printStackTrace();
                        }
                        helper.setText(R.id.follow_man_tv, value.createUserName + ":"
                                + value.content);
                        helper.setText(R.id.follow_time_tv, value.createTimeStr);
                        // The first row hides its top connector line, and every other row shows
                        // it.
                        if (position == 0) {
                            helper.setVisible(R.id.top_line, false);
                        } else {
                            helper.setVisible(R.id.top_line, true);
                        }
                    }
                };
                cusListView.setAdapter(adapter);
                adapter.addAllBeforeClean(cus.followList);
                // Row taps go to onItemClick, which opens the full follow text on a double tap.
                cusListView.setOnItemClickListener(this);

                initViewText();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tapped index is sent both as "ID" and as "no_del"; request code 510 is not matched in
     * onActivityResult, so closing the preview reloads nothing.
     */
    public void photoClick(ArrayList<String> pathList, int position) {
        Intent intent = new Intent(HouseSalersFollowActivity.this, PicturePreviewActivity.class);
        intent.putStringArrayListExtra("List", pathList);
        intent.putExtra("ID", position);
        intent.putExtra("no_del", position);
        startActivityForResult(intent, 510);
    }

    private void initViewText() {

        // Without a server reminder time, remindDate keeps its previous value, which starts as the
        // moment the activity was created.
        if (StringUtil.notEmpty(cus.remindTime)) {
            remindDate = CalendarUtil.str2Date(cus.remindTime);
        }

        // The display format differs from the submit format: it adds the weekday and shows a
        // 12-hour clock with an AM/PM marker.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-ddEE aahh:mm");
        String remindTimeString = dateFormat.format(remindDate);
        aq.id(R.id.remind_time_tv).text(remindTimeString);

        isRemind = cus.isRemindTime;
        setRemindTimeLayout();

        aq.id(R.id.cus_name_tv).text(cus.customerName);
        aq.id(R.id.cus_phone_tv).text(cus.customerTel);
        aq.id(R.id.status_tv).text(cus.customerPrjStatusName);
        aq.id(R.id.manager_detail).text(cus.developmentName);
        aq.id(R.id.manager_tel).text(cus.developmentTel);
        aq.id(R.id.manager_tel).getView().setTag(cus.developmentTel);
        aq.id(R.id.cus_area_tv).text(cus.projectName);
        aq.id(R.id.saler_date_tv).text(cus.createTimeStr);
        aq.id(R.id.cus_from_name_tv).text(cus.agentName + " "
                + cus.agentTel);
        aq.id(R.id.cus_from_name_tv).getView().setTag(cus.agentTel);
        aq.id(R.id.cus_from_group_tv).text(cus.sellerName);
        aq.id(R.id.phone_imgbtn).getView().setTag(cus.customerTel);

        String labels = "";
        // Tags are '@'-separated, and the regional label is appended as one more tag. For example,
        // "a@b" with regional "c" becomes "a@b@c" and is shown as "a、b、c".
        if (StringUtil.notEmpty(cus.customerTags)) {
            if (StringUtil.notEmpty(cus.regionalCascadeLabel)) {
                cus.customerTags += "@" + cus.regionalCascadeLabel;
            }
        } else {
            if (StringUtil.notEmpty(cus.regionalCascadeLabel)) {
                cus.customerTags = cus.regionalCascadeLabel;
            }
        }
        if (StringUtil.notEmpty(cus.customerTags)) {
            labels = cus.customerTags.replaceAll("@", "、");
            aq.id(R.id.label_tips).gone();
            aq.id(R.id.labels_tv).text(labels);
            aq.id(R.id.labels_tv).visible();
        } else {
            aq.id(R.id.label_tips).visible();
            aq.id(R.id.labels_tv).gone();
        }

        TextView levelTv = (TextView) findViewById(R.id.level_tv);
        // Levels arrive as lowercase "a", "b" or "c"; any other value leaves the text and colour
        // as they were, and level must not be null.
        if (cus.level.equals("a")) {
            levelTv.setText("A");
            levelTv.setBackgroundColor(getResources().getColor(
                    R.color.red));
        } else if (cus.level.equals("b")) {
            levelTv.setText("B");
            levelTv.setBackgroundColor(getResources().getColor(
                    R.color.text_yellow));
        } else if (cus.level.equals("c")) {
            levelTv.setText("C");
            levelTv.setBackgroundColor(getResources().getColor(
                    R.color.green));
        }

        aq.id(R.id.saler_man_tv).text(cus.salesName);
    }

    class cusAdapter extends MyBaseAdapter {

        public cusAdapter(Context context, List<? extends Map<String, ?>> data,
                          int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
    }

    /**
     * Entries of category "node" are named by their follow type, and all others by the user who
     * created them.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        for (FollowEntity follow : cus.followList) {
            Map<String, Object> item = new HashMap<String, Object>();
            if (follow.followCategory.equals("node")) {
                item.put("name", follow.followType);
            } else {
                item.put("name", follow.createUserName);
            }
            item.put("time", follow.createTimeStr);
            item.put("detail", follow.content);
            data.add(item);
        }
        return data;
    }

    public void phoneFollow(View v) {

        if (cus == null) {
            return;
        }

        Intent intent = new Intent(this, HouseSalerResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("followTypeNum", "1");
        bundle.putString("roletype", roletype);
        bundle.putSerializable("entity", cus);
        bundle.putString("houseId", cus.applyId);
        bundle.putInt("type", 1);
        intent.putExtras(bundle);
        // Request code 230 is handled in onActivityResult, where result codes 230 and 101 trigger
        // a reload.
        startActivityForResult(intent, 230);
    }

    public void houseFollow(View v) {

        if (cus == null) {
            return;
        }

        if ("HouseSale".equals(roletype)) {
            Intent intent = new Intent(this, HouseSalerResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("followTypeNum", "2");
            bundle.putSerializable("entity", cus);
            bundle.putString("roletype", roletype);
            bundle.putString("roletypeNum", "1");
            bundle.putString("houseId", cus.applyId);
            bundle.putInt("type", 1);
            intent.putExtras(bundle);
            startActivityForResult(intent, 230);
        } else {
            Intent intent = new Intent(this, HouseSalerOrderActivity.class);
            intent.putExtra("id", houseId);
            intent.putExtra("roletypeNum", "2");
            intent.putExtra("type", 1);
            startActivityForResult(intent, 102);
        }
    }

    Intent intent;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a 230 or 101 result reloads and marks the screen edited; a 101 result also keeps
        // the returned intent, and goBack sends that intent back to its caller.
        if (requestCode == 230) {
            if (resultCode == 230) {
                initData();
                isEdit = true;
            } else if (resultCode == 101) {
                intent = data;
                initData();
                isEdit = true;
            }
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            if (resultCode == RESULT_OK) {
                isEdit = true;
                initData();
            }
        }
    }

    @Override
    public void goBack(View v) {
        // A result is set only after something changed here and the detail is loaded; otherwise
        // the caller gets the default result.
        if (isEdit) {
            if (cus != null) {
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                if (roletype.equals("HouseSale")) {
                    bundle.putString("houseId", houseId);
                    bundle.putString("man", cus.sellerName);
                    bundle.putString("status", cus.customerPrjStatusName);
                    bundle.putSerializable("latestFollow",
                            cus.followList.isEmpty() ? "" : cus.followList.get(0).content);
                    intent.putExtras(bundle);
                    // "HouseSale" callers get result code 102 with the original intent extended;
                    // other roles get 101 below.
                    setResult(102, intent);
                } else {
                    if (this.intent == null) {
                        this.intent = new Intent();
                        // These status values are set only when no intent came back from the
                        // follow screen.
                        if ("未报备".equals(cus.propertyDeveloperRecordStatusName)) {
                            this.intent.putExtra("status", cus.customerPrjStatusName);
                        } else if ("报备不通过".equals(cus.propertyDeveloperRecordStatusName)) {
                            this.intent.putExtra("status", "报备不通过");
                        }
                        this.intent.putExtra("id", houseId);
                        this.intent.putExtra("man", cus.salesName);
                    }
                    // "status" is written again here in every case, so this choice is what the
                    // caller finally receives: "终止" if the project status says so, else the
                    // developer record status.
                    if ("终止".equals(cus.customerPrjStatusName)) {
                        this.intent.putExtra("status", "终止");
                    } else {
                        this.intent.putExtra("status",
                                cus.propertyDeveloperRecordStatusName);
                    }

                    setResult(101, this.intent);
                }
            }
        }
        if (isEdit && cus != null) {
            finish();
        } else {
            super.goBack(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through goBack, so the edited result is set before the screen
        // closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    PhoneCallPopwidow menuWindow;

    public void doCallOne(View v) {
        if (cus == null) {
            return;
        }

        // The phone number comes from the clicked view's tag, which initViewText sets; the name
        // passed here is only shown in the popup.
        createPopWindow(v, "联系客户：", cus.customerName);
    }

    String phone = null;
    int phoneInde = 0;
    String linkMan = "";

    public void doCallTwo(View v) {
        if (cus == null) {
            return;
        }

        createPopWindow(v, "联系推荐人：", cus.agentName);
    }

    public void doCallThree(View v) {
        if (cus == null) {
            return;
        }

        createPopWindow(v, "联系渠道经理：", cus.developmentName);
    }

    public void SendMessage(View v) {
        if (cus == null) {
            return;
        }

        // The customer's number is the tag of the call button beside it; an empty tag means there
        // is nothing to text.
        v = findViewById(R.id.phone_imgbtn);
        if (StringUtil.empty(v.getTag().toString())) {
            return;
        }
        phone = v.getTag().toString();
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
        intent.putExtra("sms_body", "");
        startActivity(intent);
    }

    private void createPopWindow(View v, String title, String name) {
        try {
            if (StringUtil.empty(v.getTag().toString())) {
                return;
            }
            // The number is kept in a field and read again when the call button is pressed.
            phone = v.getTag().toString();
            menuWindow = new PhoneCallPopwidow(this, new PhoneCallPopwidow.PhoneCallBack() {
                @Override
                public void call() {
                    // The call goes through the generated dispatcher, so CALL_PHONE is requested
                    // first if it has not been granted.
                    HouseSalersFollowActivityPermissionsDispatcher.callPhoneWithPermissionCheck(HouseSalersFollowActivity.this,
                            phone);
                }
            });
            menuWindow.setUserName(title, name);
            menuWindow.setUserphone(phone);
            // 显示窗口
            menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to the dispatcher lets a call that is waiting on the permission prompt go
        // ahead once it is granted.
        HouseSalersFollowActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Any failure to start the call is ignored without telling the user.
     */
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    public void callPhone(String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    protected void callbackTipWarn(String url, String code, String message, String data) {
        // A warning on the reminder submit shows the server message and reloads, so the toggle
        // matches the server state again; a warning on the detail load shows the no-permission
        // panel instead.
        if (url.startsWith(Define.URL_SUBMIT_REMIND_TIME)) {
            GlobalApplication.showToast(message);
            initData();
        } else {
            aq.id(R.id.loadFailInfo_title).text(getString(R.string.no_power_to_check));
            aq.id(R.id.no_power_ll).visibility(View.VISIBLE);
            aq.id(R.id.all_layout).visibility(View.GONE);
            cusListView.setVisibility(View.GONE);

        }
    }

    private int lastClickPosition;
    private long lastClickTime;
    Dialog dialog;

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {

        // a second click on the same item within two seconds opens the full text
        if (Math.abs(lastClickTime - System.currentTimeMillis()) < 2000 && lastClickPosition == position) {
            // 100000 is used as a position no row is expected to have, so a third tap starts a new
            // pair instead of reopening the text.
            lastClickPosition = 100000;
            lastClickTime = 0;

            TextView textView = (TextView) v.findViewById(R.id.follow_man_tv);
            initPopWindow(textView.getText().toString());
        } else {
            lastClickPosition = position;
            lastClickTime = System.currentTimeMillis();
        }
    }

    private void initPopWindow(String string) {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.comm_fullscreen, null);
        TextView tv = (TextView) view.findViewById(R.id.content_tv);
        tv.setText(string);

        // A tap anywhere on the full-screen text closes the dialog.
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(this, R.style.Dialog_Fullscreen);
        dialog.setContentView(view);
        dialog.show();
        // The listener is set after show(); its dismiss call acts on the dialog that is already
        // closing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

}
