/*
 * Drives the customer screens opened from the tab 1 list under Robolectric, checking both what the
 * screens show and what they write to the StandInServer tables. Each test gets a list with tab1,
 * taps a row with openRow to capture the intent it starts, and launches the next activity from
 * that intent with start or follow. Robolectric only records started intents, so results travel
 * back to a caller only when a test passes them with receiveResult. The static helpers look up
 * server records by applyId and tap views by their shown text. The list helpers come from
 * CommissionerListJobsTest through static imports.
 */
package com.cyviro.xfk.activity;

import static com.cyviro.xfk.activity.CommissionerListJobsTest.latestPopup;
import static com.cyviro.xfk.activity.CommissionerListJobsTest.row;
import static com.cyviro.xfk.activity.CommissionerListJobsTest.rowText;
import static com.cyviro.xfk.activity.CommissionerListJobsTest.tab1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.entity.DealPromptsEntity;
import com.cyviro.xfk.entity.FollowEntity;
import com.cyviro.xfk.util.Bimp;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import standin.StandInServer;

/** The customer screens reached from tab 1: detail, report assignment, labels and guided labels. */
public class CommissionerCustomerJobsTest extends AppTestBase {

    /** Taps the customer's row on tab 1 and returns the intent it started. */
    static Intent openRow(ProjectAgentActivity pa, String name) {
        // Each row is built fresh from the adapter for index i, so it is not the view the list
        // shows. The first row whose name text matches exactly is used.
        for (int i = 0; i < pa.getmAdapter().getCount(); i++) {
            View r = row(pa, i);
            if (name.equals(((TextView) r.findViewById(R.id.saler_name_tv)).getText().toString())) {
                // item_ly is the row's clickable body, and the intent is read straight after the
                // tap.
                r.findViewById(R.id.item_ly).performClick();
                return waitForStarted(pa);
            }
        }
        // Reached when no adapter row carries the name, including when the list is empty.
        throw new AssertionError("no row " + name);
    }

    /**
     * Takes the next intent started from the given activity and asserts that it targets type by
     * class name. It then launches that activity with the same intent, so all of its extras carry
     * over.
     */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = waitForStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    static HouseCustomerFollowActivity detail(Intent rowIntent, String name) {
        HouseCustomerFollowActivity d = start(HouseCustomerFollowActivity.class, rowIntent);
        // Waiting for the expected name keeps later assertions from reading the screen before it
        // has been filled.
        waitFor(() -> name.equals(text(d, R.id.cus_name_tv)));
        return d;
    }

    /** Taps the first view under root that shows exactly this text: the click goes to it or its clickable parent. */
    static boolean clickText(View root, String s) {
        // A TextView matches only on its full text, so a label that merely contains s is skipped.
        if (root instanceof TextView && s.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            return v.performClick();
        }
        // The search is depth-first in child order, so the first match in layout order is clicked.
        // A match whose click returns false does not end the search.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), s)) return true;
            }
        }
        return false;
    }

    static JsonObject customer(String applyId) {
        // A linear scan of the customers table returns the first record with that applyId, or null
        // when none has it. tags dereferences the result directly, so it throws on an unknown id.
        for (JsonObject c : StandInServer.table("customers")) if (applyId.equals(c.get("applyId").getAsString())) return c;
        return null;
    }

    static String tags(String applyId) {
        return customer(applyId).get("tags").getAsString();
    }

    static String picture(String name) throws Exception {
        // File.createTempFile needs a prefix of at least three characters. The blank 40 by 30 RGB
        // image gives the photo grid a real, decodable PNG.
        File f = File.createTempFile(name, ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    @Test
    public void detailCompletesThePhoneRemindsCallsTextsAndTellsWhySigningWaits() throws Exception {
        // For this agent, the record behind the row has applyId A1002. It starts with a masked
        // phone and the button to complete it.
        ProjectAgentActivity pa = tab1("13800000004");
        Intent rowIntent = openRow(pa, "李小红");
        HouseCustomerFollowActivity d = detail(rowIntent, "李小红");
        assertEquals("139****4321", text(d, R.id.cus_phone_tv));
        assertEquals("未报备", text(d, R.id.status_tv));
        assertEquals("B", text(d, R.id.level_tv));
        assertEquals("未分配售楼员", text(d, R.id.saler_man_tv));
        assertEquals("周经理", text(d, R.id.manager_detail));
        assertEquals(View.VISIBLE, d.findViewById(R.id.customer_status).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.label_tips).getVisibility());

        // Completing the number updates the view and customerTel on the server record. After that
        // the complete button is GONE.
        click(d, R.id.cus_phone_complete);
        View pop = latestPopup().getContentView();
        ((TextView) pop.findViewById(R.id.complete_phone_et)).setText("13912344321");
        pop.findViewById(R.id.complete_phone_ok_btn).performClick();
        waitFor(() -> "13912344321".equals(text(d, R.id.cus_phone_tv)));
        assertEquals("13912344321", customer("A1002").get("customerTel").getAsString());
        assertEquals(View.GONE, d.findViewById(R.id.cus_phone_complete).getVisibility());

        // The SMS button starts an smsto intent directly. Calling needs CALL_PHONE granted and
        // then a confirm popup before the tel intent starts.
        click(d, R.id.sms_btn);
        assertEquals("smsto:13912344321", waitForStarted(d).getDataString());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(d, R.id.phone_imgbtn);
        assertEquals("联系客户：李小红", ((TextView) latestPopup().getContentView().findViewById(R.id.call_title)).getText());
        latestPopup().getContentView().findViewById(R.id.call_submit).performClick();
        assertEquals("tel:13912344321", waitForStarted(d).getDataString());

        // The reminder toggle is checked on the server flag isRemindTime and not only on the
        // screen.
        click(d, R.id.remind_toggle_btn);
        waitForToast("提醒设置成功");
        assertTrue(customer("A1002").get("isRemindTime").getAsBoolean());
        assertEquals(View.VISIBLE, d.findViewById(R.id.remind_time_ly).getVisibility());

        // For this record the sign button opens a dialog of blocking prompts instead of starting
        // signing. The first two prompts are checked by title.
        click(d, R.id.sign_btn);
        ListView prompts = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        assertEquals("客户未报备通过，不能签约", ((DealPromptsEntity) prompts.getAdapter().getItem(0)).title);
        assertEquals("客户未上门，不能签约", ((DealPromptsEntity) prompts.getAdapter().getItem(1)).title);
        ShadowDialog.getLatestDialog().dismiss();

        click(d, R.id.customerLabelLayout);
        Intent labels = waitForStarted(d);
        assertEquals(SelectCustomerLabelsActivity.class.getName(), labels.getComponent().getClassName());
        // The labels screen gets customerId C2, a different key from the applyId A1002 used for
        // server lookups.
        assertEquals("C2", labels.getStringExtra("customerId"));

        // Going back sets result code 101 and puts the completed number in the phoneNumber extra.
        click(d, R.id.topbar_goback_btn);
        assertEquals(101, Shadows.shadowOf(d).getResultCode());
        assertEquals("13912344321", Shadows.shadowOf(d).getResultIntent().getStringExtra("phoneNumber"));
    }

    @Test
    public void signableCustomerStartsSigningAndAFollowUpShowsOnTheDetail() throws Exception {
        ProjectAgentActivity pa = tab1("13800000004");
        HouseCustomerFollowActivity d = detail(openRow(pa, "王小明"), "王小明");
        assertEquals("自住、学区、广东广州天河", text(d, R.id.labels_tv));
        ListView follows = d.findViewById(R.id.customer_follow_list);
        assertEquals("客户已到访，对三房感兴趣", ((FollowEntity) follows.getAdapter().getItem(0)).content);
        // For record A1001 signing is allowed, so the same button starts SignCustomerActivity with
        // the applyId as an extra.
        click(d, R.id.sign_btn);
        Intent sign = waitForStarted(d);
        assertEquals(SignCustomerActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("A1001", sign.getStringExtra("applyId"));

        // On this detail, phone_tv is labelled as a follow-up and opens HouseSalerResultActivity
        // instead of dialing.
        assertEquals("验客跟进", text(d, R.id.phone_tv));
        click(d, R.id.phone_tv);
        Intent followIntent = waitForStarted(d);
        HouseSalerResultActivity result = start(HouseSalerResultActivity.class, followIntent);
        waitFor(() -> "王小明".equals(text(result, R.id.cus_name_tv)));
        type(result, R.id.customerFollow_tv, "客户再次来电询价");
        click(result, R.id.submit_btn);
        waitForToast("操作成功");
        // The follow screen's result code is handed back without data. The new follow must then
        // appear at position 0, so the newest follow leads the list.
        Shadows.shadowOf(d).receiveResult(followIntent, Shadows.shadowOf(result).getResultCode(), null);
        waitFor(() -> "客户再次来电询价".equals(((FollowEntity) ((ListView) d.findViewById(R.id.customer_follow_list))
                .getAdapter().getItem(0)).content));
    }

    @Test
    public void abroadDetailFollowsUpThroughItsOwnUrls() throws Exception {
        ProjectAgentActivity pa = tab1("13800000006");
        Intent rowIntent = openRow(pa, "钱多多");
        // This row intent carries customerId as an int extra, 2 here, which getIntExtra reads with
        // a default of 0.
        assertEquals(2, rowIntent.getIntExtra("customerId", 0));
        HouseCustomer_Liv_OverSeaActivity d = start(HouseCustomer_Liv_OverSeaActivity.class, rowIntent);
        waitFor(() -> "钱多多".equals(text(d, R.id.cus_name_tv)));
        assertEquals("[惠州]山水居", text(d, R.id.cus_area_tv));
        click(d, R.id.sms_btn);
        assertEquals("smsto:13300006666", waitForStarted(d).getDataString());
        // Here phone_tv opens a call popup for a project contact instead of the customer, so its
        // title differs from the customer call title.
        click(d, R.id.phone_tv);
        assertEquals("联系项目专员：刘洋", ((TextView) latestPopup().getContentView().findViewById(R.id.call_title)).getText());

        assertEquals("验客跟进", text(d, R.id.house_tv));
        click(d, R.id.house_tv);
        HouseSalerResultActivity result = follow(d, HouseSalerResultActivity.class);
        waitFor(() -> "钱多多".equals(text(result, R.id.cus_name_tv)));
        // The follow screen opened from this detail hides label_layout. Submitting it goes on to
        // LeadToSelectCustomerLabelsActivity.
        assertEquals(View.GONE, result.findViewById(R.id.label_layout).getVisibility());
        type(result, R.id.customerFollow_tv, "客户确认冬季来访");
        click(result, R.id.submit_btn);
        Intent lead = waitForStarted(result);
        assertEquals(LeadToSelectCustomerLabelsActivity.class.getName(), lead.getComponent().getClassName());
        // The last row of the follows table is the one just written, and its createUser is checked
        // as 6.
        JsonObject last = StandInServer.table("follows").get(StandInServer.table("follows").size() - 1);
        assertEquals("客户确认冬季来访", last.get("content").getAsString());
        assertEquals("6", last.get("createUser").getAsString());
    }

    @Test
    public void abroadDetailCallButtonsDoNothingWhileTheCustomerIsNotLoaded() throws Exception {
        storeAgent("13800000006");
        // The static detail URL is swapped only around start, so the detail load made while
        // starting uses it. The finally restores the original even if start throws, so other tests
        // are not affected.
        String url = Define.URL_PROJECT_Over_Sea_Detail;
        Define.URL_PROJECT_Over_Sea_Detail = "http://api.housing-one.example:9/closed";
        HouseCustomer_Liv_OverSeaActivity d;
        try {
            d = start(HouseCustomer_Liv_OverSeaActivity.class, new Intent()
                    .putExtra("houseId", "A3001").putExtra("roletype", "ProjectSale").putExtra("customerId", 3));
        } finally {
            Define.URL_PROJECT_Over_Sea_Detail = url;
        }
        // With no customer loaded, none of the three call triggers may show a popup, so
        // latestPopup stays null.
        click(d, R.id.phone_imgbtn);
        click(d, R.id.cus_from_name_tv);
        click(d, R.id.manager_tel);
        assertNull(latestPopup());
    }

    @Test
    public void abroadDetailOfACustomerWithoutFollowsReportsTheCompletedNumberBackToTheSalesList() throws Exception {
        storeAgent("13800000006");
        // Giving record A3001 a masked customerTel makes the phone-complete button available. This
        // detail is opened with roletype HouseSale.
        customer("A3001").addProperty("customerTel", "852****4567");
        HouseCustomer_Liv_OverSeaActivity d = start(HouseCustomer_Liv_OverSeaActivity.class, new Intent()
                .putExtra("houseId", "A3001").putExtra("roletype", "HouseSale").putExtra("customerId", 3));
        waitFor(() -> "李汤姆".equals(text(d, R.id.cus_name_tv)));
        click(d, R.id.cus_phone_complete);
        View pop = latestPopup().getContentView();
        ((TextView) pop.findViewById(R.id.complete_phone_et)).setText("85291234567");
        pop.findViewById(R.id.complete_phone_ok_btn).performClick();
        waitFor(() -> "85291234567".equals(text(d, R.id.cus_phone_tv)));
        click(d, R.id.topbar_goback_btn);
        // Back sets result code 102. Because this customer has no follows, latestFollow is present
        // as an empty string.
        assertEquals(102, Shadows.shadowOf(d).getResultCode());
        assertEquals("", Shadows.shadowOf(d).getResultIntent().getStringExtra("latestFollow"));
    }

    @Test
    public void reportAssignmentSubmitsConclusionSalesNotePhotoAndReminder() throws Exception {
        ProjectAgentActivity pa = tab1("13800000004");
        Intent rowIntent = openRow(pa, "李小红");
        HouseCustomerFollowActivity d = detail(rowIntent, "李小红");
        assertEquals("报备分配", text(d, R.id.house_tv));
        click(d, R.id.house_tv);
        Intent orderIntent = waitForStarted(d);
        // The order screen is built with an ActivityController instead of start. This lets the
        // test pause, stop and restart it around the photo picker result.
        ActivityController<HouseSalerOrderActivity> c = Robolectric.buildActivity(HouseSalerOrderActivity.class, orderIntent).setup();
        HouseSalerOrderActivity order = c.get();
        waitFor(() -> "李小红".equals(text(order, R.id.cus_name_tv)));
        // Submitting before anything is chosen is refused with a toast.
        click(order, R.id.btn_submit);
        waitForToast("您还未做任何操作");

        click(order, R.id.result_ok);
        assertEquals(View.VISIBLE, order.findViewById(R.id.feipei_ll).getVisibility());
        GridView sales = order.findViewById(R.id.saler_list);
        assertEquals("李娜", ((TextView) sales.getAdapter().getView(1, null, sales).findViewById(R.id.public_btn)).getText());
        // The salesperson at grid position 1 is the one later stored as salesId 2. Position and id
        // are both passed as 1.
        sales.performItemClick(sales.getAdapter().getView(1, null, sales), 1, 1);
        click(order, R.id.level_urgency);
        type(order, R.id.customerFollow_tv, "已约看房");
        // The counter shows typed length over a limit of 200: four typed characters give 4/200.
        assertEquals("4/200", text(order, R.id.count_tv));
        // The template link is reached by its shown text, and clickText routes the tap to its
        // clickable parent.
        clickText(order.getWindow().getDecorView(), "选择模板");
        Intent templateIntent = waitForStarted(order);
        TemplateActivity templates = start(TemplateActivity.class, templateIntent);
        ListView templateList = templates.findViewById(android.R.id.list);
        waitFor(() -> templateList.getAdapter() != null && templateList.getAdapter().getCount() == 3);
        templateList.performItemClick(templateList.getAdapter().getView(0, null, templateList), 0, 0);
        // The picked template is handed back by hand. The assertion shows it appended to the typed
        // note on a new line after a prefix.
        Shadows.shadowOf(order).receiveResult(templateIntent, Shadows.shadowOf(templates).getResultCode(),
                Shadows.shadowOf(templates).getResultIntent());
        assertEquals("已约看房\n我的模板：已约周末看房", text(order, R.id.customerFollow_tv));
        click(order, R.id.remind_toggle_btn);

        GridView photos = order.findViewById(R.id.house_photo_grid_view);
        // Tapping grid position 0 while there are no photos opens ImageGridActivity, the picker.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        Intent picker = waitForStarted(order);
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
        // The screen is stopped, the picked paths are placed in the static Bimp.tickedPaths, and
        // the result is delivered. The screen is then restarted, and the photos load after it
        // resumes.
        c.pause().stop();
        Bimp.tickedPaths.addAll(Arrays.asList(picture("kept"), picture("dropped")));
        Shadows.shadowOf(order).receiveResult(picker, 100, null);
        c.restart().start().resume();
        // Two decoded bitmaps give three grid cells, one more than the photos.
        waitFor(() -> Bimp.bitmaps.size() == 2 && photos.getAdapter().getCount() == 3);
        // Deleting cell 1 removes the second photo, the one named dropped. This leaves one photo
        // plus the extra cell.
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.delete_btn).performClick();
        assertEquals(2, photos.getAdapter().getCount());
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        assertNull(Shadows.shadowOf(order).peekNextStartedActivity()); // a local photo has no server preview

        // Submit writes conclusion 1, salesId 2, level a and the reminder flag to record A1002. It
        // also adds one follows row whose single attachment path contains kept.
        click(order, R.id.btn_submit);
        Intent lead = waitForStarted(order);
        assertEquals(LeadToSelectCustomerLabelsActivity.class.getName(), lead.getComponent().getClassName());
        JsonObject a = customer("A1002");
        assertEquals("1", a.get("propertyDeveloperRecordStatus").getAsString());
        assertEquals("2", a.get("salesId").getAsString());
        assertEquals("a", a.get("level").getAsString());
        assertTrue(a.get("isRemindTime").getAsBoolean());
        JsonObject note = StandInServer.table("follows").get(StandInServer.table("follows").size() - 1);
        assertEquals("已约看房\n我的模板：已约周末看房", note.get("content").getAsString());
        assertEquals(1, note.getAsJsonArray("attachments").size());
        assertTrue(note.getAsJsonArray("attachments").get(0).getAsString().contains("kept"));

        // The result chain is unwound by hand: the lead screen returns cancelled, the order result
        // goes to the detail, and the detail's back result goes to the list. The list row must
        // then show the assigned salesperson and the passed status.
        Shadows.shadowOf(order).receiveResult(lead, Activity.RESULT_CANCELED, null);
        Shadows.shadowOf(d).receiveResult(orderIntent, Shadows.shadowOf(order).getResultCode(), Shadows.shadowOf(order).getResultIntent());
        waitFor(() -> "李娜".equals(text(d, R.id.saler_man_tv)));
        click(d, R.id.topbar_goback_btn);
        Shadows.shadowOf(pa).receiveResult(rowIntent, Shadows.shadowOf(d).getResultCode(), Shadows.shadowOf(d).getResultIntent());
        assertEquals("李娜", rowText(pa, "李小红", R.id.saler_man_tv));
        assertEquals("报备通过", rowText(pa, "李小红", R.id.saler_status_tv));
    }

    @Test
    public void anUnreadablePickedPhotoIsDroppedAndTheReportStillSubmits() throws Exception {
        ProjectAgentActivity pa = tab1("13800000004");
        HouseCustomerFollowActivity d = detail(openRow(pa, "李小红"), "李小红");
        click(d, R.id.house_tv);
        ActivityController<HouseSalerOrderActivity> c = Robolectric.buildActivity(HouseSalerOrderActivity.class, waitForStarted(d)).setup();
        HouseSalerOrderActivity order = c.get();
        waitFor(() -> "李小红".equals(text(order, R.id.cus_name_tv)));
        GridView photos = order.findViewById(R.id.house_photo_grid_view);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        Intent picker = waitForStarted(order);
        c.pause().stop();
        // The ticked path points to a file that does not exist. selectedPaths ending empty after
        // the resume shows that the unreadable pick was dropped.
        Bimp.tickedPaths.add(new File("no-such-photo.jpg").getAbsolutePath());
        Shadows.shadowOf(order).receiveResult(picker, 100, null);
        c.restart().start().resume();
        waitFor(() -> Bimp.selectedPaths.isEmpty());
        type(order, R.id.customerFollow_tv, "已约看房");
        click(order, R.id.btn_submit);
        assertEquals(LeadToSelectCustomerLabelsActivity.class.getName(), waitForStarted(order).getComponent().getClassName());
        JsonObject note = StandInServer.table("follows").get(StandInServer.table("follows").size() - 1);
        // The note still saves with only its typed text and an empty attachments array.
        assertEquals("已约看房", note.get("content").getAsString());
        assertEquals(0, note.getAsJsonArray("attachments").size());
    }

    @Test
    public void editedLabelsAreSavedAndShownOnTheDetail() throws Exception {
        ProjectAgentActivity pa = tab1("13800000004");
        HouseCustomerFollowActivity d = detail(openRow(pa, "王小明"), "王小明");
        click(d, R.id.customerLabelLayout);
        Intent labelsIntent = waitForStarted(d);
        SelectCustomerLabelsActivity labels = start(SelectCustomerLabelsActivity.class, labelsIntent);
        ViewGroup rows = labels.findViewById(R.id.linearLayout);
        // Three label rows load, and the summary starts with three saved labels. Tapping one in
        // the summary removes it, leaving two.
        waitFor(() -> rows.getChildCount() == 3);
        ViewGroup summary = labels.findViewById(R.id.selected_label_view);
        assertEquals(3, summary.getChildCount());
        clickText(summary, "自住");
        assertEquals(2, summary.getChildCount());

        // Each row must be expanded through item_ly before its options can be tapped. The two
        // added options bring the summary to four.
        rows.getChildAt(0).findViewById(R.id.item_ly).performClick();
        clickText(rows.getChildAt(0).findViewById(R.id.multi_group_view), "投资");
        rows.getChildAt(1).findViewById(R.id.item_ly).performClick();
        clickText(rows.getChildAt(1).findViewById(R.id.multi_group_view), "交通");
        assertEquals(4, summary.getChildCount());
        rows.getChildAt(2).findViewById(R.id.item_ly).performClick();
        // The third row opens a cascading popup instead of options. Province 0 starts checked, and
        // picking province 1 refills the city list, whose first entry is then asserted.
        View cascade = latestPopup().getContentView();
        assertEquals("意向区域", ((TextView) cascade.findViewById(R.id.cascading_title_tv)).getText());
        ListView provinces = cascade.findViewById(R.id.cascading_first_lv);
        assertEquals(0, provinces.getCheckedItemPosition());
        provinces.performItemClick(provinces.getAdapter().getView(1, null, provinces), 1, 1);
        ListView cities = cascade.findViewById(R.id.cascading_second_lv);
        assertEquals("三亚", cities.getAdapter().getItem(0));
        cascade.findViewById(R.id.cascading_ok_btn).performClick();
        clickText(labels.getWindow().getDecorView(), "保存");
        waitForToast("保存成功");
        // The saved tags are joined by @, and the cascading label is stored as its title, a colon,
        // and its three levels joined by #. The detail shows the labels joined by 、 with the
        // levels run together.
        assertEquals("投资@学区@交通@意向区域:海南#三亚#海棠", tags("A1001"));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(labels).getResultCode());
        Shadows.shadowOf(d).receiveResult(labelsIntent, Activity.RESULT_OK, null);
        waitFor(() -> "投资、学区、交通、海南三亚海棠".equals(text(d, R.id.labels_tv)));
    }

    @Test
    public void guidedLabelsAfterAFollowUpKeepTheLimitAndSaveOnlyTheCurrentChoice() throws Exception {
        ProjectAgentActivity pa = tab1("13800000004");
        HouseCustomerFollowActivity d = detail(openRow(pa, "李小红"), "李小红");
        click(d, R.id.phone_tv);
        HouseSalerResultActivity result = follow(d, HouseSalerResultActivity.class);
        waitFor(() -> "李小红".equals(text(result, R.id.cus_name_tv)));
        type(result, R.id.customerFollow_tv, "客户考虑中");
        click(result, R.id.submit_btn);
        LeadToSelectCustomerLabelsActivity lead = follow(result, LeadToSelectCustomerLabelsActivity.class);
        ListView rows = lead.findViewById(R.id.list_view);
        // The guided labels screen shows two rows for this customer.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_ly).performClick();
        View purpose = rows.getAdapter().getView(0, null, rows);
        // Ticking a second purpose while one is already chosen raises the limit toast and keeps
        // the first choice, so the save stores only that one.
        clickText(purpose, "自住");
        clickText(purpose, "投资");
        waitForToast("购房目的最多可以选择1个");
        clickText(lead.getWindow().getDecorView(), "保存");
        waitForToast("保存成功");
        assertEquals("自住", tags("A1002"));

        // Unticking the first purpose and ticking the second, then saving, replaces the stored
        // tags with just the new choice.
        clickText(purpose, "自住");
        clickText(purpose, "投资");
        clickText(lead.getWindow().getDecorView(), "保存");
        waitFor(() -> tags("A1002").equals("投资"));
    }
}
