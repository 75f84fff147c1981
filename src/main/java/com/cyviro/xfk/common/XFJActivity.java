/*
 * Base activity that sends JSON requests through AQuery and routes each reply to overridable
 * callbacks. ajax builds an AjaxCallback with a 30-second timeout and an optional progress dialog.
 * responseDataCallback sorts the reply first by HTTP status, then by the envelope's result code,
 * into callbackError, callbackSuccess, callbackTipWarn or callbackNeedLogin. The outcome of the
 * last request is kept in the shared GlobalApplication.NETWORK_STATUS flag, and the static aty
 * field points at the most recently created instance. onCreate must run before ajax or the dialog
 * helpers, because it creates aq and progress. The lifecycle hooks pass resume and pause on to the
 * analytics and push SDKs.
 */
package com.cyviro.xfk.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cyviro.xfk.activity.AgentLoginActivity;
import com.cyviro.xfk.activity.R;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.util.JSONHelper;
import com.cyviro.xfk.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

public class XFJActivity extends Activity implements View.OnClickListener{


	/**
	 * Static, so each onCreate overwrites it with the newest activity.
	 */
	public static Activity aty;

	public String TAG = "XFJActivity";

	protected	 ProgressDialog progress;
	/**
	 * Static and shared by every instance; changing it alters the dialog text for all later ajax
	 * calls that show the dialog.
	 */
	public  static String loadMessage = "正在读取数据...";
	protected String loadData[] = { "正在读取数据..." };
	protected String noData[] = { "暂无数据" };
	protected  AQuery aq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty = this;
		aq = new AQuery(aty);
		buildProgressDialog();
		initListViewAdapter();
		setTitleAndBackButton("",true);


	}

	public void setTitleAndBackButton(String title,boolean showBack){
		aq.id(R.id.topbar_title).text(title);
		if(showBack){
			aq.id(R.id.topbar_goback_btn).visible();
		}else{
			aq.id(R.id.topbar_goback_btn).gone();
		}
	}
	/**
	 * 接口网络访问
	 */
	public void ajax(String url,Map<String, Object> params,boolean progressDialogFlag){
		// METHOD_DETECT lets AQuery choose the HTTP method from whether params are given.
		ajax(url, params, progressDialogFlag, AQuery.METHOD_DETECT);
	}
	protected void ajax(String url,Map<String, Object> params,boolean progressDialogFlag,int type){
		Log.i(TAG, url);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				
				responseDataCallback(url, json, status);
			}
		};

		cb.params(params);
		// setTimeout is static, so the 30000 ms (30 s) limit applies to every AjaxCallback request
		// in the app, not only this one.
		AjaxCallback.setTimeout(30000);
		cb.url(url).type(JSONObject.class).method(type);
		if (progressDialogFlag) {
			progress.setMessage(loadMessage);
			// AQuery shows the dialog for the life of the request and dismisses it when the reply
			// arrives.
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}

	/**
	 * 统一返回结果判断
	 * @param url
	 * @param json
	 * @param status
	 */
	protected void responseDataCallback(String url, JSONObject json, AjaxStatus status) {
		// Only three outcomes are handled separately (network failure, HTTP 200 and HTTP 500); any
		// other code gets the generic error toast.
		switch (status.getCode()) {
		case AjaxStatus.NETWORK_ERROR: {
			GlobalApplication.NETWORK_STATUS = -1;
			callbackNetworkError(url);
		}
			break;
		case HttpURLConnection.HTTP_OK: {
			GlobalApplication.NETWORK_STATUS = 1;
			// A 200 reply without a JSON body ends here with no callback and no toast.
			if (json == null)
				break;
			try {
				MobileJsonResult result = JSONHelper.parseObject(json,MobileJsonResult.class);
				// A missing StatusCode field parses as the int default 0, so a reply such as
				// {"statusCode":1,"resultCode":1,"extend":"x"} takes the lower-case branch and
				// reaches callbackSuccess with "x".
				if (result.StatusCode != 0) {
					Log.v(TAG, result.ResultCode+ ":"+ result.Extend+" : "+ result.Title+" : "+ result.Content);
					// Result codes outside 0 to 3, NOT_AUTH included, match no case and trigger no
					// callback.
					switch (result.ResultCode) {
					// 错误信息提示
					case ResultCode.FAIL:
						callbackError(url, result.Title, result.Content);
						break;
					// 解析成功~
					case ResultCode.SUCCESS:
						callbackSuccess(url, result.Extend);
						break;
					// 其他提示
					case ResultCode.TIP_WARN:
						callbackTipWarn(url, result.Title, result.Content, result.Extend);
						break;
					// 未登录
					case ResultCode.NEED_LOGIN:
						callbackNeedLogin();
						break;
					}
				} else {
					MobileJsonResultLower lowerResult = JSONHelper.parseObject(json,MobileJsonResultLower.class);
					Log.v(TAG, lowerResult.resultCode+ ":"+ lowerResult.extend+" : "+ lowerResult.title+" : "+ lowerResult.content);
					switch (lowerResult.resultCode) {
					// 错误信息提示
					case ResultCode.FAIL:
						callbackError(url, lowerResult.title, lowerResult.content);
						break;
					// 解析成功~
					case ResultCode.SUCCESS:
						callbackSuccess(url, lowerResult.extend);
						break;
					// 其他提示
					case ResultCode.TIP_WARN:
						callbackTipWarn(url, lowerResult.title, lowerResult.content, lowerResult.extend);
						break;
					// 未登录
					case ResultCode.NEED_LOGIN:
						callbackNeedLogin();
						break;
					}
				}
			} catch (Exception e) {
				// Parse errors and exceptions thrown by the callbacks are both caught here and
				// reported as a server error.
				e.printStackTrace();
				callbackServiceError(url);
			}
		}
			break;
		case HttpURLConnection.HTTP_INTERNAL_ERROR: {
			GlobalApplication.NETWORK_STATUS = 1;
			callbackServiceError(url);
		}
			break;
		// Any HTTP status means the server was reached, so the flag is set back to 1.
		default:{
			GlobalApplication.NETWORK_STATUS = 1;
			GlobalApplication.showToast(getString(R.string.call_tip_error_str));
		}
			break;
		}
	}

	protected void callbackNetworkError(String url) {
		ConnectivityManager manager;//网络管理对象
		manager = (ConnectivityManager) GlobalApplication.CONTEXT.getSystemService(CONNECTIVITY_SERVICE);
		// A usable active network means the request itself failed, so the timeout message is shown
		// instead of the connection message.
		if(manager != null && manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isAvailable() ){
			// 有可用网络，提示请求超时
			GlobalApplication.showToast(getResources().getString(R.string.gobal_tip_network_request_timed_out));
		}else{
			// networkErrorTips runs only when the flag reads 1 at this point, and the flag is then
			// set to 0.
			if (GlobalApplication.NETWORK_STATUS == 1) {
				GlobalApplication.networkErrorTips(this);
				GlobalApplication.NETWORK_STATUS = 0;
			} else {
				GlobalApplication.showToast(getResources().getString(R.string.gobal_tip_network_or_connection_error));
			}
		}
	}

	protected void callbackTipWarn(String url, String title, String content,String extend) {
		// The default ignores title and extend; subclasses override it to use them.
		GlobalApplication.showToast(content);
	}

	protected void callbackError(String url, String title, String content) {
		GlobalApplication.showToast(content);
	}

	protected void callbackServiceError(String url) {
		GlobalApplication.showToast(getResources().getString(R.string.gobal_tip_service_error));
	}

	protected void callbackSuccess(String url, String extenddata) {
		// The default only logs; subclasses override it to read the payload passed in extenddata.
		Log.i("callbackSuccess", "url="+url + "extenddata=" + extenddata);
	}

	protected void callbackNeedLogin() {

		Intent intent = new Intent(this,AgentLoginActivity.class);
		// The login screen's result comes back to onActivityResult with request code 1.
		startActivityForResult(intent, 1);
	}


	protected void onStart() {
		super.onStart();
		Log.i(TAG, "---------onStart ");

	}

	protected void onResume() {
		super.onResume();
		// Each MobclickAgent and JPushInterface resume call is paired with a pause call in
		// onPause.
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		Log.i(TAG, "---------onResume ");

	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
		Log.i(TAG, "---------onPause ");
	}

	protected void onStop() {
		super.onStop();
		Log.i(TAG, "---------onStop ");
	}

	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "---------onRestart ");
	}

	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog's window is not left attached to a
		// destroyed activity.
		progress.dismiss();
		super.onDestroy();

	}

	protected void buildProgressDialog() {
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		// The back key cancels the dialog, but touches outside it do not.
		progress.setCancelable(true);
		progress.setInverseBackgroundForced(false);
		progress.setCanceledOnTouchOutside(false);
	}

	public void showProgressDialog(String message) {
		// An already visible dialog is closed first, so the new message appears in a freshly shown
		// dialog.
		if (progress.isShowing()) {
			progress.dismiss();
		}
		progress.setMessage(message);
		progress.show();
	}

	public void dismissProgressDialog() {
		if (progress.isShowing()) {
			progress.dismiss();
		}
	}



	@Override
	public void onClick(View v) {
	}

	/**判断用户是否登录*/
	public boolean checkIfLogined(){
		// A user counts as logged in exactly when CURRENT_USER.agentTel passes
		// StringUtil.notEmpty.
		if(StringUtil.notEmpty(GlobalApplication.CURRENT_USER.agentTel))
			return true;
		else
			return false;
	}

	/**返回键*/
	public void goBack(View view) {
		this.finish();
	}

	public void initListViewAdapter(){
	}

}
