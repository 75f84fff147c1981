/*
 * Checks the report text an agent copies or shares from a customer's detail screen. The copy
 * button fills a server template with the customer's fields, and a long press opens an editor
 * whose saved text replaces that template for the project. Each test stores an agent and opens a
 * detail screen with open, which waits until the customer's name is shown. It then reads the
 * result from the clipboard, the stored preferences or the static fields on Platform.
 */
package com.cyviro.xfk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyviro.xfk.app.GlobalApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.sharesdk.framework.Platform;
import standin.StandInServer;

public class ReportJobsTest extends AppTestBase {
    /**
     * The template the editor starts from; its nine braced placeholders match the nine chips the
     * editor shows.
     */
    private static final String TEMPLATE = "【报备】编号：{报备编号}；项目：{项目名称}；客户：{客户姓名} {客户电话}；"
            + "置业顾问：{置业顾问} {顾问电话}；报备日期：{报备日期}；经纪人：{经纪人} {经纪人电话}";

    @Test
    public void theCopyButtonPutsTheFilledServerTemplateOnTheClipboard() throws Exception {
        storeAgent("13800000001");
        HouseSalersFollowActivity follow = open(HouseSalersFollowActivity.class, detail("HouseSale", "A1003"), "周杰");
        // The date part is computed from the customer's stored time, so the expected text holds on
        // any day the test runs.
        assertEquals("【报备】编号：BB1003；项目：海景公寓；客户：周杰 13700001111；置业顾问：张伟 13800000001；报备日期："
                + reportDate("A1003") + "；经纪人：林经纪 13822223333", copy(follow));
    }

    @Test
    public void overseasNumbersGetTheInternationalPrefixAndMissingSalesStayBlank() throws Exception {
        storeAgent("13800000006");
        HouseCustomer_Liv_OverSeaActivity follow = open(HouseCustomer_Liv_OverSeaActivity.class,
                detail("ProjectSale", "A3001").putExtra("customerId", 3), "李汤姆");
        // The overseas phone comes out with the 00852 prefix. The absent sales adviser leaves an
        // empty name and phone joined by a single space.
        assertEquals("【报备】编号：BB3001；项目：海景公寓；客户：李汤姆 0085291234567；置业顾问： ；报备日期："
                + reportDate("A3001") + "；经纪人：林经纪 13822223333", copy(follow));
    }

    @Test
    public void theEditedReportTextIsSavedPerProjectAndUsedByTheNextCopy() throws Exception {
        storeAgent("13800000001");
        HouseCustomerFollowActivity follow = open(HouseCustomerFollowActivity.class, detail("ProjectSale", "A1003"), "周杰");
        EditReportModelActivity editor = openEditor(follow);
        EditText edit = editor.findViewById(R.id.edit_text_view);
        assertEquals("海景公寓", text(editor, R.id.project_name_tv));
        assertEquals(TEMPLATE, edit.getText().toString());
        // The counter shows the text length out of a 500-character limit.
        assertEquals("(" + TEMPLATE.length() + "/500)", text(editor, R.id.count_tv));

        RecyclerView chips = editor.findViewById(R.id.recycler_view);
        // The chips are filled into a RecyclerView after layout, so the test waits until all nine
        // are there.
        waitFor(() -> chips.getChildCount() == 9);
        assertEquals("客户电话", ((TextView) chips.getChildAt(3)).getText().toString());
        // Worked example: in 客户，电话 (5 chars), the cursor at 2 takes {客户姓名} and the cursor at the
        // end takes {客户电话}, giving 2 + 6 + 3 + 6 = 17 characters.
        edit.setText("客户，电话");
        edit.setSelection(2);
        chips.getChildAt(2).performClick();
        edit.setSelection(edit.length());
        chips.getChildAt(3).performClick();
        assertEquals("客户{客户姓名}，电话{客户电话}", edit.getText().toString());
        assertEquals("(17/500)", text(editor, R.id.count_tv));

        // 600 characters are cut down to the 500 limit.
        edit.setText(new String(new char[600]).replace('\0', '字'));
        assertEquals("(500/500)", text(editor, R.id.count_tv));
        // Reset brings back the server template.
        click(editor, R.id.reset_btn);
        assertEquals(TEMPLATE, edit.getText().toString());

        edit.setText("客户{客户姓名}，电话{客户电话}");
        // Saving stores the text under A1003's project, P2, and leaves P1 empty.
        click(editor, R.id.save_btn);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("客户{客户姓名}，电话{客户电话}", GlobalApplication.sharePreferenceUtil.getReportModel("P2"));
        assertEquals("", GlobalApplication.sharePreferenceUtil.getReportModel("P1"));

        // The next copy fills in the saved text instead of the server template.
        assertEquals("客户周杰，电话13700001111", copy(follow));
    }

    @Test
    public void sharingToAWechatFriendCopiesAndSharesTheReportText() throws Exception {
        storeAgent("13800000001");
        // Clearing the recorded share first keeps a share from an earlier test from passing this
        // one.
        Platform.lastShared = null;
        HouseCustomerFollowActivity follow = open(HouseCustomerFollowActivity.class, detail("ProjectSale", "A1003"), "周杰");
        EditReportModelActivity editor = openEditor(follow);
        assertEquals("分享", text(editor, R.id.topbar_text_btn));
        click(editor, R.id.topbar_text_btn);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.share_wechat_friend).performClick();
        // Idling the main looper runs the work the sheet posted, so the sheet has closed and the
        // share is recorded before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(sheet.isShowing());
        assertEquals(TEMPLATE, clipboard());
        assertEquals("Wechat", Platform.lastSharedTo);
        assertEquals(TEMPLATE, Platform.lastShared.getText());
    }

    /**
     * The applyId travels as the houseId extra, next to the role type.
     */
    private static Intent detail(String roletype, String applyId) {
        return new Intent().putExtra("houseId", applyId).putExtra("roletype", roletype);
    }

    /** Opens a customer detail screen as its list does and waits until the customer is shown. */
    private static <T extends Activity> T open(Class<T> type, Intent intent, String name) {
        T a = start(type, intent);
        // The name appearing shows that the detail request has come back.
        waitFor(() -> name.equals(text(a, R.id.cus_name_tv)));
        return a;
    }

    /** Taps the copy button and returns what landed on the clipboard. */
    private static String copy(Activity follow) {
        click(follow, R.id.copy_imgbtn);
        // Waiting for the confirmation toast makes sure the clipboard has been written before it
        // is read.
        waitForToast("已复制到粘贴板");
        return clipboard();
    }

    /** A long press on the copy button fetches the template and opens the report text editor. */
    private static EditReportModelActivity openEditor(Activity follow) {
        // A long press, not a click, opens the editor. The started intent is checked and then
        // started by hand.
        follow.findViewById(R.id.copy_imgbtn).performLongClick();
        Intent edit = waitForStarted(follow);
        assertEquals(EditReportModelActivity.class.getName(), edit.getComponent().getClassName());
        return start(EditReportModelActivity.class, edit);
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The first item of the primary clip holds the copied text.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The customer's report date as the report shows it. */
    private static String reportDate(String applyId) {
        for (com.google.gson.JsonObject c : StandInServer.table("customers")) {
            if (applyId.equals(c.get("applyId").getAsString())) {
                // Formats the stored time as yyyy年MM月dd日 in the default time zone.
                return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(c.get("time").getAsLong()));
            }
        }
        // A missing applyId fails the test, with that id as the message.
        throw new AssertionError(applyId);
    }
}
