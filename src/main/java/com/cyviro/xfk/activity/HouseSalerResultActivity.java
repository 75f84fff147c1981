package com.cyviro.xfk.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyviro.xfk.R;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.entity.HouseSaleserFollowEntity;
import com.cyviro.xfk.entity.TemplateEntity;
import com.cyviro.xfk.popupwindow.ChooseRemindTimePopWin;
import com.cyviro.xfk.popupwindow.PhoneCallPopwidow;
import com.cyviro.xfk.util.CalendarUtil;
import com.cyviro.xfk.util.JSONHelper;
import com.cyviro.xfk.util.StringUtil;
import com.cyviro.xs.view.base.ContainsEmojiEditText;
import com.cyviro.xs.view.base.ResizeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation processor generates HouseSalerResultActivityPermissionsDispatcher, so calls to
 * callPhone go through callPhoneWithPermissionCheck rather than being made directly.
 */
@RuntimePermissions
public class HouseSalerResultActivity extends BaseQueryActivity {
	private ContainsEmojiEditText editText;
	HouseSaleserFollowEntity entity = null;

	private RadioGroup followType, followResult, followlevel;
	String followTypeNum;
	String followConclusion = "1";
	String roletype;
	String houseId;
	String applyId;
	String customerFollow;
	String sign = "";
	private String level;
	private Intent thisIntent;
	private RelativeLayout label_layout;
	private LinearLayout time_layout;
	private boolean isLeader = false;
	private boolean isSubmit = false;
	private int type = 0;
	private LinearLayout saler_man_tv_title_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_follow_result);
		label_layout = (RelativeLayout) findViewById(R.id.label_layout);
		time_layout = (LinearLayout) findViewById(R.id.time_layout);
		saler_man_tv_title_layout = (LinearLayout) findViewById(R.id.saler_man_tv_title_layout);
		thisIntent = getIntent();
		// The extras followTypeNum, roletype and houseId are required. getExtras() and the later
		// roletype.equals calls assume they are present.
		followTypeNum = thisIntent.getExtras().getString("followTypeNum");
		roletype = thisIntent.getExtras().getString("roletype");
		houseId = thisIntent.getExtras().getString("houseId");
		// The presence of listPosition marks the living, overseas and other-place entry. It hides
		// the label, time and reminder rows, and doReultSubmit switches to the update-follow-up
		// path.
		if(thisIntent.hasExtra("listPosition")){
			listPosition = thisIntent.getExtras().getInt("listPosition");
			label_layout.setVisibility(View.GONE);
			time_layout.setVisibility(View.GONE);
			aq.id(R.id.remind_time_ly).gone();
		}
		// Only the presence of isLeader matters; its value is never read.
		if(thisIntent.hasExtra("isLeader")){
			isLeader = true;
		}
		if(thisIntent.hasExtra("type")){
			type = thisIntent.getIntExtra("type", 0);
		}
		loadData();
	}

	private void loadData() {
		if (roletype.equals("HouseSale")) {
			ajax(Define.URL_HOUSE_SALER_DETAIL_v2
					+ "?token=" + GlobalApplication.CURRENT_USER.agentToken
					+ "&applyId=" + houseId, null, true); // 租售帮
		} else {
			// Any other listPosition, including the default 0 when the extra is absent, falls
			// through to the project detail request.
			if(listPosition==2||listPosition==3||listPosition==4){
				if(listPosition==2){
					ajax(Define.URL_PROJECT_Living_Detail
							+ "?token=" + GlobalApplication.CURRENT_USER.agentToken
							+ "&applyId=" + houseId, null, true); // 居住意向
				}
				if(listPosition==3){
					ajax(Define.URL_PROJECT_Over_Sea_Detail
							+ "?token=" + GlobalApplication.CURRENT_USER.agentToken
							+ "&applyId=" + houseId, null, true); // 海外
				}
				if(listPosition==4){
					ajax(Define.URL_PROJECT_OTHER_PLACE_Detail
							+ "?token=" + GlobalApplication.CURRENT_USER.agentToken
							+ "&applyId=" + houseId, null, true); // 异地
				}
				
			}else{
				if(isLeader){
					ajax(Define.URL_LEADER_PROJECT_SALER_DETAIL
							+ "?token=" + GlobalApplication.CURRENT_USER.agentToken
							+ "&applyId=" + houseId, null, true);
				}else{
					ajax(Define.URL_PROJECT_SALER_DETAIL
							+ "?token=" + GlobalApplication.CURRENT_USER.agentToken
							+ "&applyId=" + houseId, null, true); // 项目
				}
			}
			
		}
	}

	private Button remindToggleBtn;
	private boolean isRemind = false;
	private int listPosition = 0;

	private void setRemindTimeLayout() {
		if (isRemind) {
			remindToggleBtn.setBackgroundResource(R.drawable.togglebutton_on);
			aq.id(R.id.remind_time_ly).visible();
		} else {
			remindToggleBtn
					.setBackgroundResource(R.drawable.togglebutton_off);
			aq.id(R.id.remind_time_ly).gone();
		}
	}

	/**
	 * Runs after each detail response, with entity already replaced by the fresh parse. Because of
	 * that, the tag merge below never stacks labels across reloads.
	 */
	private void initView() {
		applyId = entity.applyId;
		remindToggleBtn = (Button) findViewById(R.id.remind_toggle_btn);
		editText = (ContainsEmojiEditText) findViewById(R.id.customerFollow_tv);
		// The 200-character cap matches the "/200" counter. The filter also applies to setText, so
		// an appended template can be cut off.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				200) });
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				aq.id(R.id.count_tv).text(s.length() + "/200");
			}
		});
		followType = (RadioGroup) findViewById(R.id.followType);
		followResult = (RadioGroup) findViewById(R.id.followResult);
		followlevel = (RadioGroup) findViewById(R.id.follow_level);
		aq.id(R.id.topbar_tools).gone();
		setTitleAndBackButton("跟进详情", true);
		aq.id(R.id.cus_area_tv).text(entity.projectName);
		if (!roletype.equals("HouseSale")) {
			aq.id(R.id.follow_type_ll).gone();
			aq.id(R.id.line_view1).gone();
		}
		if(StringUtil.notEmpty(entity.remindTime)){
			remindDate = CalendarUtil.str2Date(entity.remindTime);
		}
		// Seeded from the server before the first setRemindTimeLayout call, so the toggle and row
		// start in the saved state.
		isRemind = entity.isRemindTime;
		remindToggleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isRemind = !isRemind;
				setRemindTimeLayout();
			}
		});
		setRemindTimeLayout();
		// Display format only, with a weekday and an AM/PM marker. Submission uses the 24-hour
		// "yyyy-MM-dd HH:mm" format instead.
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-ddEE aahh:mm");

		aq.id(R.id.remind_time_tv).text(sdf3.format(remindDate));
		aq.id(R.id.cus_name_tv).text(entity.customerName);
		aq.id(R.id.cus_phone_tv).text(entity.customerTel);
		aq.id(R.id.saler_man_tv).text(entity.salesName);
		aq.id(R.id.status_tv).text(entity.customerPrjStatusName);
		aq.id(R.id.cus_from_name_tv).text(
				entity.agentName + " " + entity.agentTel);
		// The tag carries the phone number that createPopWindow reads, since doCallTwo passes only
		// the view.
		aq.id(R.id.cus_from_name_tv).getView().setTag(entity.agentTel);
		aq.id(R.id.cus_from_group_tv).text(entity.sellerName);
		
		// 客户标签拼接
		if(StringUtil.notEmpty(entity.customerTags)){
			if(StringUtil.notEmpty(entity.regionalCascadeLabel)){
				entity.customerTags = entity.customerTags + "@" + entity.regionalCascadeLabel;
			}
		}else{
			if(StringUtil.notEmpty(entity.regionalCascadeLabel)){
				entity.customerTags = entity.regionalCascadeLabel;
			}
		}
		
		if(StringUtil.notEmpty(entity.customerTags)){
			String labelsText = entity.customerTags.replaceAll("@", "、");
			aq.id(R.id.label_tips).gone();
			aq.id(R.id.labels_tv).text(labelsText);
			aq.id(R.id.labels_tv).visible();
		}else{
			aq.id(R.id.label_tips).visible();
			aq.id(R.id.labels_tv).gone();
		}

		// Registered before the initial check below, so that check already sets followConclusion
		// ("1" continue, "0" over).
		followResult
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						case R.id.follow_result_continue:
							followConclusion = "1";
							break;

						case R.id.follow_result_over:
							followConclusion = "0";
							break;
						}

					}

				});
		// A status containing "终止" forces the over result and removes the continue option; a
		// missing status counts as open.
		if (entity.customerPrjStatusName != null && entity.customerPrjStatusName.contains("终止")) {
			followResult.check(R.id.follow_result_over);
			aq.id(R.id.follow_result_continue).gone();
		} else {
			followResult.check(R.id.follow_result_continue);
		}
		aq.id(R.id.submit_btn).background(R.color.orange);
		aq.id(R.id.submit_btn).clicked(this, "doReultSubmit");
		aq.id(R.id.saler_date_tv).text(entity.createTimeStr);
		followType = (RadioGroup) aq.id(R.id.followType).getView();
		followResult = (RadioGroup) aq.id(R.id.followResult).getView();
		followlevel = (RadioGroup) aq.id(R.id.follow_level).getView();
		// A followTypeNum other than "1" or "2" leaves the group unchecked and sends the value as
		// passed in.
		followType
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						case R.id.follow_type_phone:
							followTypeNum = "1";
							break;
						case R.id.follow_type_home:
							followTypeNum = "2";
							break;
						}

					}

				});

		if (followTypeNum.equals("1")) {
			followType.check(R.id.follow_type_phone);
		}
		if (followTypeNum.equals("2")) {
			followType.check(R.id.follow_type_home);
		}
		ResizeLayout.setEditText(aq.id(R.id.customerFollow_tv).getEditText());

		followlevel
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.level_urgency:
							level = "a";
							break;
						case R.id.level_important:
							level = "b";
							break;
						case R.id.level_normal:
							level = "c";
							break;
						}
					}

				});
		TextView level_tv = (TextView) findViewById(R.id.level_tv);
		// A level other than a, b or c leaves level null, and it is sent that way.
		if (entity.level.equals("a")) {
			level_tv.setText("A");
			level_tv.setBackgroundColor(getResources().getColor(R.color.red));
			followlevel.check(R.id.level_urgency);
			level = "a";
		} else if (entity.level.equals("b")) {
			level_tv.setText("B");
			level_tv.setBackgroundColor(getResources().getColor(
					R.color.text_yellow));
			followlevel.check(R.id.level_important);
			level = "b";
		} else if (entity.level.equals("c")) {
			level_tv.setText("C");
			level_tv.setBackgroundColor(getResources().getColor(R.color.green));
			followlevel.check(R.id.level_normal);
			level = "c";
		}

	}

	private Date remindDate = new Date();

	/**
	 * The picked date replaces remindDate, which doReultSubmit sends. The background is dimmed to
	 * 0.7 while the window is open and restored on dismiss.
	 */
	public void chooseRemindTime(View v) {
		// 显示窗口
		ChooseRemindTimePopWin menuWindow = new ChooseRemindTimePopWin(
				HouseSalerResultActivity.this, remindDate,
				new ChooseRemindTimePopWin.ChooseRemindTimeCallback() {
					@Override
					public void enter(Date date, String str) {
						remindDate = date;
						aq.id(R.id.remind_time_tv).text(str);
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

	/**
	 * 修改客户标签
	 * @param view
	 */
	public void selectLabels(View view){
		if(entity == null) return;
		Intent intent = new Intent(this,SelectCustomerLabelsActivity.class);
		intent.putExtra("applyId", entity.applyId);
		intent.putExtra("customerId", entity.customerId);
		// Request code 10; a RESULT_OK return reloads the details and marks this screen's result
		// as 230.
		startActivityForResult(intent, 10);
	}
	PhoneCallPopwidow menuWindow;

	public void doCallTwo(View v) {
		if(entity == null) return;
		createPopWindow(v, "联系推荐人：", entity.agentName);
	}

	private void createPopWindow(View v, String label, String name) {
		try {
			// A view without a tag throws on toString. The catch below then swallows it, so no
			// window appears.
			if(StringUtil.empty(v.getTag().toString())){
				return;
			}
			final String phone = v.getTag().toString();
			menuWindow = new PhoneCallPopwidow(HouseSalerResultActivity.this,
					new PhoneCallPopwidow.PhoneCallBack() {
						@Override
						public void call() {
							HouseSalerResultActivityPermissionsDispatcher
									.callPhoneWithPermissionCheck(
											HouseSalerResultActivity.this, phone);
						}

					});
			menuWindow.setUserName(label, name);
			menuWindow.setUserphone(phone);
			menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void createHouseResultPopWindow(View v) {
		if(entity == null) return;
		if(StringUtil.empty(entity.customerTel)){
			return;
		}
		menuWindow = new PhoneCallPopwidow(HouseSalerResultActivity.this,
				new PhoneCallPopwidow.PhoneCallBack() {
					@Override
					public void call() {
						HouseSalerResultActivityPermissionsDispatcher
								.callPhoneWithPermissionCheck(
										HouseSalerResultActivity.this,
										entity.customerTel);
					}

				});
		menuWindow.setUserName("联系客户：", entity.customerName);
		menuWindow.setUserphone(entity.customerTel);
		menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Forwarding is what lets the dispatcher run callPhone once CALL_PHONE is granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// NOTE: delegate the permission handling to generated method
		HouseSalerResultActivityPermissionsDispatcher.onRequestPermissionsResult(this,
				requestCode, grantResults);
	}

	@NeedsPermission(Manifest.permission.CALL_PHONE)
	public void callPhone(String phone) {
		try {
			// ACTION_CALL dials without user confirmation, so it needs CALL_PHONE.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phone));
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void SendMessage(View v) {
		if(entity == null) return;
		Uri smsToUri = Uri.parse("smsto:" + entity.customerTel);
		Intent mIntent = new Intent(android.content.Intent.ACTION_VIEW,
				smsToUri);
		mIntent.putExtra("sms_body", "");
		startActivity(mIntent);
	}

	public void doCall(String phoneNum) {
		try {
			Uri uri = Uri.parse("tel:" + phoneNum);
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * isSubmit blocks repeat taps while a request is pending. It is set only after the note passes
	 * validation, so an empty note does not lock the button. It is cleared on the warning and
	 * cancel paths, which also restore the button, and when a reply cannot be read.
	 */
	public void doReultSubmit(View view) {
		if(thisIntent.hasExtra("listPosition")){  // 居住意向 海外 异地  跳转过来的请求跟进的接口			
			customerFollow = aq.id(R.id.customerFollow_tv).getText().toString()
					.trim();
			if (StringUtil.empty(customerFollow)) {
				GlobalApplication.showToast("跟进备注不能为空");
				return;
			}
			
			if(isSubmit){
				return;
			}
			
			isSubmit = true;
			aq.id(R.id.submit_btn).background(R.drawable.btn_submit_normal);
			Map<String, Object> map = new HashMap<>();
			map.put("token", GlobalApplication.CURRENT_USER.agentToken);
			map.put("applyId", applyId);
			map.put("customerFollow", customerFollow);
			map.put("followConclusion", followConclusion);
			map.put("level", level);			
			// Any listPosition other than 2, 3 or 4 sends no roleName.
			if(listPosition ==2){
				map.put("roleName", "ljzy");
			}else if(listPosition ==3){				
				map.put("roleName", "hwzy");
			}else if(listPosition ==4){				
				map.put("roleName", "ydzy");
			}
			
			map.put("taskChannel", "");
			ajax(Define.URL_UPDATE_FOLLOW_UP ,
					map, true);
			
		}else{  // 租售帮、项目的请求跟进的接口
			customerFollow = aq.id(R.id.customerFollow_tv).getText().toString()
					.trim();
			if (StringUtil.empty(customerFollow)) {
				GlobalApplication.showToast("跟进备注不能为空");
				return;
			}
			
			if(isSubmit){
				return;
			}
			
			isSubmit = true;
			aq.id(R.id.submit_btn).background(R.drawable.btn_submit_normal);
			Map<String, Object> map = new HashMap<>();
			map.put("token", GlobalApplication.CURRENT_USER.agentToken);
			map.put("applyId", applyId);
			map.put("level", level);
			map.put("followConclusion", followConclusion);
			map.put("customerFollow", customerFollow);
			map.put("propertyDeveloperRecordStatus",
					entity.propertyDeveloperRecordStatus);
			map.put("ver", Define.getVerName(this));
			map.put("sign", sign);
			// remindTime is always sent, even when isRemindTime is 0.
			map.put("isRemindTime", isRemind?1:0);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String dateStr = sdf.format(remindDate);
			map.put("remindTime", dateStr);
			
			if (roletype.equals("HouseSale")) { // 房源跟进
				map.put("followType", followTypeNum);
				ajax(Define.URL_HOUSE_SALER_FORM_v2 ,
						map, true);
			} else {
				if(isLeader){ //领导
					map.put("roleName", "teamLeader");
				}
				ajax(Define.URL_PROJECT_SALER_FORM_v2,
						map, true);
			}
		}
		
	}

	@Override
	protected void callbackSuccess(String url, String content) {
		try {
			// The detail requests are GET URLs with a query string appended, so matching is by
			// prefix.
			if (url.startsWith(Define.URL_HOUSE_SALER_FORM_v2)
					|| url.startsWith(Define.URL_PROJECT_SALER_FORM_v2)
					|| url.startsWith(Define.URL_UPDATE_FOLLOW_UP)) {
				JSONObject jsonObject = new JSONObject(content);
				// When isChooseAll is absent, it counts as 1 and the submit finishes at once. Any
				// other value first routes through label selection (request 110).
				int isChooseAll = 1;
				if(jsonObject.has("isChooseAll")){
					isChooseAll = jsonObject.getInt("isChooseAll");
				}
				if(isChooseAll==1){
					GlobalApplication.showToast("操作成功");
					// 230 is the result this screen reports to its caller whenever follow-up data
					// changed.
					setResult(230);
					finish();
				}else{
					Intent intent = new Intent(this, LeadToSelectCustomerLabelsActivity.class);
					intent.putExtra("applyId", entity.applyId);
					intent.putExtra("customerId", entity.customerId);
					intent.putExtra("type", type);
					startActivityForResult(intent, 110);
				}
				
			} else if (url.startsWith(Define.URL_HOUSE_SALER_DETAIL_v2)
					|| url.startsWith(Define.URL_LEADER_PROJECT_SALER_DETAIL)
					|| url.startsWith(Define.URL_PROJECT_SALER_DETAIL)
					|| url.startsWith(Define.URL_PROJECT_Living_Detail)
					|| url.startsWith(Define.URL_PROJECT_Over_Sea_Detail)
					|| url.startsWith(Define.URL_PROJECT_OTHER_PLACE_Detail)) {
				entity = JSONHelper.parseObject(content, HouseSaleserFollowEntity.class);
				initView();
			} else if (url.startsWith(Define.URL_SUBMIT_REMIND_TIME)) {
				GlobalApplication.showToast(getString(R.string.remind_text4));
				loadData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSubmit = false;
		}
	}

	public void chooseHouseTemplate(View v) {
		Intent intent = new Intent(this, TemplateActivity.class);
		if (roletype.equals("HouseSale")) { // 房源跟进
			intent.putExtra("roleType", "1");
		} else {
			intent.putExtra("roleType", "2");
		}

		startActivityForResult(intent, 300);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 10 is label editing, 110 is label selection after submit, and 300 is
		// shared by the template picker and the fee confirmation screen.
		switch (requestCode) {
		case 10:
			if(resultCode == RESULT_OK){
				loadData();
				setResult(230);
			}
			break;
		case 300:
			// Result 200 with an "entity" extra appends the chosen template on a new line after
			// any existing note.
			if (resultCode == 200 && data.hasExtra("entity")) {// 选择
				if (data.hasExtra("entity")) {
					TemplateEntity entity = (TemplateEntity) data.getExtras()
							.getSerializable("entity");
					EditText editText = (EditText) aq.id(R.id.customerFollow_tv)
							.getEditText();
					String getText = editText.getText().toString();
					if (StringUtil.notEmpty(getText)) {
						editText.setText(getText
								+ "\n"
								+ entity.followTemplate.trim());
					} else {
						editText.setText(entity.followTemplate.trim());
					}
					// Moves the cursor to the end of the merged text.
					editText.setSelection(editText.getText().length());

				}

			} else if (resultCode == 200) {// 不选择
				isSubmit = false;
				doReultSubmit(null);
			} else {
				// Any result other than 200 abandons the pending submit. It clears sign and
				// re-enables the button.
				isSubmit = false;
				sign = "";
				aq.id(R.id.submit_btn).background(R.drawable.btn_submit);
				aq.id(R.id.submit_btn).clicked(this, "doReultSubmit");
			}
			break;

		case 110:// 客户标签选择返回
			setResult(230);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callbackTipWarn(String url, String content, String msg,
			String signStr) {
		if (url.startsWith(Define.URL_SUBMIT_REMIND_TIME)) {
			GlobalApplication.showToast(msg);
		}else {
			// pay is true only when msg parses as a JSON object holding "pay". get throws when the
			// key is missing, and text that is not JSON also ends here with false.
			boolean pay = false;
			try {
				JSONObject jsonObject = new JSONObject(msg);
				jsonObject.get("pay");
				pay = true;
			} catch (JSONException e) {
				e.printStackTrace();
				pay = false;
			}
			if (pay) {
				Intent intent = new Intent(this,
						SalerFeebbackComfirmActivity.class);
				Bundle extras = new Bundle();
				extras.putString("content", msg);
				extras.putString("title", content);
				extras.putString("extend", signStr);
				extras.putSerializable("entity", entity);
				intent.putExtras(extras);
				startActivityForResult(intent, 300);
				// isSubmit stays true while the confirmation screen is open. The stored sign is
				// sent with the next submit.
				sign = content;
			} else {
				GlobalApplication.showToast(msg);
				isSubmit = false;
				sign = "";
				aq.id(R.id.submit_btn).background(R.drawable.btn_submit);
				aq.id(R.id.submit_btn).clicked(this, "doReultSubmit");
			}
		}


	}
}
