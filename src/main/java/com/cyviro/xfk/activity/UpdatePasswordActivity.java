/*
 * Changes the login password of the current agent. A submit tap runs doUpdatePassword, which
 * requires both fields to be non-empty and posts them with the uid, token and phone number from
 * GlobalApplication.CURRENT_USER. callbackSuccess stores the new password, and the token returned
 * in the response body, on CURRENT_USER and persists the agent before closing.
 */
package com.cyviro.xfk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyviro.xfk.R;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdatePasswordActivity extends BaseQueryActivity implements View.OnClickListener{
	private Button submitBtn;
	private EditText editOldPassword;
	private EditText editNewPassword;
	/**
	 * Both passwords are held in fields so callbackSuccess can read the new one after the
	 * asynchronous request.
	 */
	private String oldPassword;
	private String newPassword;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password);
		initView();
	}
	
	private void initView(){
		this.aq.id(R.id.topbar_title).text("修改密码");
		submitBtn=findViewById(R.id.submit_button);
		submitBtn.setOnClickListener(this);
		
		editOldPassword=findViewById(R.id.edit_old_password);
		editNewPassword=findViewById(R.id.edit_new_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.submit_button:
			doUpdatePassword();
			break;
		default:break;
		}
		
	}

	private void doUpdatePassword() {
		oldPassword=editOldPassword.getText().toString();
		newPassword=editNewPassword.getText().toString();
		// Only emptiness is checked; the old field is tested first, so with both fields empty the
		// old-password prompt shows.
		if(StringUtil.empty(oldPassword)){
			GlobalApplication.showToast("请输入旧密码");
			return;
		}else if(StringUtil.empty(newPassword)){
			GlobalApplication.showToast("新密码不能为空");
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		//参数设置
		params.put("agentUid", GlobalApplication.CURRENT_USER.agentUid);
		params.put("agentToken", GlobalApplication.CURRENT_USER.agentToken);
		params.put("agentTel", GlobalApplication.CURRENT_USER.agentTel);
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		ajax(Define.URL_AGENT_UPDATE_LOGIN_PASSWORD, params, true);
	}

	@Override
	protected void callbackSuccess(String url, String data) {
		GlobalApplication.showToast("密码修改成功");
		GlobalApplication.CURRENT_USER.agentLoginPassword=newPassword;
		// 服务端返回新的登录令牌
		GlobalApplication.CURRENT_USER.agentToken=data;
		// Saving after both fields change keeps the stored agent matching CURRENT_USER, including
		// the replaced token.
		GlobalApplication.sharePreferenceUtil.setAgent(GlobalApplication.CURRENT_USER);
		finish();
	}
	
	
}
