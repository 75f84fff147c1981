/*
 * Shows one customer report for review and sends back the reviewer's decision. onCreate reads the
 * apply id, loadData requests the record from URL_PROJECT_CUSTOMER_FEIPEI, and callbackSuccess
 * parses it into salerEntity and salesList before initViewText fills the screen and stores a
 * baseline in form. The user picks a result, a follow level, a salesperson, a reminder, follow-up
 * text and photos; doSubmit posts these with picture files to URL_PROJECT_CUSTOMER_FORM_v3, and
 * callbackSuccess either finishes or opens the label screen. Photo state lives in static Bimp
 * fields: camera and picker results add paths, loading decodes them on a background thread, and
 * PhotoGridAdapter renders server pictures, local bitmaps and an add tile.
 */
package com.cyviro.xfk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyviro.xfk.R;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.common.MyBaseAdapter;
import com.cyviro.xfk.entity.ProjectSalerEntity;
import com.cyviro.xfk.entity.SalesListEntity;
import com.cyviro.xfk.entity.TemplateEntity;
import com.cyviro.xfk.popupwindow.ChooseRemindTimePopWin;
import com.cyviro.xfk.popupwindow.PhoneCallPopwidow;
import com.cyviro.xfk.util.Bimp;
import com.cyviro.xfk.util.CalendarUtil;
import com.cyviro.xfk.util.ImageFileUtils;
import com.cyviro.xfk.util.JSONHelper;
import com.cyviro.xfk.util.StringUtil;
import com.cyviro.xfk.util.Utility;
import com.cyviro.xs.view.base.NoScrollGridView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseSalerOrderActivity extends BaseQueryActivity {
    /**
     * Request code for the camera intent started by photo(); onActivityResult matches it to add
     * the captured file path.
     */
    private static final int TAKE_PICTURE = 0;
    /**
     * Last bitmap decoded by the loading thread; it is written off the UI thread and read only
     * inside that same loop.
     */
    private Bitmap bm;
    private HouseSalerOrderActivity.PhotoGridAdapter photoAdapter;
    /**
     * Stays null until the FEIPEI reply is parsed, which is why the phone, SMS and label handlers
     * return early when it is null.
     */
    private ProjectSalerEntity salerEntity;
    /**
     * The apply id from the launching intent. It is sent with both the load and the submit
     * requests and handed back to the caller in setResult.
     */
    private String id;
    private List<SalesListEntity> salesList = null;
    private HouseSalerOrderActivity.GridAdapter adapter = null;
    private GridView salerGridView;
    /**
     * Grid position of the highlighted salesperson, compared by GridAdapter.getView. getData sets
     * it to the currently assigned salesperson, and tapping the highlighted cell again sets it to
     * 100 while salesId becomes empty.
     */
    private int checkBtn = 100;
    private RadioGroup houseSalerResult;
    private RadioGroup conclusionGroup;
    private String salesId;
    /**
     * Review result sent on submit: 0 when result_nook is checked, 1 when result_ok is checked, 2
     * otherwise. setResult turns each value into a status text, and compareForm compares its
     * string form with form.result.
     */
    private int propertyDeveloperRecordStatus = 2;
    /**
     * Set before the submit request is sent; while it is true, further doSubmit calls return
     * without sending again.
     */
    private boolean isSubmiting = false;
    private String customerFollow;
    /**
     * True whenever the "isLeader" extra is present, whatever its value; it adds
     * roleName=teamLeader to both the load query and the submit parameters.
     */
    private boolean isLeader = false;
    private Handler uiHandler = new Handler();
    /**
     * Type extra, 0 by default. At 0 the status row is hidden, and the value is forwarded to
     * LeadToSelectCustomerLabelsActivity.
     */
    private int type = 0;
    private EditText editText;
    private Button remindToggleBtn;
    /**
     * Starts at the current time, is replaced by the server's remindTime in initViewText and by
     * the picker in chooseRemindTime, and is formatted into the submit request.
     */
    private Date remindDate = new Date();
    private boolean isRemind = false;
    /**
     * Names of pictures already on the server. Each name is appended to Define.URL_NEW_HOUSE_IMG
     * for display, and these pictures take the first cells of the photo grid.
     */
    public ArrayList<String> picList = new ArrayList();
    /**
     * Names returned by the preview screen under "delPicList"; each one is removed from picList.
     */
    public ArrayList<String> delList = new ArrayList();
    /**
     * Upper bound for the add tile: getView draws it only while picList plus local bitmaps total
     * at most this value.
     */
    public int maxSel = 3;
    private RadioGroup followlevel;
    private String level;
    String roleNum;
    /**
     * Holds the loaded result and salesperson as a baseline, plus the level the user currently has
     * checked; compareForm reads it.
     */
    HouseSalerOrderActivity.Form form;
    PhoneCallPopwidow menuWindow;
    /**
     * File path the camera is asked to write to. photo() sets it and the TAKE_PICTURE result adds
     * it to Bimp.selectedPaths.
     */
    private String path = "";
    /**
     * Number taken from the tapped view's tag in createPopWindow, then used for calling and
     * copying.
     */
    String phone = null;
    int phoneInde = 0;
    /**
     * Name shown in the call window; it is copied to the clipboard together with phone.
     */
    String linkMan = "";
    /**
     * Handles the call window's items. call_content copies "name number" to the shared clipboard
     * and ignores any exception. call_submit dials with ACTION_CALL, which needs the call
     * permission.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            HouseSalerOrderActivity.this.menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.call_content:
                    try {
                        GlobalApplication.clipboard.setText(HouseSalerOrderActivity.this.linkMan + " "
                                + HouseSalerOrderActivity.this.phone);
                        GlobalApplication.showToast("复制成功");
                        HouseSalerOrderActivity.this.menuWindow.dismiss();
                    } catch (Exception e) {
                    }
                    break;
                case R.id.call_submit:
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + HouseSalerOrderActivity.this.phone));
                    HouseSalerOrderActivity.this.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Created when the activity is constructed, so it runs on the main thread. loading posts
     * what=1 messages here so the photo grid is refreshed on the UI thread and not on the decoding
     * thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                HouseSalerOrderActivity.this.photoAdapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };

    public HouseSalerOrderActivity() {
    }

    /**
     * The steps run in order: read the extras, create form, reset the shared Bimp state, build the
     * views, then request data. initView starts the decoding thread through bottomPicture, so Bimp
     * has to be reset before it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.house_saleser_fenpei);
        Intent intent = this.getIntent();
        // getExtras() is dereferenced directly, so callers must start this screen with extras that
        // include "id".
        this.id = intent.getExtras().getString("id");
        this.roleNum = intent.getExtras().getString("roletypeNum");
        this.form = this.new Form();
        if (intent.hasExtra("isLeader")) {
            this.isLeader = true;
        }

        if (intent.hasExtra("type")) {
            this.type = intent.getIntExtra("type", 0);
        }

        if (this.type == 0) {
            this.aq.id(R.id.status_ly).gone();
        } else {
            this.aq.id(R.id.status_ly).visible();
        }

        Bimp.removeAllData();
        this.initView();
        this.loadData();
    }

    /**
     * Wires the reminder toggle, the result radio group, the follow-text counter and the photo
     * grid. None of these need loaded data, so it runs before loadData.
     */
    private void initView() {
        this.aq.id(R.id.topbar_title).text("报备分配");
        this.aq.id(R.id.topbar_tools).gone();
        this.remindToggleBtn = (Button)this.findViewById(R.id.remind_toggle_btn);
        this.remindToggleBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips the reminder flag; setRemindTimeLayout then swaps the toggle image and
                // shows or hides the time row.
                HouseSalerOrderActivity.this.isRemind = !HouseSalerOrderActivity.this.isRemind;
                HouseSalerOrderActivity.this.setRemindTimeLayout();
            }
        });
        this.salerGridView = (GridView)this.findViewById(R.id.saler_list);
        this.followlevel = (RadioGroup)this.aq.id(R.id.follow_level).getView();
        this.conclusionGroup = (RadioGroup)this.findViewById(R.id.conclusion_group);
        // Choosing a result also decides whether the salesperson area is visible: it is shown for
        // result_ok and hidden for result_nook. initViewText calls check() on this group, which
        // fires this listener too.
        this.conclusionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId) {
                    case R.id.result_nook:
                        HouseSalerOrderActivity.this.propertyDeveloperRecordStatus = 0;
                        HouseSalerOrderActivity.this.aq.id(R.id.feipei_ll).gone();
                        HouseSalerOrderActivity.this.aq.id(R.id.feipei_line).gone();
                        break;
                    case R.id.result_ok:
                        HouseSalerOrderActivity.this.propertyDeveloperRecordStatus = 1;
                        HouseSalerOrderActivity.this.aq.id(R.id.feipei_ll).visible();
                        HouseSalerOrderActivity.this.aq.id(R.id.feipei_line).visible();
                }

            }
        });
        this.editText = (EditText)this.findViewById(R.id.customerFollow_tv);
        // Caps the follow-up text at 200 characters to match the counter below.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(200)};
        this.editText.setFilters(filters);
        this.editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable editable) {
                // Shows how much of the cap is used; for example, 37 typed characters display
                // "37/200".
                HouseSalerOrderActivity.this.aq.id(R.id.count_tv).text(editable.length() + "/200");
            }
        });
        this.bottomPicture();
    }

    /**
     * Sends a GET with the user's token and the apply id, adding roleName=teamLeader for leaders.
     * The reply reaches callbackSuccess under the FEIPEI prefix. It is also called again after a
     * reminder reply and after the label screen returns RESULT_OK, which rebuilds the whole
     * screen.
     */
    private void loadData() {
        if (this.isLeader) {
            this.ajax(Define.URL_PROJECT_CUSTOMER_FEIPEI + "?token=" + GlobalApplication.CURRENT_USER.agentToken
                    + "&applyId=" + this.id + "&roleName=teamLeader", null, true);
        } else {
            this.ajax(Define.URL_PROJECT_CUSTOMER_FEIPEI + "?token=" + GlobalApplication.CURRENT_USER.agentToken
                    + "&applyId=" + this.id, null, true);
        }

    }

    /**
     * Opens the reminder picker, seeded with the current remindDate. The callback stores the
     * chosen Date for submit and shows the text the picker formatted.
     */
    public void chooseRemindTime(View view) {
        ChooseRemindTimePopWin popWin = new ChooseRemindTimePopWin(this, this.remindDate, new ChooseRemindTimePopWin.ChooseRemindTimeCallback() {
            public void enter(Date dateTime, String remindTime) {
                HouseSalerOrderActivity.this.remindDate = dateTime;
                HouseSalerOrderActivity.this.aq.id(R.id.remind_time_tv).text(remindTime);
            }
        });
        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                HouseSalerOrderActivity.this.setBackgroundAlpha(1.0F);
            }
        });
        // Dims the background while the picker is open. The dismiss listener restores full
        // opacity.
        this.setBackgroundAlpha(0.7F);
        popWin.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Routes each reply by URL prefix. Any exception, including JSON errors or a missing key, is
     * only printed, so a bad reply leaves the screen as it was.
     */
    protected void callbackSuccess(String url, String result) {
        try {
            JSONObject object;
            if (url.startsWith(Define.URL_PROJECT_CUSTOMER_FEIPEI)) {
                if (StringUtil.notEmpty(result)) {
                    object = new JSONObject(result);
                    this.salerEntity = JSONHelper.parseObject(result, ProjectSalerEntity.class);
                    // The "salesList" array is re-serialized and parsed separately into
                    // SalesListEntity items; getData and setResult depend on it.
                    this.salesList = (List)JSONHelper.parseCollection(((JSONArray)object.get("salesList")).toString(), ArrayList.class, SalesListEntity.class);
                    // Runs only after both salerEntity and salesList are set, because it reads
                    // both.
                    this.initViewText();
                }
            } else if (url.startsWith(Define.URL_PROJECT_CUSTOMER_FORM_v3)) {
                object = new JSONObject(result);
                int isChooseAll;
                // A reply without isChooseAll is handled as 1, the finishing case.
                if (object.has("isChooseAll")) {
                    isChooseAll = object.getInt("isChooseAll");
                } else {
                    isChooseAll = 1;
                }

                // With 1 the screen reports its result and closes. Any other value opens the label
                // screen with request code 110, and when that screen returns onActivityResult
                // calls setResult and finishes.
                if (isChooseAll == 1) {
                    GlobalApplication.showToast("操作成功");
                    this.setResult();
                    this.finish();
                } else {
                    Intent intent = new Intent(this, LeadToSelectCustomerLabelsActivity.class);
                    intent.putExtra("applyId", this.salerEntity.applyId);
                    intent.putExtra("customerId", this.salerEntity.customerId);
                    intent.putExtra("type", this.type);
                    this.startActivityForResult(intent, 110);
                }
            } else if (url.startsWith(Define.URL_SUBMIT_REMIND_TIME)) {
                GlobalApplication.showToast(this.getString(R.string.remind_text4));
                this.loadData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the toggle image and the time row in step with isRemind; it is called after every
     * change to that flag.
     */
    private void setRemindTimeLayout() {
        if (this.isRemind) {
            this.remindToggleBtn.setBackgroundResource(R.drawable.togglebutton_on);
            this.aq.id(R.id.remind_time_ly).visible();
        } else {
            this.remindToggleBtn.setBackgroundResource(R.drawable.togglebutton_off);
            this.aq.id(R.id.remind_time_ly).gone();
        }

    }

    /**
     * Fills all fields from salerEntity, locks the result options when a decision already exists,
     * builds the salesperson grid, and records the baseline values that compareForm later checks
     * against.
     */
    private void initViewText() {
        this.aq.id(R.id.cus_name_tv).text(this.salerEntity.customerName);
        this.aq.id(R.id.cus_phone_tv).text(this.salerEntity.customerTel);
        // When the project status name is "终止", that text replaces the developer status name.
        if("终止".equals(salerEntity.customerPrjStatusName)) {
            this.aq.id(R.id.status_tv).text("终止");
        }else{
            this.aq.id(R.id.status_tv).text(this.salerEntity.propertyDeveloperRecordStatusName);
        }
        this.aq.id(R.id.cus_area_tv).text(this.salerEntity.projectName);
        this.aq.id(R.id.saler_date_tv).text(this.salerEntity.createTimeStr);
        this.aq.id(R.id.cus_from_name_tv).text(this.salerEntity.agentName + " " + this.salerEntity.agentTel);
        // The tag holds the agent's number; createPopWindow reads the number from the tapped
        // view's tag.
        this.aq.id(R.id.cus_from_name_tv).getView().setTag(this.salerEntity.agentTel);
        this.aq.id(R.id.cus_from_group_tv).text(this.salerEntity.sellerName);
        this.aq.id(R.id.phone_imgbtn).getView().setTag(this.salerEntity.customerTel);
        if (!StringUtil.empty(this.salerEntity.salesName)) {
            this.aq.id(R.id.saler_man_tv).text(this.salerEntity.salesName);
        } else {
            this.aq.id(R.id.saler_man_tv).text("未分配售楼员");
        }

        // Joins the regional label onto the tags with "@" and then shows "@" as "、". For example,
        // tags "x@y" with regional "z" become "x@y@z", which is displayed as "x、y、z". This changes
        // salerEntity itself, but each reload parses a new entity.
        if (StringUtil.notEmpty(this.salerEntity.customerTags)) {
            if (StringUtil.notEmpty(this.salerEntity.regionalCascadeLabel)) {
                this.salerEntity.customerTags += "@" + this.salerEntity.regionalCascadeLabel;
            }
        } else if (StringUtil.notEmpty(this.salerEntity.regionalCascadeLabel)) {
            this.salerEntity.customerTags = this.salerEntity.regionalCascadeLabel;
        }

        if (StringUtil.notEmpty(this.salerEntity.customerTags)) {
            String customerTags = this.salerEntity.customerTags.replaceAll("@", "、");
            this.aq.id(R.id.label_tips).gone();
            this.aq.id(R.id.labels_tv).text(customerTags);
            this.aq.id(R.id.labels_tv).visible();
        } else {
            this.aq.id(R.id.label_tips).visible();
            this.aq.id(R.id.labels_tv).gone();
        }

        // A decided result ("1" or "0") is checked and the opposite option is hidden. Because
        // check() fires the group's listener, propertyDeveloperRecordStatus also becomes 1 or 0.
        // Any other value shows both options and resets it to 2.
        if (this.salerEntity.propertyDeveloperRecordStatus.equals("1")) {
            this.conclusionGroup.check(R.id.result_ok);
            this.aq.id(R.id.result_nook).gone();
        } else if (this.salerEntity.propertyDeveloperRecordStatus.equals("0")) {
            this.conclusionGroup.check(R.id.result_nook);
            this.aq.id(R.id.result_ok).gone();
        } else {
            this.aq.id(R.id.result_ok).visible();
            this.aq.id(R.id.result_nook).visible();
            this.propertyDeveloperRecordStatus = 2;
        }

        // Submit is wired to doSubmit only when the status name is not "终止"; like the check
        // above, a missing name counts as not "终止".
        if (!"终止".equals(salerEntity.customerPrjStatusName)) {
            this.aq.id(R.id.btn_submit).background(R.color.orange);
            // AQuery binds the click by method name through reflection, so doSubmit must keep that
            // name and stay public.
            this.aq.id(R.id.btn_submit).clicked(this, "doSubmit");
            this.aq.id(R.id.btn_submit).getButton().setTextColor(Color.WHITE);
        } else {
            this.aq.id(R.id.btn_submit).background(R.color.lightgray);
            this.aq.id(R.id.btn_submit).clickable(false);
        }

        // The submit value starts as the salesperson already assigned; tapping the grid changes
        // it.
        this.salesId = this.salerEntity.salesId;
        // getData is called here, and along with the rows it sets checkBtn, so the highlight is
        // ready before the adapter draws.
        this.adapter = new HouseSalerOrderActivity.GridAdapter(this, this.getData(), R.layout.public_btn_item, new String[]{"name"}, new int[]{R.id.public_btn});
        this.salerGridView.setAdapter(this.adapter);
        // Sizes the grid to its rows, since it sits inside a larger layout.
        Utility.setGridViewHeightBasedOnChildren(this.salerGridView);
        this.salerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                // Tapping a cell selects that salesperson, and tapping it again clears the choice.
                // For example, tapping position 2 sets salesId to salesList[2].salesId, and a
                // second tap sets checkBtn to 100 and salesId to "".
                if (HouseSalerOrderActivity.this.checkBtn == position) {
                    HouseSalerOrderActivity.this.checkBtn = 100;
                    HouseSalerOrderActivity.this.salesId = "";
                } else {
                    HouseSalerOrderActivity.this.checkBtn = position;
                    HouseSalerOrderActivity.this.salesId = HouseSalerOrderActivity.this.salesList.get(position).salesId;
                }

                HouseSalerOrderActivity.this.adapter.notifyDataSetChanged();
            }
        });
        // Baseline for compareForm: the loaded salesperson and result. form.level starts at the
        // loaded level and then follows the level buttons.
        this.form.salerid = this.salerEntity.salesId;
        this.form.result = this.salerEntity.propertyDeveloperRecordStatus;
        this.form.level = this.salerEntity.level;
        // Registered before the check() calls below, so those calls also write form.level; when
        // they run it gets the same letter it already had.
        this.followlevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId) {
                    case R.id.level_urgency:
                        HouseSalerOrderActivity.this.form.level = "a";
                        break;
                    case R.id.level_important:
                        HouseSalerOrderActivity.this.form.level = "b";
                        break;
                    case R.id.level_normal:
                        HouseSalerOrderActivity.this.form.level = "c";
                }

            }
        });
        TextView levelTv = (TextView)this.findViewById(R.id.level_tv);
        // Level "a", "b" or "c" checks the matching button and colors the badge. Any other value
        // leaves the buttons unchecked and the badge unchanged. level must not be null.
        if (this.salerEntity.level.equals("a")) {
            this.followlevel.check(R.id.level_urgency);
            levelTv.setText("A");
            levelTv.setBackgroundColor(this.getResources().getColor(R.color.red));
        } else if (this.salerEntity.level.equals("b")) {
            this.followlevel.check(R.id.level_important);
            levelTv.setText("B");
            levelTv.setBackgroundColor(this.getResources().getColor(R.color.text_yellow));
        } else if (this.salerEntity.level.equals("c")) {
            this.followlevel.check(R.id.level_normal);
            levelTv.setText("C");
            levelTv.setBackgroundColor(this.getResources().getColor(R.color.green));
        }

        // Overrides the default current time only when the server sent a reminder time.
        if (StringUtil.notEmpty(this.salerEntity.remindTime)) {
            this.remindDate = CalendarUtil.str2Date(this.salerEntity.remindTime);
        }

        this.isRemind = this.salerEntity.isRemindTime;
        this.setRemindTimeLayout();
        // Display pattern with weekday, am/pm marker and 12-hour clock in the device locale.
        // doSubmit sends the same Date in 24-hour "yyyy-MM-dd HH:mm".
        SimpleDateFormat formatA = new SimpleDateFormat("yyyy-MM-ddEE aahh:mm");
        String time = formatA.format(this.remindDate);
        this.aq.id(R.id.remind_time_tv).text(time);
    }

    /**
     * Creates the photo adapter and starts decoding any pending Bimp paths through update().
     * Tapping the add tile opens the picker, and tapping a server picture opens the preview.
     */
    public void bottomPicture() {
        this.photoAdapter = new HouseSalerOrderActivity.PhotoGridAdapter(this);
        this.photoAdapter.update();
        NoScrollGridView noScrollgridview = (NoScrollGridView)this.findViewById(R.id.house_photo_grid_view);
        noScrollgridview.setAdapter(this.photoAdapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last grid cell is the add tile, because getCount is bitmaps + picList + 1. For
                // example, with one server picture and one local bitmap the count is 3, and
                // position 2 opens the picker.
                if (position == Bimp.bitmaps.size() + HouseSalerOrderActivity.this.picList.size()) {
                    // Limits the picker to what remains after the server pictures; for example,
                    // with one server picture the picker allows 2.
                    Bimp.setMaxSel(3 - HouseSalerOrderActivity.this.picList.size());

                    try {
                        Intent pickIntent = new Intent(HouseSalerOrderActivity.this, ImageGridActivity.class);
                        // Request code 550; onActivityResult handles result 100 (ticked paths) and
                        // result 550 (a single path).
                        HouseSalerOrderActivity.this.startActivityForResult(pickIntent, 550);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (position < HouseSalerOrderActivity.this.picList.size()) {
                    // Server pictures open the preview; local ones are removed with their delete button.
                    Intent intent = new Intent(HouseSalerOrderActivity.this, PicturePreviewActivity.class);
                    intent.putStringArrayListExtra("List", HouseSalerOrderActivity.this.picList);
                    intent.putExtra("ID", position);
                    // Request code 510; the preview screen can return 110 to clear all server
                    // pictures or 510 with a list of names to delete.
                    HouseSalerOrderActivity.this.startActivityForResult(intent, 510);
                }

            }
        });
        this.photoAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one map per salesperson under key "name" for the grid. Names longer than four
     * characters are cut to four plus "..", so a six-character name shows its first four
     * characters and "..". The last entry whose full name equals the assigned salesName sets
     * checkBtn.
     */
    private List<Map<String, Object>> getData() {
        List list = new ArrayList();
        int size = this.salesList.size();

        for(int i = 0; i < size; ++i) {
            SalesListEntity entity = this.salesList.get(i);
            Map map = new HashMap();
            if (entity.salesName.length() > 4) {
                map.put("name", entity.salesName.substring(0, 4) + "..");
            } else {
                map.put("name", entity.salesName);
            }

            list.add(map);
            if (entity.salesName.equals(this.salerEntity.salesName)) {
                this.checkBtn = i;
            }
        }

        return list;
    }

    /**
     * Opens the call window for the customer. The number comes from the tapped view's tag, which
     * initViewText sets to customerTel on phone_imgbtn.
     */
    public void cusomerPhone(View v) {
        if (this.salerEntity == null) {
            return;
        }

        this.createPopWindow(v, "联系客户：", this.salerEntity.customerName);
    }

    /**
     * Opens the call window for the recommending agent; the number comes from the tapped view's
     * tag.
     */
    public void salerPhone(View v) {
        if (this.salerEntity == null) {
            return;
        }

        this.createPopWindow(v, "联系推荐人：", this.salerEntity.agentName);
    }

    /**
     * Opens the SMS composer addressed to the customer's number, with an empty body.
     */
    public void SendMessage(View v) {
        if (this.salerEntity == null) {
            return;
        }

        Uri uri = Uri.parse("smsto:" + this.salerEntity.customerTel);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.putExtra("sms_body", "");
        this.startActivity(it);
    }

    /**
     * Returns without showing anything when the tag is empty. A missing tag throws on toString()
     * and the exception is dropped silently. The window's call button goes through the permission
     * dispatcher and does not dial directly.
     */
    private void createPopWindow(View v, String title, String name) {
        try {
            if (StringUtil.empty(v.getTag().toString())) {
                return;
            }

            this.phone = v.getTag().toString();
            this.menuWindow = new PhoneCallPopwidow(this, new PhoneCallPopwidow.PhoneCallBack() {
                public void call() {
                    // Asks for the call permission if it is needed, then dials the stored number.
                    HouseSalerOrderActivityPermissionsDispatcher.callPhoneWithPermissionCheck(HouseSalerOrderActivity.this, HouseSalerOrderActivity.this.phone);
                }
            });
            this.menuWindow.setUserName(title, name);
            this.menuWindow.setUserphone(this.phone);
            this.linkMan = name;
            this.menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
        }

    }

    /**
     * Hands permission replies to the dispatcher so a pending call request can continue.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HouseSalerOrderActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Dials with ACTION_CALL; any failure to start the call is ignored.
     */
    public void callPhone(String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            this.startActivity(intent);
        } catch (Exception e) {
        }

    }

    /**
     * Sends the review. Sending is allowed when there is follow-up text or compareForm reports a
     * change. Otherwise it shows a "no action" toast. While isSubmiting is true, a second tap is
     * ignored.
     */
    public void doSubmit() {
        this.customerFollow = this.aq.id(R.id.customerFollow_tv).getText().toString();
        if (!StringUtil.empty(this.customerFollow) || this.compareForm()) {
            if (this.isSubmiting) return;
            this.isSubmiting = true;
            this.aq.id(R.id.btn_submit).background(R.drawable.btn_submit_normal);
            HashMap params = new HashMap();
            params.put("token", GlobalApplication.CURRENT_USER.agentToken);
            params.put("applyId", this.id);
            params.put("level", this.form.level);
            params.put("propertyDeveloperRecordStatus", this.propertyDeveloperRecordStatus);
            params.put("salesId", this.salesId);
            params.put("customerFollow", this.customerFollow);
            // Sent as 1 or 0; remindTime is added only when the reminder is on.
            params.put("isRemindTime", this.isRemind ? 1 : 0);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String remindTime = simpleDateFormat.format(this.remindDate);
            params.put("phoneType", "android");
            if (this.isRemind) {
                params.put("remindTime", remindTime);
            }

            if (this.isLeader) {
                params.put("roleName", "teamLeader");
            }

            ArrayList abAjaxFiles = new ArrayList();

            // Each selected path is mapped to the copy that loading saved, using the base name
            // between the last "/" and the last ".". For example, "/sdcard/DCIM/img_01.jpg"
            // becomes SDPATH + "img_01.JPEG".
            for(int i = 0; i < Bimp.selectedPaths.size(); ++i) {
                String file = Bimp.selectedPaths.get(i);
                String fileName = file.substring(file.lastIndexOf("/") + 1, file.lastIndexOf("."));
                abAjaxFiles.add(ImageFileUtils.SDPATH + fileName + ".JPEG");
            }

            // Parts are named file1 to fileN, counting from 1, in the order of the selected paths.
            for(int i = 1; i <= abAjaxFiles.size(); ++i) {
                File file1 = new File((String)abAjaxFiles.get(i - 1));
                if (Bimp.selectedPaths.size() > 0) {
                    params.put("file" + i, file1);
                }
            }

            // A failing result always sends the originally assigned salesperson, whatever is
            // chosen in the grid.
            if (this.propertyDeveloperRecordStatus == 0) {
                params.put("salesId", this.salerEntity.salesId);
            }

            // The reply reaches callbackSuccess under the FORM_v3 prefix.
            this.ajax(Define.URL_PROJECT_CUSTOMER_FORM_v3, params, true);
        } else {
            GlobalApplication.showToast("您还未做任何操作");
        }

    }

    /**
     * Compares the current choices with the baseline stored in form by initViewText, so it must
     * not run before the data has loaded. Photos count as a change only when Bimp.selectedPaths is
     * non-empty.
     */
    private boolean compareForm() {
        // The stored result is a string, so the int is turned into one before comparing. For
        // example, a loaded "1" with status 1 counts as unchanged.
        if (!this.form.result.equals("" + this.propertyDeveloperRecordStatus)) {
            return true;
        } else if (!this.form.level.equals(this.salerEntity.level)) {
            return true;
        } else if (!TextUtils.equals(this.form.salerid, this.salesId)) {
            return true;
        } else {
            return Bimp.selectedPaths.size() != 0;
        }
    }

    /**
     * Returns the apply id, a status text chosen from propertyDeveloperRecordStatus and, when one
     * matches, the chosen salesperson's full name, so the calling list can update its row.
     */
    public void setResult() {
        Intent intent = new Intent();
        intent.putExtra("id", this.id);
        if (this.propertyDeveloperRecordStatus == 0) {
            intent.putExtra("status", "报备不通过");
        } else if (this.propertyDeveloperRecordStatus == 1) {
            intent.putExtra("status", "报备通过");
        } else {
            intent.putExtra("status", "未报备");
        }

        for (SalesListEntity entity : this.salesList) {
            if (entity.salesId.equals(this.salesId)) {
                intent.putExtra("man", entity.salesName);
            }
        }

        // "man" is added only when a salesperson's id matches salesId; if several match, the last
        // wins.
        this.setResult(RESULT_OK, intent);
    }

    /**
     * Opens the template list for this role with request code 200; a 200 result appends the chosen
     * template to the follow-up text.
     */
    public void chooseProjectTemplate(View headerView) {
        Intent intent = new Intent(this, TemplateActivity.class);
        intent.putExtra("roleType", this.roleNum);
        this.startActivityForResult(intent, 200);
    }

    /**
     * Opens label selection with request code 10. RESULT_OK reloads the record so the new tags
     * show and marks this screen's result OK.
     */
    public void selectLabels(View v) {
        if (this.salerEntity == null) {
            return;
        }

        Intent intent = new Intent(this, SelectCustomerLabelsActivity.class);
        intent.putExtra("applyId", this.salerEntity.applyId);
        intent.putExtra("customerId", this.salerEntity.customerId);
        this.startActivityForResult(intent, 10);
    }

    private void deleteImage(int position) {
        // Positions below picList.size() are server pictures. Later positions are shifted back by
        // that size into Bimp.bitmaps and the uploaded Bimp.selectedPaths, the same mapping getView uses; max
        // counts the decoded paths, so it drops with them.
        if (position < this.picList.size()) {
            this.picList.remove(position);
        } else {
            Bimp.bitmaps.remove(position - this.picList.size());
            Bimp.selectedPaths.remove(position - this.picList.size());
            --Bimp.decodedCount;
        }

        // hadSel is decremented only while it is above zero.
        if (Bimp.hadSel != 0) {
            --Bimp.hadSel;
        }

        this.photoAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the shared Bimp lists so the next screen that uses them starts empty.
     */
    public void onDestroy() {
        Bimp.removeAllData();
        super.onDestroy();
    }

    public void loading() {
        (new Thread(new Runnable() {
            public void run() {
                // Bimp.decodedCount is the index of the next path in Bimp.selectedPaths to process. Each pass scales
                // one image, keeps the bitmap, saves it under the file's base name and advances
                // max, so only paths added since the last run are processed. A path that cannot be
                // read is dropped from Bimp.selectedPaths, so it is neither retried nor uploaded.
                while(Bimp.decodedCount != Bimp.selectedPaths.size()) {
                    try {
                        String imagePath = Bimp.selectedPaths.get(Bimp.decodedCount);
                        // Scales the image before keeping it, so the grid holds reduced bitmaps.
                        HouseSalerOrderActivity.this.bm = Bimp.decodeScaledImage(imagePath);
                        Bimp.bitmaps.add(HouseSalerOrderActivity.this.bm);
                        String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.lastIndexOf("."));
                        ImageFileUtils.saveBitmap(HouseSalerOrderActivity.this.bm, "" + fileName);
                        ++Bimp.decodedCount;
                        // A message is posted after each decoded image so thumbnails appear one at
                        // a time.
                        Message message = new Message();
                        message.what = 1;
                        HouseSalerOrderActivity.this.handler.sendMessage(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Bimp.selectedPaths.remove(Bimp.decodedCount);
                    }
                }

                // A final refresh is posted even when nothing was decoded, for example after
                // onRestart with no new paths.
                Message message1 = new Message();
                message1.what = 1;
                HouseSalerOrderActivity.this.handler.sendMessage(message1);
            }
        })).start();
    }

    /**
     * Starts the camera and tells it to write to a new file named by the current milliseconds
     * (like "<millis>.jpg") in MyPicture. The folder is under external storage when it is mounted,
     * otherwise under the system root directory, and is created if it does not exist.
     */
    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        StringBuffer path = new StringBuffer();
        if (hasSDcard()) {
            path.append(Environment.getExternalStorageDirectory() + "/MyPicture/");
        } else {
            path.append(Environment.getRootDirectory().getPath() + "/MyPicture/");
        }

        File oFolder = new File(path.toString());
        if (!oFolder.exists()) {
            oFolder.mkdirs();
        }

        File file = new File(oFolder, String.valueOf(System.currentTimeMillis()) + ".jpg");
        this.path = file.getPath();
        // The camera writes the full image to this file.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        this.startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * True only when external storage reports MEDIA_MOUNTED.
     */
    public static boolean hasSDcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    protected void onRestart() {
        // Runs loading() again so that paths added to Bimp.selectedPaths while another screen was open get
        // turned into bitmaps.
        this.photoAdapter.update();
        super.onRestart();
    }

    /**
     * The switch handles the photo sources. The if-chain after it handles templates (200), labels
     * (10) and the label flow (110), which finishes with setResult for any result code.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int i;
        switch(requestCode) {
            case TAKE_PICTURE:
                if (resultCode == RESULT_OK) {
                    // A path is added only while Bimp.selectedPaths holds fewer than 4 entries.
                    if (Bimp.selectedPaths.size() < 4 && resultCode == RESULT_OK) {
                        Bimp.selectedPaths.add(this.path);
                        ++Bimp.hadSel;
                    }
                }
                break;
            case 510:
                // Result 110 drops every server picture; result 510 removes only the names the
                // preview returned.
                if (resultCode == 110) {
                    this.picList.clear();
                    this.photoAdapter.notifyDataSetChanged();
                } else if (resultCode == 510) {
                    this.delList = data.getStringArrayListExtra("delPicList");

                    for(i = 0; i < this.delList.size(); ++i) {
                        this.picList.remove(this.delList.get(i));
                    }

                    this.photoAdapter.notifyDataSetChanged();
                }
                break;
            case 550:
                String path;
                // Result 100 appends every path from Bimp.tickedPaths with no count check. Result 550
                // adds one path under the same limit of 4 as the camera.
                if (resultCode == 100) {
                    for(i = 0; i < Bimp.tickedPaths.size(); ++i) {
                        Bimp.selectedPaths.add(Bimp.tickedPaths.get(i));
                    }
                } else if (resultCode == 550 && data.hasExtra("path")) {
                    path = data.getStringExtra("path");
                    if (Bimp.selectedPaths.size() < 4) {
                        Bimp.selectedPaths.add(path);
                        ++Bimp.hadSel;
                    }
                }
        }

        // A template with code 200 is added on a new line after any existing text, and the cursor
        // moves to the end. For example, old text "a" and template " b " give "a\nb".
        if (requestCode == 200 && resultCode == 200) {
            if (data.hasExtra("entity")) {
                TemplateEntity entity = (TemplateEntity)data.getExtras().getSerializable("entity");
                EditText editText = this.aq.id(R.id.customerFollow_tv).getEditText();
                String oldText = "";

                try {
                    oldText = this.aq.id(R.id.customerFollow_tv).getText().toString();
                } catch (Exception e) {
                }

                if (StringUtil.notEmpty(oldText)) {
                    editText.setText(oldText + "\n" + entity.followTemplate.trim());
                } else {
                    editText.setText(entity.followTemplate.trim());
                }

                editText.setSelection(editText.getText().length());
            }
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            this.loadData();
            this.setResult(RESULT_OK);
        } else if (requestCode == 110) {
            this.setResult();
            this.finish();
        }

    }

    /**
     * Holds values between initViewText and compareForm; only result, level and salerid are read
     * in this code.
     */
    class Form {
        String result;
        String remark;
        String level;
        String salerid;

        Form() {
        }
    }

    /**
     * Simple map-based adapter for salesperson buttons; the cell at checkBtn gets the highlighted
     * background and orange text, and every other cell gets the normal style.
     */
    class GridAdapter extends MyBaseAdapter {
        public GridAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView)view.findViewById(R.id.public_btn);
            if (position == HouseSalerOrderActivity.this.checkBtn) {
                textView.setBackgroundResource(R.drawable.light_yellow_btn);
                textView.setTextColor(HouseSalerOrderActivity.this.getResources().getColor(R.color.orange));
            } else {
                textView.setBackgroundResource(R.drawable.btn_normal);
                textView.setTextColor(HouseSalerOrderActivity.this.getResources().getColor(R.color.default_textcolor));
            }

            textView.setTextSize(12.0F);
            textView.setGravity(Gravity.CENTER);
            return view;
        }
    }

    /**
     * Orders the photo cells as server pictures (picList) first, then local bitmaps
     * (Bimp.bitmaps), then one add tile. getView and deleteImage use this same index mapping.
     */
    public class PhotoGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private boolean shape;

        public PhotoGridAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public boolean isShape() {
            return this.shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        /**
         * Starts a decoding pass for any paths added to Bimp.selectedPaths since the last pass.
         */
        public void update() {
            HouseSalerOrderActivity.this.loading();
        }

        /**
         * The extra 1 is the add tile; for example, one server picture and two local bitmaps give
         * 4 cells.
         */
        public int getCount() {
            return Bimp.bitmaps.size() + 1 + HouseSalerOrderActivity.this.picList.size();
        }

        public Object getItem(int position) {
            return position < HouseSalerOrderActivity.this.picList.size() ? HouseSalerOrderActivity.this.picList.get(position) : Bimp.bitmaps.get(position - HouseSalerOrderActivity.this.picList.size());
        }

        public long getItemId(int position) {
            return 0L;
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        public int getSelectedPosition() {
            return this.selectedPosition;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call and convertView is not reused, so each holder
            // exists only for this call.
            HouseSalerOrderActivity.PhotoGridAdapter.ViewHolder holder = new HouseSalerOrderActivity.PhotoGridAdapter.ViewHolder();
            convertView = this.inflater.inflate(R.layout.item_published_grida, parent, false);
            holder.image = (ImageView)convertView.findViewById(R.id.item_grida_image);
            holder.deleteBtn = (ImageView)convertView.findViewById(R.id.delete_btn);
            // Once the local bitmaps reach Bimp.maxSel and there are no server pictures, the add
            // tile at index bitmaps.size() is hidden.
            if (Bimp.bitmaps.size() == Bimp.maxSel && Bimp.bitmaps.size() == position && HouseSalerOrderActivity.this.picList.size() == 0) {
                convertView.setVisibility(View.GONE);
            } else if (position < HouseSalerOrderActivity.this.picList.size()) {
                // Loads the server image with memory and file caching, no downsampling, a nopic
                // fallback and a fade-in for network loads.
                HouseSalerOrderActivity.this.aq.id(holder.image).image(Define.URL_NEW_HOUSE_IMG + HouseSalerOrderActivity.this.picList.get(position), true, true, 0, R.drawable.nopic, null, AQuery.FADE_IN_NETWORK);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.deleteBtn.setVisibility(View.VISIBLE);
                holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        HouseSalerOrderActivity.this.deleteImage(position);
                    }
                });
            } else if (Bimp.bitmaps.size() > 0) {
                // Local bitmaps are indexed after the server pictures. For example, with picList
                // size 2, position 3 maps to bitmaps index 1.
                int bmpIndex = position - HouseSalerOrderActivity.this.picList.size();
                if (bmpIndex < Bimp.bitmaps.size()) {
                    holder.image.setImageBitmap(Bimp.bitmaps.get(bmpIndex));
                    holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.deleteBtn.setVisibility(View.VISIBLE);
                    holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            HouseSalerOrderActivity.this.deleteImage(position);
                        }
                    });
                } else if (HouseSalerOrderActivity.this.picList.size() + Bimp.bitmaps.size() <= HouseSalerOrderActivity.this.maxSel) {
                    holder.image.setImageResource(R.drawable.icon_addpic_focused);
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    holder.deleteBtn.setVisibility(View.GONE);
                    holder.deleteBtn.setOnClickListener((View.OnClickListener)null);
                }
            } else if (HouseSalerOrderActivity.this.picList.size() + Bimp.bitmaps.size() <= HouseSalerOrderActivity.this.maxSel) {
                holder.image.setImageResource(R.drawable.icon_addpic_focused);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.deleteBtn.setVisibility(View.GONE);
                holder.deleteBtn.setOnClickListener((View.OnClickListener)null);
            }

            return convertView;
        }

        /**
         * Holds the cell's image and delete button while the cell is filled.
         */
        public class ViewHolder {
            public ImageView image;
            public ImageView deleteBtn;

            public ViewHolder() {
            }
        }
    }
}
