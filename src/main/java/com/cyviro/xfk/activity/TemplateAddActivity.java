/*
 * Screen for adding or editing one follow-up template text. onCreate reads the isAdd flag and an
 * optional serialized entity from the launching intent, then fills the text box and titles.
 * doformSubmit sends the trimmed text, the template id and the user token to the add-or-update
 * endpoint. The isSubmiting flag and the submit button background block repeated sends until a
 * callback arrives. Success returns result code 400 with an intent describing the change, while
 * warnings and errors clear the flag and restore the button.
 */
package com.cyviro.xfk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyviro.xfk.R;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.entity.TemplateEntity;
import com.cyviro.xfk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加或编辑跟进模板
 */
public class TemplateAddActivity extends BaseQueryActivity {
	
	private boolean isAdd = false;
	private TemplateEntity templateEntity = new TemplateEntity();
	private boolean isSubmiting = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.template_add);
		
		// The launching intent must carry extras, or getExtras() returns null here; an absent
		// isAdd key reads as false, which gives the edit-mode titles.
		isAdd = getIntent().getExtras().getBoolean("isAdd");

		if(getIntent().hasExtra("entity")){
			templateEntity = (TemplateEntity) getIntent().getExtras().getSerializable("entity");

			this.aq.id(R.id.customerFollow_tv).text(templateEntity.followTemplate);
			// Places the cursor after the prefilled text; for example, a 12-character template
			// puts it at index 12.
			aq.id(R.id.customerFollow_tv).getEditText().setSelection(templateEntity.followTemplate.length());
		}
		initView();
	}
	
	private void initView(){
		String topbarTitle = isAdd ? "添加模板" : "编辑模板";
		String btnTitle = isAdd ? "添加" : "保存";
		this.aq.id(R.id.topbar_title).text(topbarTitle);
		this.aq.id(R.id.btn_submit).text(btnTitle);
	}

	public void doformSubmit(View v) {

		String followTemplate = this.aq.id(R.id.customerFollow_tv).getText().toString().trim();

		// Text that is unchanged after trimming closes the screen without any request.
		if(followTemplate.equals(templateEntity.followTemplate)){
			finish();
		}else{
			if (StringUtil.empty(followTemplate)) {
				GlobalApplication.showToast("模板内容不能为空");
				return;
			}
			if(isSubmiting){
				return;
			}
			
			// Set before the request, so taps arriving while it is pending stop at the check
			// above; the warning and error callbacks reset it.
			isSubmiting = true;
			this.aq.id(R.id.btn_submit).background(R.drawable.btn_submit_normal);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", GlobalApplication.CURRENT_USER.agentToken);
			if(templateEntity != null){
				params.put("followTemplateId", templateEntity.followTemplateId);
			}else{
				params.put("followTemplateId", "");
			}
			params.put("followTemplate", followTemplate);

			ajax(Define.URL_TEMPLATE_ADD_OR_UPDATE, params, true);
		}
	}

	@Override
	protected void callbackSuccess(String url, String newId) {
		if (url.startsWith(Define.URL_TEMPLATE_ADD_OR_UPDATE)) {

			Intent intent = new Intent();
			
			if(isAdd){
				GlobalApplication.showToast("操作成功");
				intent.putExtra("isAdd", true);
			}else{
				GlobalApplication.showToast("操作成功");
				// Edit results carry the entity holding the submitted text, plus the server's
				// returned string as newId; add results carry only the flag.
				templateEntity.followTemplate = this.aq.id(R.id.customerFollow_tv).getText().toString().trim();
				intent.putExtra("entity", templateEntity);
				intent.putExtra("newId", newId);
				intent.putExtra("isAdd", false);
			}
			setResult(400, intent);
			finish();
		}
	}

	@Override
	protected void callbackTipWarn(String url, String title, String content,
			String extend) {
		GlobalApplication.showToast(content);
		isSubmiting = false;
		this.aq.id(R.id.btn_submit).background(R.drawable.btn_submit);
	}

	@Override
	protected void callbackError(String url, String title, String content) {
		super.callbackError(url, title, content);
		isSubmiting = false;
		this.aq.id(R.id.btn_submit).background(R.drawable.btn_submit);
	}
}
