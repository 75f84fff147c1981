/*
 * Shows one customer's follow-up record and the actions on it. onCreate reads houseId and roletype
 * from the intent, and initData picks one of three detail URLs by role and leader flag.
 * callbackSuccess parses the reply into cus, fills the follow list adapter and calls initViewText
 * to fill the header fields. Most buttons return early until cus is set, then open follow,
 * assignment, signing, label, call or SMS screens; results from the label, assignment and follow
 * screens reload through initData and set isEdit. On back, goBack uses isEdit to decide whether to
 * hand the caller a result intent built from cus.
 */
package com.cyviro.xfk.activity;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.cyviro.xfk.common.MyBaseAdapter;
import com.cyviro.xfk.dialog.SignCustomerTipsDialog;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseCustomerFollowActivity extends BaseQueryActivity implements AdapterView.OnItemClickListener {

	/**
	 * Shows cus.followList; it is assigned in initView and gets a new adapter on every detail load
	 * in callbackSuccess.
	 */
	private NoScollList cusListView = null;
	/**
	 * Holds the parsed detail reply and is null until the first detail load succeeds, which is why
	 * the click handlers check it first. Each reload replaces it, and initViewText and the phone
	 * update write into it.
	 */
	private HouseSaleserFollowEntity cus = null;
	private LinearLayout customerLabelLayout;
	private LinearLayout setTimeLayout;
	private Button remindToggleBtn;
	/**
	 * Read from the intent. initData and goBack call equals on it, so it must be non-null;
	 * "HouseSale" selects the broker detail URL, the edit path in houseFollow and the result shape
	 * in goBack.
	 */
	private String roletype;
	/**
	 * Set when something on this screen changed the record (phone completed, labels, assignment,
	 * follow); goBack returns a result only when it is true.
	 */
	boolean isEdit = false;
	private boolean outTime = false;
	private ImageView customer_status;
	private LinearLayout remind_time_ly;
	/**
	 * Created on the first CompleteNumber call and reused afterwards.
	 */
	public CompletePhoneNumberPopWin completePhoneNumberDlg = null;
	/**
	 * Keeps the number the user typed until the update reply arrives, so callbackSuccess can show
	 * and store it.
	 */
	public String completeNumber = "";
	/**
	 * The applyId sent in the detail query strings and in the remind submission.
	 */
	private String houseId;
	private boolean isLeader = false;
	private ImageButton copyImageButton;
	/**
	 * Starts as the current time; initViewText replaces it with the server's remindTime when
	 * present, and the picker replaces it on choice.
	 */
	private Date remindDate = new Date();
	/**
	 * Mirrors the remind toggle and is sent to the server as 1 or 0.
	 */
	private boolean isRemind = false;
	/**
	 * When false, initView hides the customer status icon.
	 */
	boolean smallRedShow = false;
	/**
	 * Replaced by a new popup on each createPopWindow call.
	 */
	PhoneCallPopwidow menuWindow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_agent_follow);
		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the launching intent must carry extras.
		houseId = intent.getExtras().getString("houseId");
		roletype = intent.getExtras().getString("roletype");
		Log.d("jinruzheli", "");
		if (intent.hasExtra("outTime")) {
			outTime = intent.getBooleanExtra("outTime", false);
		}
		// Bundle.getBoolean returns false when the key is absent, so the icon is hidden unless the
		// caller asks for it.
		smallRedShow = intent.getExtras().getBoolean("smallRedShow");
		// Only the presence of the extra is checked; its value is never read, so even a false
		// extra marks the viewer as a leader. Both branches set the same title.
		if (intent.hasExtra("isLeader")) {
			// 控制领导可以查看客户详情，也可以电话跟进等，不可以签单。
			isLeader = true;
			setTitleAndBackButton("客户详情", true);
		} else {
			isLeader = false;
			setTitleAndBackButton("客户详情", true);
		}
		// initView must run first because the detail reply handled in callbackSuccess uses
		// cusListView, which initView assigns.
		initView();
		initData();

	}

	/**
	 * Forwards grant results to the permission dispatcher that the call action in createPopWindow
	 * goes through.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// NOTE: delegate the permission handling to generated method
		HouseCustomerFollowActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@Override
	protected void onRestart() {
		// 重新进入界面时隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onRestart();
	}

	public void chooseRemindTime(View view) {
		// Seeds the picker with remindDate; choosing a time stores it, shows the picker's text and
		// posts it at once with the current isRemind flag.
		ChooseRemindTimePopWin chooseRemindTimePopWin = new ChooseRemindTimePopWin(this, remindDate, new ChooseRemindTimePopWin.ChooseRemindTimeCallback(){

			@Override
			public void enter(Date date, String text) {
				remindDate = date;
				aq.id(R.id.remind_time_tv).text(text);
				submitRemindTime();
			}
			
		});
		chooseRemindTimePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setBackgroundAlpha(1f);
			}
		});
		// Dims the window while the picker is open; the dismiss listener above restores full
		// opacity.
		setBackgroundAlpha(0.7f);
		chooseRemindTimePopWin.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private void initView() {
		copyImageButton = (ImageButton) findViewById(R.id.copy_imgbtn);
		// A long press fetches the server template and opens it for editing instead of copying.
		copyImageButton.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				getTemplate(true);
				// Returning true consumes the long press, so the tap handler does not also run on
				// release and copy the template.
				return true;
			}
			
		});
		copyImageButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The report is filled from cus fields, so nothing happens before the detail has
				// loaded.
				if(cus == null){
					return;
				}
				// A template saved for this project in preferences is preferred; only when it is
				// empty is the server template fetched and copied.
				String modelText = GlobalApplication.sharePreferenceUtil.getReportModel(cus.projectId);
				if(StringUtil.notEmpty(modelText)){
					copyReport(modelText);
				}else{
					getTemplate(false);
				}
			}
			
		});
		customerLabelLayout = (LinearLayout) findViewById(R.id.customerLabelLayout);
		setTimeLayout = (LinearLayout) findViewById(R.id.setTimeLayout);
		remind_time_ly = (LinearLayout) findViewById(R.id.remind_time_ly);
		customer_status = (ImageView) findViewById(R.id.customer_status);
		if (this.smallRedShow == false) {
			customer_status.setVisibility(View.GONE);
		}
		// 项目人员显示
		if ("ProjectSale".equals(roletype)) {
			// Only ProjectSale relabels the two follow buttons; every other role keeps the layout
			// text.
			aq.id(R.id.phone_tv).text("验客跟进");
			aq.id(R.id.house_tv).text("报备分配");
		}
		// 如果是领导，则隐藏签单模块
		if (GlobalApplication.sharePreferenceUtil.hasAgentRole("teamLeader")
				&& isLeader == true) {
			aq.id(R.id.sign_btn).gone();
		} else {
			aq.id(R.id.sign_btn).visible();
		}
		cusListView = (NoScollList) findViewById(R.id.customer_follow_list);
		remindToggleBtn = (Button) findViewById(R.id.remind_toggle_btn);
		remindToggleBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Flips the flag, updates the layout, then submits so the server holds the new
				// state; the reply reloads the detail.
				isRemind = !isRemind;
				setRemindTimeLayout();
				submitRemindTime();
			}
			
		});
	}

	/**
	 * Fetches the copy templates and uses only the first entry. isEditModel chooses between
	 * opening the editor with that text and cus, or filling and copying it. An empty list does
	 * nothing, and any exception while parsing or using the reply shows an error toast.
	 */
	private void getTemplate(final boolean isEditModel){
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject result, AjaxStatus status) {
				try {
					CopyTemplateListEntity entity = new Gson().fromJson(result.toString(), CopyTemplateListEntity.class);
					if(entity.getList().size() > 0){
						String templateText = entity.getList().get(0).getTemplate();
						if(isEditModel){
							Intent intent = new Intent(HouseCustomerFollowActivity.this, EditReportModelActivity.class);
							intent.putExtra("modelText", templateText);
							intent.putExtra("salersEntity", cus);
							startActivity(intent);
						}else{
							copyReport(templateText);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					GlobalApplication.showToast(getString(R.string.call_tip_error_str));
				}
			}
		};
		Map<String,Object> params = null;
		// 设置超时等待30秒
		AjaxCallback.setTimeout(1000 * 30);
		cb.params(params);
		// METHOD_DETECT lets the library choose the HTTP method from whether params are present.
		cb.url(Define.URL_GET_COPY_TEMPLATE).type(JSONObject.class).method(AQuery.METHOD_DETECT);
		aq.ajax(cb);
	}
	
	/**
	 * Replaces each placeholder string resource in the template with the matching cus field, then
	 * puts the text on the clipboard and shows a toast. Each placeholder is matched literally
	 * through Pattern.quote, and projectName, customerName, salesName and agentName pass through
	 * Matcher.quoteReplacement so a '$' or '\' in them is not read as a group reference.
	 */
	private void copyReport(String report){
		String reportText = report;
		if(reportText.contains(getString(R.string.replace_text1))){
			reportText = reportText.replaceAll(Pattern.quote(getString(R.string.replace_text1)), cus.applyNo + "");
		}
		if(reportText.contains(getString(R.string.replace_text2))){
			reportText = reportText.replaceAll(Pattern.quote(getString(R.string.replace_text2)), Matcher.quoteReplacement(cus.projectName));
		}
		if(reportText.contains(getString(R.string.replace_text3))){
			reportText = reportText.replaceAll(Pattern.quote(getString(R.string.replace_text3)), Matcher.quoteReplacement(cus.customerName));
		}
		if(reportText.contains(getString(R.string.replace_text4))){
			// Numbers starting with 852 or 853 get a "00" prefix, e.g. "8531234567" becomes
			// "008531234567", others are used as they are, and when notEmpty fails the placeholder
			// is replaced with an empty string.
			String customerTel = StringUtil.notEmpty(cus.customerTel) ? cus.customerTel.startsWith("852") || cus.customerTel.startsWith("853") ? "00" + cus.customerTel : cus.customerTel : "";
			reportText = reportText.replaceAll(Pattern.quote(getString(R.string.replace_text4)), customerTel);
		}
		if(reportText.contains(getString(R.string.replace_text5))){
			String name = StringUtil.notEmpty(cus.salesName) ? cus.salesName : "";
			reportText = reportText.replaceAll(Pattern.quote(getString(R.string.replace_text5)), Matcher.quoteReplacement(name));
		}
		if(reportText.contains(getString(R.string.replace_text6))){
			String salesTel = StringUtil.notEmpty(cus.salesTel + "") ? cus.salesTel + "" : "";
			reportText = reportText.replaceAll(Pattern.quote(getString(R.string.replace_text6)), salesTel);
		}
		if(reportText.contains(getString(R.string.replace_text7))){
			// Parses createTimeStr through CalendarUtil and reformats it with the pattern
			// yyyy年MM月dd日.
			Date createTime = CalendarUtil.str2Date(cus.createTimeStr);
			SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
			reportText = reportText.replaceAll(Pattern.quote(getString(R.string.replace_text7)), df.format(createTime));
		}
		if(reportText.contains(getString(R.string.replace_text8))){
			reportText = reportText.replaceAll(Pattern.quote(getString(R.string.replace_text8)), Matcher.quoteReplacement(cus.agentName));
		}
		if(reportText.contains(getString(R.string.replace_text9))){
			reportText = reportText.replaceAll(Pattern.quote(getString(R.string.replace_text9)), cus.agentTel);
		}
		// The clipboard content is plain text with the label "Label".
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
	    ClipData clip = ClipData.newPlainText("Label", reportText);  
	    clipboard.setPrimaryClip(clip);  
	    Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Syncs the toggle background and the time row's visibility to isRemind; it is called after
	 * the toggle flips and after data loads.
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
	
	/**
	 * Sends applyId, remindDate formatted as "yyyy-MM-dd HH:mm" and the flag as 1 or 0. The time
	 * is sent even when the flag is off. Both the success and the warning replies reload the
	 * detail.
	 */
	private void submitRemindTime(){
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		 String remindTime = sdf.format(remindDate);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", GlobalApplication.sharePreferenceUtil.getAgent().agentToken);
		params.put("applyId", houseId);
		params.put("remindTime", remindTime);
		params.put("isRemindTime", isRemind ? 1 : 0);
		ajax(Define.URL_SUBMIT_REMIND_TIME, params, true);
	}
	
	/**
	 * Picks the detail URL: "HouseSale" uses the broker v2 URL, and other roles use the leader URL
	 * when isLeader is set, otherwise the project URL. Token and applyId travel in the query
	 * string, and each call ends in callbackSuccess rebuilding cus and the list.
	 */
	private void initData() {
		if (roletype.equals("HouseSale")) {// 经纪人
			ajax(Define.URL_HOUSE_SALER_DETAIL_v2 + "?token="
							+ GlobalApplication.CURRENT_USER.agentToken
							+ "&applyId=" + houseId, null, true);
		} else {// 项目人员
			if (isLeader == true) {
				ajax(Define.URL_LEADER_PROJECT_SALER_DETAIL + "?token="
								+ GlobalApplication.CURRENT_USER.agentToken
								+ "&applyId=" + houseId, null, true);
			} else {
				ajax(Define.URL_PROJECT_SALER_DETAIL + "?token="
								+ GlobalApplication.CURRENT_USER.agentToken
								+ "&applyId=" + houseId, null, true);
			}
		}

	}

	/**
	 * Opens the label picker with request code 10; a RESULT_OK result marks the record edited and
	 * reloads it.
	 */
	public void selectLabels(View v) {
		if (cus == null) {
			return;
		}
		Intent intent = new Intent(HouseCustomerFollowActivity.this,
				SelectCustomerLabelsActivity.class);
		intent.putExtra("applyId", cus.applyId);
		intent.putExtra("customerId", cus.customerId);
		startActivityForResult(intent, 10);
	}

	// 签单处理
	public void OnsignCustomer(View v) {

		if (cus == null) {
			return;
		}
		// Only isDeal "1" opens the signing screen with applyId, projectId and sellerType; any
		// other value shows a dialog listing dealPrompts. equals is called on isDeal, so it must
		// be non-null.
		if (cus.isDeal.equals("1")) {// 可以签单，点击事件
			Intent intent = new Intent(this, SignCustomerActivity.class);
			intent.putExtra("applyId", cus.applyId);
			intent.putExtra("projectId", cus.projectId);
			intent.putExtra("sellerType", cus.sellerType);
			Log.d("进入详情,", "1111");
			startActivity(intent);
		} else {
			SignCustomerTipsDialog dialog = new SignCustomerTipsDialog(this);
			dialog.setListData(cus.dealPrompts);
			Log.d("进入详情,", "2222");
			dialog.show();

		}

	}

	/**
	 * Dispatches on URL prefix to the phone update, the remind submission or one of the three
	 * detail loads; other URLs are ignored. Any exception inside is printed and swallowed, leaving
	 * the screen as it was.
	 */
	@Override
	protected void callbackSuccess(String url, String result) {
		try {

			// 单独处理返回结果
			if (url.startsWith(Define.URL_UPDATE_CUSTOMER_PHONE)) {
				// Shows and stores the completed number, marks the record edited and retags the
				// call and SMS buttons so later taps use the new number.
				aq.id(R.id.cus_phone_tv).text(completeNumber);
				cus.customerTel = completeNumber;
				isEdit = true;
				aq.id(R.id.phone_imgbtn).getView().setTag(cus.customerTel);
				aq.id(R.id.sms_btn).getView().setTag(cus.customerTel);
				aq.id(R.id.cus_phone_complete).gone();
			} else if (url.startsWith(Define.URL_SUBMIT_REMIND_TIME)) {
				// Reloading after a saved reminder refreshes the toggle and time from the server.
				GlobalApplication.showToast(getString(R.string.remind_text4));
				initData();
			} else if(url.startsWith(Define.URL_HOUSE_SALER_DETAIL_v2) || url.startsWith(Define.URL_LEADER_PROJECT_SALER_DETAIL) || url.startsWith(Define.URL_PROJECT_SALER_DETAIL)){
				// Hides the no-permission panel and shows the buttons and list, undoing what
				// callbackTipWarn sets when a detail load is refused.
				aq.id(R.id.loadFailInfo_title).text(getString(R.string.no_power_to_check));
				aq.id(R.id.no_power_ll).visibility(View.GONE);
				aq.id(R.id.group_btn).visible();
				cusListView.setVisibility(View.VISIBLE);
				cus = JSONHelper.parseObject(result,
						HouseSaleserFollowEntity.class);
				// 如果是领导，则隐藏签单模块
				if (GlobalApplication.sharePreferenceUtil
						.hasAgentRole("teamLeader") == true
						&& isLeader == true) {
					aq.id(R.id.sign_btn).gone();
				}
				QuickAdapter<FollowEntity> adapter = null;
				adapter = new QuickAdapter<FollowEntity>(this,
						R.layout.house_saleser_follow_item) {
					// Rows are filled by the overload that takes a position; this one is left
					// empty.
					@Override
					protected void convert(BaseAdapterHelper helper,
							FollowEntity item) {
					}

					@Override
					protected void convert(BaseAdapterHelper helper,
							FollowEntity item, int position) {
						// Node follow-ups show their follow type before the content; others show
						// the creator's name.
						if ("node".equals(item.followCategory)) {// 节点跟进显示跟进类型
							helper.setText(R.id.follow_man_tv, item.followType+":"+item.content);
						} else {
							helper.setText(R.id.follow_man_tv,item.createUserName+":"+item.content);
						}
						// attachmentUrlList is parsed as a JSON array, with null treated as empty;
						// a parse failure hides all three images.
						try {
							JSONArray jsonArray = null;
							if (item.attachmentUrlList == null) {
								jsonArray = new JSONArray();
							} else {
								jsonArray = new JSONArray(item.attachmentUrlList);
							}
							// Each entry is prefixed with "/" for the preview, while thumbnails
							// use URL_NEW_HOUSE_IMG + "/" + entry; e.g. "a.jpg" becomes "/a.jpg"
							// in photoList.
							final ArrayList<String> photoList = new ArrayList<String>();
							for (int p = 0; p < jsonArray.length(); p++) {
								photoList.add("/" + jsonArray.opt(p).toString());
							}
							final ImageView img1 = (ImageView) helper
									.getView(R.id.photo_img1);
							// Each thumbnail opens the preview at its own index, 0, 1 or 2.
							img1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									photoClick(photoList, 0);
								}
							});
							final ImageView img2 = (ImageView) helper
									.getView(R.id.photo_img2);
							img2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									photoClick(photoList, 1);
								}
							});
							final ImageView img3 = (ImageView) helper
									.getView(R.id.photo_img3);
							img3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									photoClick(photoList, 2);
								}
							});
							// Shows one thumbnail per attachment for one to three entries, e.g.
							// two entries show img1 and img2 and hide img3.
							if (jsonArray.length() == 3) {
								img1.setVisibility(View.VISIBLE);
								img2.setVisibility(View.VISIBLE);
								img3.setVisibility(View.VISIBLE);
								helper.setImageUrl(R.id.photo_img1,
										Define.URL_NEW_HOUSE_IMG + "/"
												+ jsonArray.get(0));
								helper.setImageUrl(R.id.photo_img2,
										Define.URL_NEW_HOUSE_IMG + "/"
												+ jsonArray.get(1));
								helper.setImageUrl(R.id.photo_img3,
										Define.URL_NEW_HOUSE_IMG + "/"
												+ jsonArray.get(2));
							} else if (jsonArray.length() == 2) {
								img1.setVisibility(View.VISIBLE);
								img2.setVisibility(View.VISIBLE);
								img3.setVisibility(View.GONE);
								helper.setImageUrl(R.id.photo_img1,
										Define.URL_NEW_HOUSE_IMG + "/"
												+ jsonArray.get(0));
								helper.setImageUrl(R.id.photo_img2,
										Define.URL_NEW_HOUSE_IMG + "/"
												+ jsonArray.get(1));

							} else if (jsonArray.length() == 1) {
								img1.setVisibility(View.VISIBLE);
								img2.setVisibility(View.GONE);
								img3.setVisibility(View.GONE);
								helper.setImageUrl(R.id.photo_img1,
										Define.URL_NEW_HOUSE_IMG + "/"
												+ jsonArray.get(0));
							} else if (jsonArray.length() == 0) {
								img1.setVisibility(View.GONE);
								img2.setVisibility(View.GONE);
								img3.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							helper.setVisible(R.id.photo_img1, false);
							helper.setVisible(R.id.photo_img2, false);
							helper.setVisible(R.id.photo_img3, false);
							e.printStackTrace();
						}
						helper.setText(R.id.follow_time_tv, item.createTimeStr);
						// The connector line above a row is hidden only for the first row.
						if (position == 0) {
							helper.setVisible(R.id.top_line, false);
						} else {
							helper.setVisible(R.id.top_line, true);
						}
					}
				};
				cusListView.setAdapter(adapter);
				// Fills the adapter with this load's follow list.
				adapter.addAllBeforeClean(cus.followList);// 添加数据源
				// Item clicks drive the double-tap full-screen view in onItemClick.
				cusListView.setOnItemClickListener(this);
				// Must follow the parse above, since initViewText reads cus.
				initViewText();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the preview with the photo list and starting index under request code 510, which
	 * onActivityResult has no case for, so its result is ignored.
	 */
	public void photoClick(ArrayList<String> photoList, int position) {
		Intent it = new Intent(HouseCustomerFollowActivity.this,
				PicturePreviewActivity.class);
		it.putStringArrayListExtra("List", photoList);
		it.putExtra("ID", position);
		it.putExtra("no_del", position);
		startActivityForResult(it, 510);
	}

	/**
	 * Fills the header from cus, so cus must be non-null.
	 */
	private void initViewText() {
		// Without a server remindTime, the previous remindDate (at first the creation time of this
		// screen) stays and is displayed.
		if (StringUtil.notEmpty(cus.remindTime)) {
			remindDate = CalendarUtil.str2Date(cus.remindTime);
		}
		 // The display pattern shows the date, the weekday name, an am/pm marker and 12-hour time.
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddEE aahh:mm"); 
		 String remindText = sdf.format(remindDate);
		aq.id(R.id.remind_time_tv).text(remindText);
		// The toggle state comes from the server on every load.
		isRemind = cus.isRemindTime;
		setRemindTimeLayout();
		aq.id(R.id.cus_name_tv).text(cus.customerName);
		aq.id(R.id.cus_phone_tv).text(cus.customerTel);
		// A number containing a run of three or more asterisks counts as masked, and only then is
		// the complete-number link shown.
		if (cus.customerTel.contains("****") || cus.customerTel.contains("***")) {
			aq.id(R.id.cus_phone_complete).visible();
		} else {
			aq.id(R.id.cus_phone_complete).gone();
		}
		
		// When customerPrjStatusName is "终止" that text wins; otherwise the developer record status
		// is shown.
		if("终止".equals(cus.customerPrjStatusName)) {
			aq.id(R.id.status_tv).text("终止");
		} else {
			aq.id(R.id.status_tv).text(cus.propertyDeveloperRecordStatusName);
		}
		
		aq.id(R.id.manager_detail).text(cus.developmentName);
		aq.id(R.id.manager_tel).text(cus.developmentTel);
		// The tags set here are the numbers that createPopWindow and SendMessage read when these
		// views are tapped.
		aq.id(R.id.manager_tel).getView().setTag(cus.developmentTel);
		aq.id(R.id.cus_area_tv).text(cus.projectName);
		aq.id(R.id.saler_date_tv).text(cus.createTimeStr);//创建时间

		aq.id(R.id.cus_from_name_tv).text(cus.agentName + " " + cus.agentTel);
		aq.id(R.id.cus_from_name_tv).getView().setTag(cus.agentTel);
		aq.id(R.id.cus_from_group_tv).text(cus.sellerName);
		// 指定电话图片按钮tag值
		aq.id(R.id.phone_imgbtn).getView().setTag(cus.customerTel);
		aq.id(R.id.sms_btn).getView().setTag(cus.customerTel);
		// Commissioner rows are filled only for non-empty names; equals is called on the names, so
		// they must be non-null.
		if (!cus.projectCommissionerAName.equals("")) {
			aq.id(R.id.project_commmision_a).text(
					cus.projectCommissionerAName + "  "
							+ cus.projectCommissionerATel);
		}
		if (!cus.projectCommissionerBName.equals("")) {
			aq.id(R.id.project_commmision_b).text(
					cus.projectCommissionerBName + "  "
							+ cus.projectCommissionerBTel);
		}
		TextView level_tv = (TextView) findViewById(R.id.level_tv);
		// Levels a, b and c map to a letter and color; any other value leaves the view as it was.
		if (cus.level.equals("a")) {
			level_tv.setText("A");
			level_tv.setBackgroundColor(getResources().getColor(R.color.red));
		} else if (cus.level.equals("b")) {
			level_tv.setText("B");
			level_tv.setBackgroundColor(getResources().getColor(
					R.color.text_yellow));
		} else if (cus.level.equals("c")) {
			level_tv.setText("C");
			level_tv.setBackgroundColor(getResources().getColor(R.color.green));
		}
		if (StringUtil.empty(cus.salesName)) {
			aq.id(R.id.saler_man_tv).text("未分配售楼员");
		} else {
			aq.id(R.id.saler_man_tv).text(cus.salesName);
		}
	
		// 合并客户标签与区域标签
		if (StringUtil.notEmpty(cus.customerTags)) {
			if(StringUtil.notEmpty(cus.regionalCascadeLabel)){
				cus.customerTags = cus.customerTags + "@" + cus.regionalCascadeLabel;
			}
		} else {
			if(StringUtil.notEmpty(cus.regionalCascadeLabel)){
				cus.customerTags = cus.regionalCascadeLabel;
			}
		}
		if (StringUtil.notEmpty(cus.customerTags)) {
			String labels = cus.customerTags.replaceAll("@", "、");
			aq.id(R.id.label_tips).gone();
			aq.id(R.id.labels_tv).text(labels);
			aq.id(R.id.labels_tv).visible();
		} else {
			aq.id(R.id.label_tips).visible();
			aq.id(R.id.labels_tv).gone();
		}
	}

	/**
	 * Turns each follow-up into a map with name, time and detail, choosing the name by the same
	 * node rule as the list rows.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (FollowEntity follow : cus.followList) {
			Map<String, Object> map = new HashMap<String, Object>();
			if (follow.followCategory.equals("node")) {
				map.put("name", follow.followType);
			} else {
				map.put("name", follow.createUserName);
			}
			map.put("time", follow.createTimeStr);
			map.put("detail", follow.content);
			list.add(map);
		}
		return list;
	}

	// 电话跟进
	public void phoneFollow(View view) {
		// Opens the follow screen as type "1" with cus, passing isLeader only when set; result
		// code 230 (not RESULT_OK) triggers a reload.
		if (cus == null) {
			return;
		}
		Intent intent = new Intent(HouseCustomerFollowActivity.this,
				HouseSalerResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("followTypeNum", "1");
		bundle.putString("roletype", roletype);
		bundle.putString("houseId", houseId);
		bundle.putSerializable("entity", cus);
		if (isLeader == true) {
			bundle.putBoolean("isLeader", true);
		}
		intent.putExtras(bundle);

		startActivityForResult(intent, 230);
	}

	// 报备 分配
	public void houseFollow(View view) {
		if (cus == null) {
			return;
		}
		// Brokers open the follow screen as type "2" under request 230. Other roles open the
		// assignment screen under request 102, whose RESULT_OK intent is kept for goBack.
		if ("HouseSale".equals(roletype)) {// 如果角色是经纪人,则进入修改页面
			Intent intent = new Intent(HouseCustomerFollowActivity.this,
					HouseSalerResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("followTypeNum", "2");
			bundle.putSerializable("entity", cus);
			bundle.putString("roletype", roletype);
			bundle.putString("roletypeNum", "1");
			intent.putExtras(bundle);

			startActivityForResult(intent, 230);
		} else {// 项目分配至自己或他人处理
			Intent intent = new Intent(HouseCustomerFollowActivity.this,
					HouseSalerOrderActivity.class);
			intent.putExtra("id", houseId);
			intent.putExtra("roletypeNum", "2");
			if (isLeader == true) {
				intent.putExtra("isLeader", true);
			}
			startActivityForResult(intent, 102);
		}

	}

	/**
	 * The intent returned by the assignment screen; goBack reuses it as the caller's result so its
	 * extras pass through.
	 */
	Intent orderResult;

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			Intent intent) {
		// Request 230 checks for result code 230 rather than RESULT_OK; request 510 and any other
		// code are ignored.
		switch (requestCode) {
		case 10:
			if (resultCode == RESULT_OK) {// 如果修改了标签成功
				isEdit = true;
				initData();
			}
			break;
		case 102:
			if (resultCode == RESULT_OK) {// 如果分配了售楼员
				// Kept before reloading so goBack can add the refreshed status to it.
				orderResult = intent;
				initData();// 如果状态有变化，则再次修改给数据，重新加载
				isEdit = true;
			}
			break;
		case 230:
			if (resultCode == 230) {
				initData();
				isEdit = true;// 数据已修改
			}
			break;
		}
	}

	/**
	 * Without edits, the base back behavior runs. With edits and a loaded cus, brokers get result
	 * 102 with houseId, status and latest follow, and project roles get result 101 with status and
	 * phone. When cus is null the screen finishes without setting a result.
	 */
	@Override
	public void goBack(View view) {
		if (!isEdit) {
			super.goBack(view);
		} else {
			if (cus != null) {
				// The launching intent is reused to carry the result extras.
				Intent goBackIntent = getIntent();
				Bundle bundle = new Bundle();
				if (roletype.equals("HouseSale")) {
					bundle.putString("houseId", houseId);
					bundle.putString("status", cus.customerPrjStatusName);
					bundle.putSerializable("latestFollow",
							cus.followList.isEmpty() ? "" : cus.followList.get(0).content);
					goBackIntent.putExtras(bundle);
					setResult(102, goBackIntent);
				} else {// 如果是项目需要传递数据回到列表
					// Without an assignment result, a fresh intent is built carrying id and
					// salesName.
					if (orderResult == null) {// 如果有分配了,则intent被赋值为分配的相关变量
						orderResult = new Intent();
						if ("未报备".equals(cus.propertyDeveloperRecordStatusName)) {
							orderResult.putExtra("status",
									cus.customerPrjStatusName);
						} else if ("报备不通过"
								.equals(cus.propertyDeveloperRecordStatusName)) {
							orderResult.putExtra("status", "报备不通过");
						}
						orderResult.putExtra("id", houseId);
						orderResult.putExtra("man", cus.salesName);
					}
					// status is written here last, so the caller receives "终止" when the project
					// status says so and the developer record status otherwise.
					if("终止".equals(cus.customerPrjStatusName)) {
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
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the back key through goBack so edits are reported to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 注意，电话置为全局变量
	String phone = null;
	int phoneInde = 0;
	String linkMan = "";

	/**
	 * The tapped view's tag supplies the number and cus supplies the name shown in the popup.
	 */
	public void doCallOne(View v) {
		if (cus == null) {
			return;
		}
		String title = "联系客户：";
		String name = cus.customerName;
		createPopWindow(v, title, name);
	}

	// 联系推荐人
	public void doCallTwo(View v) {
		// The agent's name is shown, with the number taken from the tapped view's tag.
		if (cus == null) {
			return;
		}
		String title = "联系推荐人：";
		String name = cus.agentName;
		createPopWindow(v, title, name);
	}

	// 联系渠道经理
	public void doCallThree(View v) {
		// The development contact's name is shown, with the number taken from the tapped view's
		// tag.
		if (cus == null) {
			return;
		}
		String title = "联系渠道经理：";
		String name = cus.developmentName;
		createPopWindow(v, title, name);
	}

	/**
	 * Opens the SMS composer for the number in the view's tag with an empty body, and does nothing
	 * when the tag is empty.
	 */
	public void SendMessage(View v) {
		if (StringUtil.empty(v.getTag().toString())) {
			return;
		}
		phone = v.getTag().toString();
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent intent_sms = new Intent(android.content.Intent.ACTION_VIEW, smsToUri);
		intent_sms.putExtra("sms_body", "");
		startActivity(intent_sms);
	}

	/**
	 * The popup is built once. Its callback reads the cus current at submit time and stores the
	 * typed number in completeNumber before posting it, since the reply only confirms success.
	 */
	public void CompleteNumber(View v) {
		if (completePhoneNumberDlg == null) {
			completePhoneNumberDlg = new CompletePhoneNumberPopWin(this, new CompletePhoneNumberPopWin.CompleteNumberCallBack() {
				@Override
				public void enter(final String phoneNumber) {
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("token", GlobalApplication.sharePreferenceUtil.getAgent().agentToken);
					param.put("applyId", cus.applyId);
					param.put("phone", phoneNumber);
					// 补全电话号码，结果在 callbackSuccess 中处理
					completeNumber = phoneNumber;
					ajax(Define.URL_UPDATE_CUSTOMER_PHONE, param, true);
				}
			});
		}
		// Prefills the popup with the current, possibly masked, number on each open.
		completePhoneNumberDlg.setNumber(cus.customerTel);
		completePhoneNumberDlg.showAsDropDown(v);
		// 背景变暗
		SetBackgroundAlpha(0.7f);
		// The dismiss listener is set again on each open and restores full brightness.
		completePhoneNumberDlg.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 恢复背景亮度
				SetBackgroundAlpha(1f);
			}
		});
	}

	/**
	 * Changes the alpha of the whole window's attributes, from 0 (transparent) to 1 (opaque).
	 */
	public void SetBackgroundAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 0.0-1.0
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Phone-update warnings show only the base tip, and remind warnings show it and reload. Any
	 * other URL, meaning a detail load, shows the no-permission panel and hides the main layout
	 * and the list.
	 */
	@Override
	protected void callbackTipWarn(String url, String title,
			String content, String extend) {
		if(url.startsWith(Define.URL_UPDATE_CUSTOMER_PHONE)) {
			super.callbackTipWarn(url, title, content, extend);
		} else if (url.startsWith(Define.URL_SUBMIT_REMIND_TIME)) {
			super.callbackTipWarn(url, title, content, extend);
			initData();
		} else {
			aq.id(R.id.loadFailInfo_title).text(
					getString(R.string.no_power_to_check));
			aq.id(R.id.no_power_ll).visibility(View.VISIBLE);
			aq.id(R.id.all_layout).visibility(View.GONE);
			cusListView.setVisibility(View.GONE);
		}
	}

	private void createPopWindow(View v, String title, String name) {
		try {
			// 防止tag未定义，报错
			if (StringUtil.empty(v.getTag().toString())) {
				return;
			}
			// Stored in the field so the call callback, which runs later, dials this number.
			phone = v.getTag().toString();

			// 实例化拨号弹窗
			menuWindow = new PhoneCallPopwidow(HouseCustomerFollowActivity.this, new PhoneCallPopwidow.PhoneCallBack(){

				@Override
				public void call() {
					// The call goes through the permission check and reads phone when the user
					// taps, not when the popup was built.
					HouseCustomerFollowActivityPermissionsDispatcher.callPhoneWithPermissionCheck(HouseCustomerFollowActivity.this, phone);
				}
				
			});
			// 设置用户名
			menuWindow.setUserName(title, name);
			menuWindow.setUserphone(phone);
			menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 拨打电话。
	 */
	public void callPhone(String phone) {
		// ACTION_CALL dials directly and needs the CALL_PHONE permission; any exception while
		// starting it is swallowed.
		try {
			// 调用拨号
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	Dialog dialog = null;

	/**
	 * Shows content in a full-screen dialog; a tap anywhere on the inflated view dismisses it.
	 */
	private void initPopWindow(String content) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.comm_fullscreen, null);// 获取布局文件对象
		((TextView) view.findViewById(R.id.content_tv)).setText(content);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The dialog field is assigned before it is shown, so the click listener above finds it
		// when a tap comes.
		dialog = new Dialog(this, R.style.Dialog_Fullscreen);
		dialog.setContentView(view);
		dialog.show();

		/** 设置窗口消失监听 */
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Passes its arguments straight to MyBaseAdapter and adds nothing.
	 */
	class cusAdapter extends MyBaseAdapter {
		public cusAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);

		}

	}

	/**
	 * lastClickTime and lastClickPosition hold the previous row tap for double-tap detection.
	 */
	private long lastClickTime;
	private int lastClickPosition;


	/**
	 * A second tap on the same row within 1000 ms opens its follow text full screen. E.g. row 2
	 * tapped at 0 ms and 600 ms opens it; a row 3 tap at 800 ms only records row 3.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		long currentTime = System.currentTimeMillis();
		// 同一条目一秒内点击两次时全屏显示内容
		if ((Math.abs(lastClickTime - currentTime) < 1000)
				&& lastClickPosition == position) {
			// Resetting both makes the next tap count as a first tap, so a third quick tap does
			// not reopen the dialog.
			lastClickPosition = 100000;
			lastClickTime = 0;
			TextView tv = (TextView) itemView.findViewById(R.id.follow_man_tv);
			String content = tv.getText().toString();
			initPopWindow(content);
		} else {
			lastClickPosition = position;
			lastClickTime = currentTime;
		}
	}

}
