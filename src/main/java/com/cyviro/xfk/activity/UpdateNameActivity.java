/*
 * Lets the current user change either the nickname (type 0) or the real name (any other type, as
 * sent 1) of the globally held agent. initView labels the screen and prefills the edit box from
 * GlobalApplication.CURRENT_USER. A submit tap runs doUpdateName, which rejects empty input,
 * closes on an unchanged value and otherwise posts the uid, the token and one name field. On
 * success the new name goes into CURRENT_USER and is persisted through sharePreferenceUtil, and
 * the screen finishes with result code 1.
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

public class UpdateNameActivity extends BaseQueryActivity implements View.OnClickListener{
	private Button submitBtn;
	private EditText editName; //新的昵称，或姓名。
	private String newName;	
	private int type; //0-修改昵称。1-修改姓名
	private String info="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_name);
		// An absent type extra defaults to 0, the nickname mode.
		type=this.getIntent().getIntExtra("type", 0);
		initView();
	}
	
	private void initView(){
		submitBtn = findViewById(R.id.submit_button);
		submitBtn.setOnClickListener(this);
		editName=findViewById(R.id.edit_name);
		if(type==0){
			info="昵称";
			this.aq.id(R.id.topbar_title).text("修改昵称");
			String name=GlobalApplication.CURRENT_USER.agentName;
			editName.setText(name);
			// The stored name must be non-null here, since its length places the cursor after its
			// last character.
			editName.setSelection(name.length());
		}else{
			info="姓名";
			this.aq.id(R.id.topbar_title).text("修改姓名");
			String name=GlobalApplication.CURRENT_USER.agentRealName;
			editName.setText(name);
			editName.setSelection(name.length());
		}
		this.aq.id(R.id.TopbarTitle).text("修改"+info);
		this.aq.id(R.id.text).text(info);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.submit_button:
			doUpdateName();
			break;
		default:break;
		}
		
	}

	private void doUpdateName() {
		// Kept in a field because callbackSuccess writes it back after the request; the text is
		// not trimmed, so added spaces count as a change.
		newName=editName.getText().toString();
		if(!StringUtil.notEmpty(newName)){
			GlobalApplication.showToast(info+"不能为空");
			return;
		}else if((type==0&&newName.equals(GlobalApplication.CURRENT_USER.agentName))||
				(type==1&&newName.equals(GlobalApplication.CURRENT_USER.agentRealName))){
			finish();
			return;
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		//参数设置
		params.put("agentUid", GlobalApplication.CURRENT_USER.agentUid);
		params.put("agentToken", GlobalApplication.CURRENT_USER.agentToken);
		if(type==0){
			params.put("agentName", newName);
		}else{
			params.put("agentRealName", newName);
		}
		ajax(Define.URL_AGENT_UPDATE_INFO, params, true);
	}

	@Override
	protected void callbackSuccess(String url, String data) {
		GlobalApplication.showToast(info+"修改成功");
		if(type==0){
			GlobalApplication.CURRENT_USER.agentName=newName;
		}else{
			GlobalApplication.CURRENT_USER.agentRealName=newName;
		}
		GlobalApplication.sharePreferenceUtil.setAgent(GlobalApplication.CURRENT_USER);
		
		setResult(1);
		finish();
	}

}
