/*
 * Login screen for agents that signs in with a phone number plus either a password or an SMS
 * verification code, for a mainland, Hong Kong or Macau number. Text watchers copy the phone,
 * password and code fields into member strings. They attach or remove the login button's click
 * listener as the input becomes complete, and loginPhoneType decides the area prefix added to
 * phone. A successful login response is parsed into agent, and a role request is then sent with
 * its token. The role response stores roles and agent, sets the current user and opens
 * MainActivity. In onCreate, saved credentials trigger an automatic login once the views and
 * country list exist.
 */
package com.cyviro.xfk.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.common.Log;
import com.cyviro.xfk.entity.AgentEntity;
import com.cyviro.xfk.entity.CommonSelEntity;
import com.cyviro.xfk.popupwindow.SingleChoosePopWin;
import com.cyviro.xfk.util.JSONHelper;
import com.cyviro.xfk.util.ShowPermissionTipUtil;
import com.cyviro.xfk.util.StringUtil;
import com.cyviro.xs.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;

public class AgentLoginActivity extends BaseQueryActivity{
    /**
     * Holds the number sent to the server: the raw field text for mainland, or the text with
     * "852"/"853" in front for the other two types, kept current by the phone watcher and
     * changeCountry.
     */
    private  String phone="";
    private  String password="";
    /**
     * Set from the "isLogin" extra and then reused by onKeyDown as the first-press flag of the
     * press-back-twice-to-go-home gesture.
     */
    boolean isLogin = false;

    /**
     * Filled from the login response in callbackSuccess and completed by the role response, so it
     * is null until a login request has succeeded.
     */
    AgentEntity agent = null;

    private EditText editPhone;
    private EditText editPassword;
    private EditText editVerifyCode;
    private List<CommonSelEntity> selCountryEntities;
    private Button loginBtn;
    private TextView numCodeTextView;
    private Button reacquireVerificationCodeBtn;
    private Boolean useVerifyCode = false; //默认为密码登录， true表示验证码登录

    /**
     * Copy of the code field, read when switching modes to decide whether the login button is
     * enabled.
     */
    private String verifyCode = "";
    private int loginPhoneType = 0; //手机号码类型0代表大陆1代表香港2代表澳门
    private String deviceId ="";
    /**
     * Created only when the verification-code request succeeds; cancelled in onDestroy.
     */
    private CodeCountDown codeCountDown;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        ButterKnife.bind(this);
        // Without the extra, isLogin stays false, so the first back press only warns.
        if(getIntent().hasExtra("isLogin")){
            isLogin = getIntent().getExtras().getBoolean("isLogin");
        }

        // Order matters: initView assigns numCodeTextView, which initCountryData writes, and
        // autoLogin may send a request at once, overwriting phone with the saved number.
        initView();
        initCountryData();
        autoLogin();

    }

    private void initView(){
        // The server switch button is reachable only in debug builds.
        if (Define.debug) {
            aq.id(R.id.changeIP_btn).visible();
        } else {
            aq.id(R.id.changeIP_btn).gone();
        }

        ((TextView) findViewById(R.id.appVersion)).setText("Version " + Define.getVerName(this));
        editPhone = findViewById(R.id.editPhone);
        editPassword = findViewById(R.id.editPassword);
        editVerifyCode = findViewById(R.id.editVerifyCode);
        loginBtn = findViewById(R.id.login_button);
        numCodeTextView = findViewById(R.id.country_num_code);
        reacquireVerificationCodeBtn = findViewById(R.id.requestVerificationCode);

        // Each watcher copies its field into a member. It enables the login button (tuan_button
        // background plus loginOnclickListener) only when the inputs of the current mode are
        // present; otherwise it shows the light-orange background and removes the listener, so
        // taps do nothing.
        editPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count,
                                          int after) {
                // Uses the text as it was before the edit; afterTextChanged then overwrites phone
                // with the final value.
                phone = text.toString();
                switch (loginPhoneType){
                    case 0:
                        break;
                    case 1:
                        phone = "852" + phone;
                        break;
                    case 2:
                        phone = "853" + phone;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputed from the final text so phone reflects the edit just made, with the
                // area prefix for types 1 and 2.
                phone = editable.toString();
                switch (loginPhoneType){
                    case 0:
                        break;
                    case 1:
                        phone = "852" + phone;
                        break;
                    case 2:
                        phone = "853" + phone;
                        break;
                    default:
                        break;
                }
                // Length is checked after prefixing: an 11-digit mainland number stays 11, and an
                // 8-digit number under type 1 becomes "852" plus 8 digits = 11. Any other length
                // disables login.
                if(phone.length()==11){
                    // A number of full length moves focus to the password or code field, depending
                    // on the mode.
                    editPhone.clearFocus();
                    if(!useVerifyCode){
                        editPassword.requestFocus();
                        if(password.length()>0){
                            loginBtn.setOnClickListener(loginOnclickListener);
                            loginBtn.setBackgroundResource(R.drawable.tuan_button);
                        } else {
                            loginBtn.setOnClickListener(null);
                            loginBtn.setBackgroundResource(R.drawable.tuan_button_light_orange);
                        }
                    }else{
                        editVerifyCode.requestFocus();
                        if (verifyCode.length()>0){
                            loginBtn.setOnClickListener(loginOnclickListener);
                            loginBtn.setBackgroundResource(R.drawable.tuan_button);
                        } else {
                            loginBtn.setOnClickListener(null);
                            loginBtn.setBackgroundResource(R.drawable.tuan_button_light_orange);
                        }
                    }
                }else{
                    loginBtn.setOnClickListener(null);
                    loginBtn.setBackgroundResource(R.drawable.tuan_button_light_orange);
                }
            }
        });

        editPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count,
                                          int after) {
                password = text.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                password = editable.toString();
                // In code mode the password field does not change the button.
                if(!useVerifyCode) {
                    // Here phone only has to be non-empty, unlike the 11-character check in the
                    // phone watcher.
                    if (editable.toString().length() > 0 && phone.length()>0) {
                        loginBtn.setBackgroundResource(R.drawable.tuan_button);
                        loginBtn.setOnClickListener(loginOnclickListener);
                    } else {
                        loginBtn.setBackgroundResource(R.drawable.tuan_button_light_orange);
                        loginBtn.setOnClickListener(null);
                    }
                }
            }
        });

        editVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                verifyCode = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyCode = s.toString();
                // Same as the password watcher, but only in code mode.
                if(useVerifyCode) {
                    if (s.toString().length() > 0 && phone.length()>0) {
                        loginBtn.setBackgroundResource(R.drawable.tuan_button);
                        loginBtn.setOnClickListener(loginOnclickListener);
                    } else {
                        loginBtn.setBackgroundResource(R.drawable.tuan_button_light_orange);
                        loginBtn.setOnClickListener(null);
                    }
                }
            }
        });
    }

    private void initCountryData(){
        // Entries are added in the order country1, country2, country3, matching loginPhoneType 0,
        // 1 and 2 as changeCountry maps them.
        selCountryEntities = new ArrayList<CommonSelEntity>();
        CommonSelEntity selCountryEntity1 = new CommonSelEntity();
        selCountryEntity1.title=getResources().getString(R.string.country1);
        selCountryEntity1.isSelected=false;
        CommonSelEntity selCountryEntity2 = new CommonSelEntity();
        selCountryEntity2.title=getResources().getString(R.string.country2);
        selCountryEntity2.isSelected=false;
        CommonSelEntity selCountryEntity3 = new CommonSelEntity();
        selCountryEntity3.title=getResources().getString(R.string.country3);
        selCountryEntity3.isSelected=false;
        // Starts in mainland mode with +86 before the user picks anything.
        aq.id(R.id.county).text(getResources().getString(R.string.country1));
        loginPhoneType = 0;
        numCodeTextView.setText("+86");
        selCountryEntity1.isSelected=true;
        selCountryEntities.add(selCountryEntity1);
        selCountryEntities.add(selCountryEntity2);
        selCountryEntities.add(selCountryEntity3);
    }

    /**
     * Checks the raw field text, without prefix, with the checker for the current area. Only then
     * does it ask the generated dispatcher to check READ_PHONE_STATE before requesting the code;
     * empty input, a failed check or an unknown type sends nothing.
     */
    public void onRequestVerificationCode(View v) {
        String phoneStr = editPhone.getText().toString();
        if(StringUtil.notEmpty(phoneStr)){
            switch (loginPhoneType){
                case 0:
                    if(StringUtil.isPhoneNumberValid(phoneStr)){
                        AgentLoginActivityPermissionsDispatcher.requestVerificationCodeWithPermissionCheck(this);
                    }else{
                        GlobalApplication.showToast(getResources().getString(R.string.input_phone_err_tips));
                    }
                    break;
                case 1:
                    if(StringUtil.isHongKongNumValid(phoneStr)){
                        AgentLoginActivityPermissionsDispatcher.requestVerificationCodeWithPermissionCheck(this);
                    }else{
                        GlobalApplication.showToast(getResources().getString(R.string.input_phone_err_tips));
                    }
                    break;
                case 2:
                    if(StringUtil.isMacauNumValid(phoneStr)){
                        AgentLoginActivityPermissionsDispatcher.requestVerificationCodeWithPermissionCheck(this);
                    }else{
                        GlobalApplication.showToast(getResources().getString(R.string.input_phone_err_tips));
                    }
                    break;
                default:
                    break;
            }
        }else{
            GlobalApplication.showToast(getResources().getString(R.string.phone_empty_err_tips));
        }
    }

    /**
     * Called by the dispatcher once the permission is granted. It sends the prefixed phone and a
     * new device id, and a successful reply starts the countdown in callbackSuccess.
     */
    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    public void requestVerificationCode() {
        // The id is kept in deviceId as well as sent with the request.
        deviceId = SystemUtil.getUUID();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("agentTel", this.phone);
        params.put("senderDeviceId", deviceId);
        ajax(Define.URL_RESET_PASSWORD_FIRST_STEP, params, true);
    }


    /**
     * Shows a tip for the refused permission; no code request is sent.
     */
    @OnPermissionDenied(Manifest.permission.READ_PHONE_STATE)
    public void showReadPhoneStatePermissionDenied() {
        ShowPermissionTipUtil.getInstance().showLoginGetIMEIDenied(this);
    }


   /**
    * Shows a different tip when the system will no longer ask for the permission.
    */
   @OnNeverAskAgain(Manifest.permission.READ_PHONE_STATE)
    public void showReadPhoneStatePermissionNeverAsk() {
        ShowPermissionTipUtil.getInstance().showLoginGetIMEINeverAsk(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        AgentLoginActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Opens a bottom popup of selCountryEntities and dims the background to 0.7 until the popup is
     * dismissed.
     */
    public void changeCountry(View v){
        SingleChoosePopWin pop = new SingleChoosePopWin(AgentLoginActivity.this, selCountryEntities, new SingleChoosePopWin.SelCallback() {
            @Override
            public void enter(int index) {
                // Only the chosen entry stays selected, so the popup shows a single checked item
                // next time.
                for (CommonSelEntity entity : selCountryEntities) {
                    entity.isSelected = false;
                }
                selCountryEntities.get(index).isSelected = true;
                String country = selCountryEntities.get(index).title;
                String phoneStr = editPhone.getText().toString();
                // The area is matched by title text; any title other than the first two falls to
                // type 2.
                if (country.equals(getResources().getString(R.string.country1))) {
                    // The first entry's label is replaced by default_country for display only; the
                    // matching was already done.
                    country = getResources().getString(R.string.default_country);
                    numCodeTextView.setText("+86");
                    loginPhoneType = 0;
                    // With an empty field, phone keeps its previous value until the watcher fires
                    // again.
                    if (StringUtil.notEmpty(phoneStr)) {
                        phone = phoneStr;
                    }
                } else if (country.equals(getResources().getString(R.string.country2))) {
                    numCodeTextView.setText("+852");
                    loginPhoneType = 1;
                    if (StringUtil.notEmpty(phoneStr)) {
                        phone = "852" + phoneStr;
                    }
                } else {
                    numCodeTextView.setText("+853");
                    loginPhoneType = 2;
                    if (StringUtil.notEmpty(phoneStr)) {
                        phone = "853" + phoneStr;
                    }
                }
                aq.id(R.id.county).text(country);
            }
        });

        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        setBackgroundAlpha(0.7f);
    }

    /**
     * Picks the submit path by the current mode; the click listener validates the number before
     * calling this.
     */
    public void loginWithWhichWay(){
        if(useVerifyCode){
            submitLoginWithVerCode();
        }else{
            loginSubmit();
        }
    }

    /**
     * Attached to the login button only by the watchers and loginWithVerifyCode when the inputs
     * look complete. It checks the raw number format for the current area before submitting.
     */
    View.OnClickListener loginOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String phoneStr = editPhone.getText().toString();

            if(StringUtil.empty(phoneStr)){
                GlobalApplication.showToast(getResources().getString(R.string.phone_empty_err_tips));
                return;
            } else {
                switch (loginPhoneType){
                    case 0:
                        if(!StringUtil.isPhoneNumberValid(phoneStr)){
                            GlobalApplication.showToast(getResources().getString(R.string.input_phone_err_tips));
                            return;
                        }
                        break;
                    case 1:
                        if(!StringUtil.isHongKongNumValid(phoneStr)){
                            GlobalApplication.showToast(getResources().getString(R.string.input_phone_err_tips));
                            return;
                        }
                        break;
                    case 2:
                        if(!StringUtil.isMacauNumValid(phoneStr)){
                            GlobalApplication.showToast(getResources().getString(R.string.input_phone_err_tips));
                            return;
                        }
                        break;
                    // An unknown type skips the format check and goes on to submit.
                    default:
                        break;
                }
            }
            loginWithWhichWay();
        }

    };

    public void changeIP(View v) {
        Intent intent = new Intent(this, ChangeIPActivity.class);
        intent.putExtra("conditionTitle","选择服务器");
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The first back press shows a toast and sets isLogin; the second sends a HOME intent
        // instead of closing the activity and clears the flag. If the activity was started with
        // isLogin true, the first press goes home directly.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!isLogin) {
                GlobalApplication.showToast("再按一次返回键回到桌面");
                isLogin = true;
            } else {
                isLogin = false;
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Reuses credentials saved on CURRENT_USER by an earlier login and sends a login request
     * without user action only when both are non-empty. The phone and password members keep those
     * values afterwards.
     */
    private void autoLogin(){
        phone = GlobalApplication.CURRENT_USER.agentTel;
        password = GlobalApplication.CURRENT_USER.agentLoginPassword;
        if(StringUtil.notEmpty(phone)
                && StringUtil.notEmpty(password)){
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("agentTel", phone);
            params.put("agentLoginPassword", password);
            // For example, a version name "1.2" is sent as "xfk-a-v1.2".
            params.put("mobileVersion", "xfk-a-v"+Define.getVerName(this));
            setLoadMessage("登录中...");
            ajax(Define.URL_AGENT_LOGIN, params, true);
        }
    }

    public void loginSubmit(){
        // The password is read from the field, but the phone comes from the member, which includes
        // any area prefix.
        password = editPassword.getText().toString();

        if(StringUtil.notEmpty(phone) && StringUtil.notEmpty(password)){
            Log.d("密码登录xxx","123");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("agentTel", phone);
            params.put("agentLoginPassword", password);
            params.put("mobileVersion", "xfk-a-v"+Define.getVerName(this));
            setLoadMessage("登陆中...");
            ajax(Define.URL_AGENT_LOGIN, params, true);
        }else{
            GlobalApplication.showToast("手机或密码不能为空");
        }
    }

    /**
     * Reads the code straight from the field; an empty phone or code shows a tip instead of
     * sending.
     */
    private void submitLoginWithVerCode(){
        String verCode = editVerifyCode.getText().toString();
        Map<String, Object> params = new HashMap<String, Object>();
        if(StringUtil.notEmpty(phone) && StringUtil.notEmpty(verCode)){
            params.put("agentTel", phone);
            params.put("verifyCode", verCode);
            params.put("mobileVersion", "xfk-a-v"+Define.getVerName(this));
            setLoadMessage("登陆中...");
            ajax(Define.URL_AGENT_LOGIN_WITH_VERIFYCODE, params, true);
        }else{
            GlobalApplication.showToast(getString(R.string.verifycode_login_tip));
        }
    }

    /**
     * Toggles between the two modes, swaps the visible layouts and the switch label, and works out
     * the button state again from the stored members, because no watcher fires on a toggle.
     */
    public void loginWithVerifyCode(View v){
        useVerifyCode = !useVerifyCode;
        if(useVerifyCode){
            aq.id(R.id.login_sms_layout).visible();
            aq.id(R.id.login_sms_type).text(getResources().getString(R.string.login_with_psd));
            aq.id(R.id.login_psd_layout).visibility(View.GONE);
            if(phone.length()>0&&verifyCode.length()>0){
                loginBtn.setBackgroundResource(R.drawable.tuan_button);
                loginBtn.setOnClickListener(loginOnclickListener);
            }else{
                loginBtn.setBackgroundResource(R.drawable.tuan_button_light_orange);
                aq.id(R.id.login_button).clicked(this, null);
            }
        }else{
            aq.id(R.id.login_sms_layout).visibility(View.GONE);
            aq.id(R.id.login_sms_type).text("验证码登录");
            aq.id(R.id.login_psd_layout).visible();
            if(password.length()>0&&phone.length()>0){
                loginBtn.setBackgroundResource(R.drawable.tuan_button);
                loginBtn.setOnClickListener(loginOnclickListener);
            }else{
                loginBtn.setBackgroundResource(R.drawable.tuan_button_light_orange);
                aq.id(R.id.login_button).clicked(this, null);
            }
        }
    }

    /**
     * Server warnings are shown as a toast with only the message text.
     */
    @Override
    protected void callbackTipWarn(String code, String info, String msg,
                                   String extra) {
        GlobalApplication.showToast(msg);
    }

    /**
     * Responses are routed by URL: login (password or code), then a role request with the agent
     * token, then saving and opening MainActivity.
     */
    @Override
    protected void callbackSuccess(String url, String rst) {
        Log.d("url == ", url);
        // Code login is matched by prefix and password login by suffix.
        if (url.endsWith(Define.URL_AGENT_LOGIN) || url.startsWith(Define.URL_AGENT_LOGIN_WITH_VERIFYCODE)) {
            agent = JSONHelper.parseObject(rst, AgentEntity.class);

            // The role list is fetched from the V3 endpoint with the token as a query parameter;
            // its reply lands in the V3 branch below.
            ajax(Define.URL_AGENT_ROLE_V3 + "?token=" + agent.agentToken, null, true);
        } else if (url.startsWith(Define.URL_AGENT_ROLE)) {
            try {
                JSONObject json = new JSONObject(rst);
                // This role endpoint's reply gives a single rolesType string, stored on agent
                // before saving.
                agent.rolesType = json.getString("rolesType");
                GlobalApplication.sharePreferenceUtil.setAgent(agent);
                GlobalApplication.CURRENT_USER = agent;

                GlobalApplication.setAliasAndTags();

                Intent it = new Intent(this, MainActivity.class);
                startActivity(it);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                finish();

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else if (url.startsWith(Define.URL_AGENT_ROLE_V3)) { // 取得角色
            try {
                JSONObject replyJson = new JSONObject(rst);
                String roleStr = replyJson.getString("userRoles");

                JSONObject json = new JSONObject(roleStr);
                // Only the keys of the userRoles object are kept as role names; their values are
                // read but unused. For example, {"a":1,"b":2} yields the roles a and b.
                Iterator it = json.keys();
                List<String> roleList = new ArrayList<>();
                while (it.hasNext()) {
                    String key = (String)it.next();
                    Object value = json.get(key);

                    roleList.add(key);
                }

                // Roles and agent are saved, CURRENT_USER is set and alias and tags are refreshed,
                // all before MainActivity starts.
                GlobalApplication.sharePreferenceUtil.setAgentRoles(roleList);

                GlobalApplication.sharePreferenceUtil.setAgent(agent);

                GlobalApplication.CURRENT_USER = agent;

                GlobalApplication.setAliasAndTags();
                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                // finish removes the login screen, so going back from MainActivity does not return
                // here.
                finish();

            } catch (JSONException ex) {
                // A parse failure is only printed, and the user stays on the login screen.
                ex.printStackTrace();
            }
        } else if(url.startsWith(Define.URL_RESET_PASSWORD_FIRST_STEP)){
            // 60 × 1000 = 60 000 ms in ticks of 1000 ms keeps the resend button locked for a
            // minute.
            codeCountDown = new CodeCountDown(60*1000, 1000);
            codeCountDown.start();
        }
    }

    /**
     * Bound through ButterKnife.bind in onCreate; both links open their agreement URL in
     * BaseWebViewActivity.
     */
    @OnClick({R.id.agent_deal_tv, R.id.privacy_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.agent_deal_tv:
                Intent it1= new Intent(this, BaseWebViewActivity.class);
                it1.putExtra("url", Define.agentAgreement);
                startActivity(it1);
                break;
            case R.id.privacy_tv:
                Intent it2= new Intent(this, BaseWebViewActivity.class);
                it2.putExtra("url", Define.privacyAgreement);
                startActivity(it2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // gone.
        if (codeCountDown != null) {
            codeCountDown.cancel();
        }
        super.onDestroy();
    }

    public void resetPassword(View view) {
        Intent it = new Intent(this, ResetPasswordActivity.class);
        // Opens the reset screen with request code 400.
        startActivityForResult(it, 400);
    }

    /**
     * Countdown for the resend button: disabled and grey while running, then clickable again with
     * the resend text when it finishes.
     */
    class CodeCountDown extends CountDownTimer {

        public CodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            reacquireVerificationCodeBtn.setText(getResources().getString(R.string.resend_verification_code));
            reacquireVerificationCodeBtn.setBackgroundResource(R.drawable.tuan_button);
            reacquireVerificationCodeBtn.setTextColor(getResources().getColor(R.color.white));
            reacquireVerificationCodeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds by integer division: with 42 500 ms left it shows "(42" followed
            // by the get_again string.
            reacquireVerificationCodeBtn.setText("("
                    + millisUntilFinished / 1000 + getResources().getString(R.string.get_again));
            reacquireVerificationCodeBtn.setBackgroundResource(R.drawable.filter_n_box);
            reacquireVerificationCodeBtn.setTextColor(getResources().getColor(R.color.c9));
            reacquireVerificationCodeBtn.setClickable(false);
        }
    }
}
