/*
 * Base activity for screens that talk to the server through AQuery and show a shared loading
 * dialog. onCreate creates the AQuery helper and builds the dialog, and ajax, the progress methods
 * and onDestroy all depend on that having run. ajax sends a request whose JSON reply comes back
 * through responseDataCallback. That method sorts the reply by HTTP status and result code into
 * protected hooks that subclasses override. GlobalApplication.NETWORK_STATUS is shared across
 * activities and decides how connection failures are announced.
 */
package com.cyviro.xfk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cyviro.xfk.R;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.common.Log;
import com.cyviro.xfk.common.MobileJsonResult;
import com.cyviro.xfk.common.MobileJsonResultLower;
import com.cyviro.xfk.common.ResultCode;
import com.cyviro.xfk.util.JSONHelper;
import com.cyviro.xfk.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseQueryActivity extends Activity {
    public static Activity aty;
    private static final String TAG = BaseQueryActivity.class.getSimpleName();
    protected AQuery aq;

    protected Dialog progress;
    private TextView messTextView;
    /**
     * A null or empty value makes getLoadMessage fall back to its built-in loading text.
     */
    private String loadMessage;
    protected String[] loadData = {"正在读取数据..."};
    protected String[] noData = {"暂无数据"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aq = new AQuery(this);
        this.buildProgressDialog();
    }

    @Override
    public Resources getResources() {
        // Every call resets the resources to a fresh default Configuration before returning them,
        // so device settings such as font scale are put back to their defaults each time resources
        // are fetched.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    public void setTitleAndBackButton(String title, boolean showBack) {
        aq.id(R.id.topbar_title).text(title);

        // A false showBack uses gone, so the back button also gives up its space in the top bar.
        if (showBack) {
            aq.id(R.id.topbar_goback_btn).visible();
        } else {
            aq.id(R.id.topbar_goback_btn).gone();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the call in onResume; the analytics agent needs both calls to bracket each
        // visit to the page.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void goBack(View view) {
        // A caller that started this activity for a result receives result code 410 in
        // onActivityResult, not RESULT_OK or RESULT_CANCELED.
        setResult(410);
        finish();
    }

    @Override
    public void onDestroy() {
        // The dialog built in onCreate is dismissed before teardown so its window does not outlive
        // the activity; this assumes onCreate ran and progress is not null.
        progress.dismiss();
        super.onDestroy();
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // bgAlpha is the window alpha from 0 (transparent) to 1 (opaque); for example 0.5 makes
        // the whole window half transparent and 1 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }


    protected void ajax(String url, Map<String, Object> param, boolean isShowLoading) {
        // Same as the four-argument form, with AQuery.METHOD_DETECT letting AQuery choose the HTTP
        // method for the request.
        this.ajax(url, param, isShowLoading, AQuery.METHOD_DETECT);
    }

    protected void ajax(final String url, final Map<String, Object> params, boolean isShowLoading, int method) {

        // Every reply, success or failure, is routed into responseDataCallback, and subclasses see
        // it only through the hooks that method calls.
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                responseDataCallback(url, object, status);
            }
        };
        cb.params(params);
        // The timeout is set on AjaxCallback as a whole, so 30 000 ms applies to every later
        // AQuery request, not only this one.
        AjaxCallback.setTimeout(30 * 1000);
        cb.url(url).type(JSONObject.class).method(method);

        if (isShowLoading) {
            // The text is set before the request starts so the dialog AQuery shows carries
            // getLoadMessage(); AQuery hides the dialog again when the request finishes.
            setMessage(getLoadMessage());
            aq.progress(this.progress)
                    .ajax(cb);
        } else {
            aq.ajax(cb);
        }
    }

    /**
     * Dispatches a finished request by HTTP status. A 200 reply with a body is first parsed in the
     * capitalised format. A non-zero StatusCode means that format applies; otherwise the same JSON
     * is parsed again in the lower-case format. Either way the result code picks one of four
     * hooks, and any other code calls nothing. For example, a 200 reply with StatusCode 1 and the
     * SUCCESS code reaches callbackSuccess with its Extend value.
     */
    protected void responseDataCallback(String url, JSONObject response, AjaxStatus status) {
        switch (status.getCode()) {
            case HttpURLConnection.HTTP_OK: {//OK-服务器响应正常
                GlobalApplication.NETWORK_STATUS = 1;
                // A 200 with no JSON body ends here silently, and no hook is called.
                if (response == null) return;
                try {
                    MobileJsonResult rs = JSONHelper.parseObject(response, MobileJsonResult.class);
                    if (rs.StatusCode != 0) {//新返回值格式
                        Log.v(TAG, rs.ResultCode + ":" + rs.Extend + " : " + rs.Title + " : " + rs.Content);
                        switch (rs.ResultCode) {
                            case ResultCode.FAIL://失败
                                callbackError(url, rs.Title, rs.Content);
                                break;
                            case ResultCode.SUCCESS://成功
                                callbackSuccess(url, rs.Extend);
                                break;
                            case ResultCode.TIP_WARN://警告
                                callbackTipWarn(url, rs.Title, rs.Content, rs.Extend);
                                break;
                            case ResultCode.NEED_LOGIN://需要跳到登录
                                callbackNeedLogin();
                                break;
                        }
                    } else {//老的返回值格式
                        MobileJsonResultLower rsl = JSONHelper.parseObject(response, MobileJsonResultLower.class);
                        Log.v(TAG, rsl.resultCode + ":" + rsl.extend + " : " + rsl.title + " : " + rsl.content);
                        switch (rsl.resultCode) {
                            case ResultCode.FAIL://失败
                                callbackError(url, rsl.title, rsl.content);
                                break;
                            case ResultCode.SUCCESS://成功
                                callbackSuccess(url, rsl.extend);
                                break;
                            case ResultCode.TIP_WARN://警告
                                callbackTipWarn(url, rsl.title, rsl.content, rsl.extend);
                                break;
                            case ResultCode.NEED_LOGIN://需要跳到登录
                                callbackNeedLogin();
                                break;
                        }
                    }
                } catch (Exception ex) {
                    // Any exception, from parsing or from a subclass hook, is reported to the user
                    // as a server error.
                    ex.printStackTrace();
                    callbackServiceError(url);
                }
            }
            break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR: {//异常-服务器异常,比如空指针
                // Any server answer, even an error, marks the network as reachable again, which
                // re-arms the fuller prompt in callbackNetworkError.
                GlobalApplication.NETWORK_STATUS = 1;
                callbackServiceError(url);
                Log.e(TAG, url);
            }
            break;
            // NETWORK_ERROR is AQuery's code for a request that got no HTTP response;
            // NETWORK_STATUS is left unchanged on this path.
            case AjaxStatus.NETWORK_ERROR: {//异常-手机断网了
                //验证下网络是否正常
                callbackNetworkError(url);
                Log.e(TAG, url);
            }
            break;
            default: {//其他异常
                // Any other status, such as 404, only toasts the raw code and calls no hook.
                GlobalApplication.NETWORK_STATUS = 1;
                GlobalApplication.showToast("错误代码：" + status.getCode());
                Log.e(TAG, url);
            }
            break;
        }
    }

    /**
     * 网络请求异常
     */
    protected void callbackNetworkError(String url) {
        // When an active network is available, the failure is treated as a timeout. Without a
        // network, the first failure after a server answer shows the networkErrorTips prompt and
        // sets NETWORK_STATUS to 0. Later failures only toast until a reply sets it back to 1. For
        // example, two offline failures in a row give the prompt first and then a toast.
        Log.d("请求失败url == ", url);
        ConnectivityManager connectivity = (ConnectivityManager) GlobalApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null && connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isAvailable()) {//有Internet联接，但是连不通
            GlobalApplication.showToast(this.getResources().getString(R.string.gobal_tip_network_request_timed_out));
        } else {
            if (GlobalApplication.NETWORK_STATUS == 1) {
                GlobalApplication.networkErrorTips(this);
                GlobalApplication.NETWORK_STATUS = 0;
            } else {
                GlobalApplication.showToast(this.getResources().getString(R.string.gobal_tip_network_or_connection_error));
            }
        }
    }

    /**
     * 仅仅作为警告的提示抛出
     */
    protected void callbackTipWarn(String url, String title, String content, String extend) {
        //服务器状态正常，但是不成功(未登录、授权过期等)，如有需要，继承类自行覆盖以处理业务逻辑
        GlobalApplication.showToast(content);
    }

    /**
     * 数据请求异常回调，获取未读信息的请求不提示
     */
    protected void callbackError(String url, String title, String content) {
        //服务器状态正常，但是不成功(未登录、授权过期等)，如有需要，继承类自行覆盖以处理业务逻辑
        if (!url.contains(Define.URL_GET_UN_READ_MESSAGE)) {
            // Failures of the unread-message request stay silent. The match is a substring test on
            // the full request URL.
            GlobalApplication.showToast(content);
        }
    }

    /**
     * 服务器出错
     */
    protected void callbackServiceError(String url) {
        GlobalApplication.showToast(this.getResources().getString(R.string.gobal_tip_service_error));
    }

    /**
     * 数据请求成功回调
     */
    protected void callbackSuccess(String url, String extend) {
        //服务器返回成功的结果，如有需要，继承类自行覆盖以处理业务逻辑
        Log.i(TAG, url);
    }

    /**
     * 跳转至登陆页面
     */
    protected void callbackNeedLogin() {
        // Opens the login screen with request code 1, so its result comes back to this activity's
        // onActivityResult.
        startActivityForResult(new Intent(this, AgentLoginActivity.class), 1);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////
    //请求加载动画
    protected void buildProgressDialog() {
        // Built once per activity; ajax, showProgressDialog and dismissProgressDialog all reuse
        // this one instance.
        progress = new Dialog(this, R.style.progress);
        View view = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
        progress.setContentView(view);
        // The back key can cancel the dialog, but taps outside it cannot.
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(false);
        messTextView = progress.findViewById(R.id.message);

        //---开始进度条的旋转动画---//
        ImageView spinnerImageView = progress.findViewById(R.id.spinnerImageView);
        // The spinner view's background must be an AnimationDrawable or this cast throws; the
        // animation is started once, here.
        AnimationDrawable spinner = (AnimationDrawable) spinnerImageView.getBackground();
        spinner.start();
    }

    public void showProgressDialog(String showText) {
        // An already visible dialog is closed and then shown again with the new text.
        if (progress.isShowing()) progress.dismiss();

        setMessage(showText);
        progress.show();
    }

    public void setMessage(String message) {
        // Changes the text of the single shared dialog, including while it is showing.
        messTextView.setText(message);
    }

    public void dismissProgressDialog() {
        if (progress.isShowing()) progress.dismiss();
    }
    ////////////////////////////工具类方法/////////////////////////////////////////

    public boolean checkIfLogined() {
        // Login is judged only by a non-empty agent phone number on
        // GlobalApplication.CURRENT_USER, which must not be null.
        if (StringUtil.notEmpty(GlobalApplication.CURRENT_USER.agentTel)) {
            return true;
        } else {
            return false;
        }
    }

    public String getLoadMessage() {
        return StringUtil.empty(loadMessage) ? "正在加载数据" : loadMessage;
    }

    public void setLoadMessage(String loadMessage) {
        this.loadMessage = loadMessage;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down, the keyboard is hidden first if the touch falls outside the focused
        // EditText. The event then goes through normal dispatch, so the tapped view still receives
        // it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 判定是否需要隐藏
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can lead to hiding; any other focused view, or no focus, returns
        // false.
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are exclusive and compared in window coordinates. For an EditText at (100,
            // 200) sized 300 by 80, a touch at (50, 250) has x below left = 100, so the result is
            // true and the keyboard hides. A touch at (150, 240) lies inside and returns false.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);

        }
        return false;
    }

}
