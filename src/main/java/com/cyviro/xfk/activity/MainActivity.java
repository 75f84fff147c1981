/*
 * Hosts the five main screens as tabs of a TabActivity and drives them from a bottom RadioGroup:
 * onCheckedChanged switches the TabHost by tag and restyles the buttons after resetTag clears all
 * five. onCreate loads tab_bottom and wires the group before initRadioButton and initTab, then
 * asks for storage permission through MainActivityPermissionsDispatcher before the update check.
 * onResume compares the stored agent's token with the one last seen and, when it differs, has the
 * tab activities, reached through their static instance fields, reset filters or refresh. The
 * static instance field is shared with other classes and nulled in onDestroy.
 */
package com.cyviro.xfk.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.cyviro.xfk.app.ApplicationUpdates;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.common.Log;
import com.cyviro.xfk.util.CommonUtil;
import com.cyviro.xfk.util.StringUtil;

public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Created only when the storage permission check lets checkUpdate run.
     */
    private ApplicationUpdates appUpdate;

    AQuery aq;
    public static MainActivity instance = null;
    public static RadioButton main_tab_1;
    public static RadioButton main_tab_2;
    public static RadioButton main_tab_3;
    public static RadioButton main_tab_4;
    public static RadioButton main_tab_5;
    public Button messageBtn;
    public TabHost tabHost;
    /**
     * Text colors for unselected and selected tabs, read in initRadioButton and used by resetTag
     * and onCheckedChanged.
     */
    private int txt_normal, txt_active;
    /**
     * Drawn under the selected tab button; it must be loaded before initRadioButton uses it.
     */
    Drawable tab_bottom;
    public String tab_3 = "tab_3";

    RadioGroup tabs;

    /**
     * Set by the first Back press so that the next Back press goes to the home screen; onPause
     * clears it.
     */
    private boolean isGoToTheDesktop = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Log.e("jinrugongcheng", "");
        instance = this;
        aq = new AQuery(instance);
        // Token of the user the tabs were last loaded for. onResume compares it with the stored
        // agent and calls equals on it, so it must be set before the first resume.
        agentToken = GlobalApplication.sharePreferenceUtil.getAgent().agentToken;
        // Loaded here because initRadioButton, called below, puts it under the first tab.
        tab_bottom = getResources().getDrawable(R.drawable.main_btom);
        tabs = (RadioGroup) aq.id(R.id.main_tab_group).getView();
        // The listener is attached before initRadioButton and initTab; the first tab's selected
        // look is set by hand in initRadioButton, not through this listener.
        tabs.setOnCheckedChangeListener(this);
        main_tab_4 = (RadioButton) aq.id(R.id.main_tab_4).getView();

        initRadioButton();

        initTab();
        // Calls checkUpdate at once if the storage permissions are held; otherwise it requests
        // them, and onRequestPermissionsResult runs checkUpdate once they are granted.
        MainActivityPermissionsDispatcher.checkUpdateWithPermissionCheck(this);
        setMessageBtnPosition();
        JPushInterface.getRegistrationID(this);

        //设置用户信息标签
        GlobalApplication.setAliasAndTags();
    }

    public void checkUpdate() {
        appUpdate = new ApplicationUpdates(this);
        appUpdate.checkNewVersion();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private String agentToken;

    @Override
    protected void onResume() {
        //如果是和上一次一样的用户是不用刷新的
        if (!agentToken.equals(GlobalApplication.sharePreferenceUtil.getAgent().agentToken)) {
            // The token is updated first, so a later resume with the same user does nothing.
            agentToken = GlobalApplication.sharePreferenceUtil.getAgent().agentToken;
            // Each tab activity is reached through its static instance and skipped while that is
            // null.
            if (ProjectAgentActivity.instance != null) {
                ProjectAgentActivity.instance.resetAllFilterData();
            }
            if (ProjectSalesActivity.instance != null) {
                ProjectSalesActivity.instance.resetAllFilterData();
            }
            if (SalerOutOfTimeListActivity.instance != null) {
                SalerOutOfTimeListActivity.instance.onRefresh();
            }
            if (PushNotificationsActivity.instance != null) {
                PushNotificationsActivity.instance.onRefresh();
            }
        }
        super.onResume();
    }

    @Override
    public Resources getResources() {
        // Each call resets the configuration to Configuration defaults, for example a font scale
        // of 1, before returning, so every drawable, color and text this activity reads is
        // resolved against that default configuration rather than the user's system font scale.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * desc:动态设置按钮的位置（边距）
     */
    public void setMessageBtnPosition() {
        messageBtn = aq.id(R.id.message_count).getButton();
        // Integer division comes first: a 1080 px wide screen gives 270 * 3 = 810, so the button
        // sits 790 px from the left and 3 px from the top.
        int w = (CommonUtil.ScreenHelper.screenWidth() / 4) * 3;
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.setMargins(w - 20, 3, 0, 0);
        messageBtn.setLayoutParams(lParams);
    }

    /**
     * Returns {x, y, width, height}: the on-screen position plus the size the view asks for when
     * measured without limits, which can differ from its laid-out size.
     */
    public int[] getLocation(View view) {
        int[] location = new int[4];
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        location[0] = xy[0];
        location[1] = xy[1];
        // 重新测量
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // measure fills getMeasuredWidth and getMeasuredHeight; an UNSPECIFIED spec lets the view
        // report its full wanted size.
        view.measure(measureSpec, measureSpec);
        location[2] = view.getMeasuredWidth();
        location[3] = view.getMeasuredHeight();
        return location;
    }


    /**
     * 判断是否登录
     */
    public boolean checkIfLogined() {
        // The user counts as logged in when the current user's agentTel passes
        // StringUtil.notEmpty; the token is not checked here.
        if (StringUtil.notEmpty(GlobalApplication.CURRENT_USER.agentTel)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 初始化RadioButton;
     */
    private void initRadioButton() {
        // Fills the static tab button fields that resetTag and onCheckedChanged use, so this must
        // run before any tab change.
        main_tab_1 = (RadioButton) aq.id(R.id.main_tab_1).getView();
        main_tab_2 = (RadioButton) aq.id(R.id.main_tab_2).getView();
        main_tab_3 = (RadioButton) aq.id(R.id.main_tab_3).getView();
        main_tab_4 = (RadioButton) aq.id(R.id.main_tab_4).getView();
        main_tab_5 = (RadioButton) aq.id(R.id.main_tab_5).getView();
        txt_normal = getResources().getColor(R.color.main_text_n);
        txt_active = getResources().getColor(R.color.main_text_hl);
        // Styles tab 1 as selected by hand, with the same icon, underline and color
        // onCheckedChanged gives it, because tab_1 is the tab shown first.
        main_tab_1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.nav_projectdirector_hl2x), null,
                tab_bottom);
        main_tab_1.setTextColor(txt_active);
    }

    public void ChangeTab1Text(String text) {
        main_tab_1.setText(text);

    }

    /**
     * 重置所有文本的选中状态
     */
    private void resetTag() {
        // Each button gets its plain icon and no bottom drawable, which also removes the
        // tab_bottom underline.
        main_tab_1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.nav_projectdirector2x), null, null);
        main_tab_2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.nav_seller2x), null, null);
        main_tab_3.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.nav_time_out2x), null, null);
        main_tab_4.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.nav_information2x), null, null);
        main_tab_5.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.nav_mine2x), null, null);
        main_tab_1.setTextColor(txt_normal);
        main_tab_2.setTextColor(txt_normal);
        main_tab_3.setTextColor(txt_normal);
        main_tab_4.setTextColor(txt_normal);
        main_tab_5.setTextColor(txt_normal);
    }

    /**
     * 初始化页签;
     */
    public void initTab() {
        // The tag strings given here must match those passed to setCurrentTabByTag in
        // onCheckedChanged; the first tab added is the one shown at start.
        tabHost = getTabHost();

        tabHost.addTab(tabHost.newTabSpec("tab_1").setIndicator("tab_1")
                .setContent(new Intent(this, ProjectAgentActivity.class)));

        tabHost.addTab(tabHost.newTabSpec("tab_2").setIndicator("tab_2")
                .setContent(new Intent(this, ProjectSalesActivity.class)));

        tabHost.addTab(tabHost.newTabSpec("tab_3").setIndicator("tab_3")
                .setContent(new Intent(this, SalerOutOfTimeListActivity.class)));

        tabHost.addTab(tabHost.newTabSpec("tab_4").setIndicator("tab_4")
                .setContent(new Intent(this, PushNotificationsActivity.class)));

        tabHost.addTab(tabHost.newTabSpec("tab_5").setIndicator("tab_5")
                .setContent(new Intent(this, MySelfActivity.class)));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first key-down of a press is handled, so auto-repeat while the key is held and
        // the key-up fall through to super.dispatchKeyEvent; the first press consumes the event
        // and shows a toast.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !isGoToTheDesktop && event.getAction() == KeyEvent.ACTION_DOWN) {
            GlobalApplication.showToast("再按一次返回键回到桌面");
            isGoToTheDesktop = true;
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isGoToTheDesktop && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The second press opens the home screen instead of finishing, so this activity and
            // its tabs stay alive in the background.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen clears the flag, so after coming back two presses are needed again.
        isGoToTheDesktop = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference so other classes see null once this activity is gone.
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        //所有图标回到未选中状态
        resetTag();
        // Looks up the checked button by id; for a checkedId outside the five cases top stays null
        // and only the underline and color are applied. Example: checking main_tab_3 shows tab
        // "tab_3" and gives that button the highlighted time-out icon, tab_bottom and txt_active.
        RadioButton radioButton = (RadioButton) aq.id(checkedId).getView();

        Drawable top = null;
        switch (checkedId) {
            case R.id.main_tab_1:
                tabHost.setCurrentTabByTag("tab_1");
                top = getResources().getDrawable(R.drawable.nav_projectdirector_hl2x);
                break;
            case R.id.main_tab_2:
                tabHost.setCurrentTabByTag("tab_2");
                top = getResources().getDrawable(R.drawable.nav_seller_hl2x);
                break;
            case R.id.main_tab_3:
                tabHost.setCurrentTabByTag("tab_3");
                top = getResources().getDrawable(R.drawable.nav_time_out_hl2x);
                break;
            case R.id.main_tab_4:
                tabHost.setCurrentTabByTag("tab_4");
                top = getResources().getDrawable(R.drawable.nav_information_hl2x);
                break;
            case R.id.main_tab_5:
                tabHost.setCurrentTabByTag("tab_5");
                top = getResources().getDrawable(R.drawable.nav_mine_hl2x);
                break;
        }
        // 选中的tab下方加分割线
        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, tab_bottom);
        radioButton.setTextColor(txt_active);
    }
}
