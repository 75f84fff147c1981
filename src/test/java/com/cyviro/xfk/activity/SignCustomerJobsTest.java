/*
 * Drives the deal-signing form with Robolectric, from a customer detail's sign button through its
 * pickers (seller type, commissioners, date, payment method, album and camera photos) to the deals
 * table that StandInServer holds after submit. device() backs a "media" provider with four album
 * rows that point at real image files. Bimp's static photo state is cleared before and after each
 * test so picks cannot leak between them. Screens hand results back by hand: back() copies a
 * finished screen's result into its starter, and backFromPicker() adds the form's pause, stop,
 * restart and resume around it so the picks get decoded. openSign() must run first, since it sets
 * ctl and sign, which most helpers read.
 */
package com.cyviro.xfk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.cyviro.xfk.util.Bimp;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Recording a signed deal from a customer detail: the form, its pickers, photos and submit. */
public class SignCustomerJobsTest extends AppTestBase {

    /**
     * Granted as a pair; the picker's permission callback is then fed one grant result per entry,
     * hence the two zeros given to it.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set by openSign; backFromPicker replays the form's lifecycle through it, and tests destroy
     * it before opening the form a second time.
     */
    private ActivityController<SignCustomerActivity> ctl;
    /**
     * Usually ctl's activity, but the oversea test assigns it directly from start(), leaving ctl
     * untouched.
     */
    private SignCustomerActivity sign;

    /**
     * Bimp is cleared first so that counts such as maxSel start from an empty selection; storage
     * is marked mounted before files are written under it.
     */
    @Before
    public void device() throws Exception {
        Bimp.removeAllData();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The album: four images on the device, three from the camera and one screenshot, newest first.
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
        // Row i gets _ID i and file name img i, so an uploaded name like img2.JPEG can be traced
        // back to the fourth row's image.
        String[] buckets = {"Camera", "Camera", "Screenshots", "Camera"};
        for (int i = 0; i < buckets.length; i++) {
            File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + buckets[i] + "/img" + i + ".png");
            f.getParentFile().mkdirs();
            // Each row points at a real, decodable copy of the launcher icon; the unreadable-photo
            // test deletes one of these copies to make decoding fail.
            Files.copy(Paths.get("src/main/res/drawable/ic_launcher.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            rows.addRow(new Object[]{i, f.getPath(), buckets[i]});
        }
        // MediaStore URIs use the "media" authority, so the album queries made by the picker land
        // on this provider.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            // The same cursor is handed out on every query; rewinding it to before the first row
            // keeps a second query from starting at the end and seeing no rows.
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { rows.moveToPosition(-1); return rows; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    /**
     * Cleared again so photos picked here do not reach tests in other classes.
     */
    @After
    public void forgetPhotos() {
        Bimp.removeAllData();
    }

    /** The customer detail, then its sign button, as the commissioner goes: the form once loaded. */
    private void openSign(String phone, String applyId) throws Exception {
        // The agent is stored before the detail starts, because the detail loads as that agent.
        storeAgent(phone);
        Intent in = new Intent().putExtra("houseId", applyId).putExtra("roletype", "ProjectSale");
        HouseCustomerFollowActivity detail = start(HouseCustomerFollowActivity.class, in);
        // An empty customer name means the detail has not finished loading, and the sign button
        // would be tapped too early.
        waitFor(() -> !text(detail, R.id.cus_name_tv).isEmpty());
        click(detail, R.id.sign_btn);
        // setup() runs create, start and resume with the intent the detail fired; keeping the
        // controller lets later steps stop and restart the form.
        ctl = Robolectric.buildActivity(SignCustomerActivity.class, started(detail, SignCustomerActivity.class)).setup();
        sign = ctl.get();
        // Once the form's data has loaded, exactly one of the two panels is meant to show: the
        // editable form or the read-only deal.
        waitFor(() -> shown(sign, R.id.can_edit_ly) || shown(sign, R.id.can_not_edit_ly));
    }

    /**
     * Waits for the next started intent and checks its target class, so a wrong navigation fails
     * here and not at a later cast.
     */
    private static Intent started(Activity from, Class<?> type) {
        Intent next = waitForStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the view, or the nearest row around it that takes the tap. */
    private static void tap(View v) {
        // Climbs to the first ancestor that has a click listener; the view itself or one of its
        // ancestors must have one.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Idling runs whatever the click posted before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /**
     * Depth-first, parent before children, and returns the first TextView (buttons included) whose
     * text equals the given one exactly; null if none matches.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof check sits in the loop condition, so a leaf view runs the loop zero
        // times.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tapText(Activity a, String text) {
        tap(byText(a.getWindow().getDecorView(), text));
    }

    /** Row pos of a list or grid as its adapter draws it, with the listeners the adapter sets. */
    private static View row(AdapterView<?> list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    private static View row(Activity a, int listId, int pos) {
        return row((AdapterView<?>) a.findViewById(listId), pos);
    }

    /**
     * Counts adapter items, including extra cells such as the photo grid's add cell, rather than
     * the children drawn on screen.
     */
    private static int count(Activity a, int listId) {
        return ((AdapterView<?>) a.findViewById(listId)).getAdapter().getCount();
    }

    /** The finished screen's result goes back to the one that started it. */
    private static void back(Activity to, Intent started, Activity from) {
        assertTrue(from.isFinishing());
        ShadowActivity f = Shadows.shadowOf(from);
        Shadows.shadowOf(to).receiveResult(started, f.getResultCode(), f.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The form's photo grid: taps cell pos, which leaves the form for the picker or the preview. */
    private void tapPhoto(int pos) {
        // performItemClick calls the grid's item listener with a freshly drawn cell, as a user tap
        // would.
        AdapterView<?> grid = (AdapterView<?>) sign.findViewById(R.id.photo_grid_view);
        grid.performItemClick(row(grid, pos), pos, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Back on the form from the picker: its result, then the restart that decodes the picks. */
    private void backFromPicker(Activity picker, int photos) {
        // The form is paused and stopped while the picker covers it, then gets the result, then
        // restarts and resumes; the wait is on decoded bitmaps, which can be fewer than the picks
        // when a file cannot be read.
        ctl.pause().stop();
        back(sign, picker.getIntent(), picker);
        ctl.restart().resume();
        waitFor(() -> Bimp.bitmaps.size() == photos);
    }

    private ImageGridActivity openPicker() {
        // While the form is below its limit, the last grid cell is the add cell; on a fresh form
        // the count is 1, so cell 0 is tapped.
        tapPhoto(count(sign, R.id.photo_grid_view) - 1);
        return start(ImageGridActivity.class, started(sign, ImageGridActivity.class));
    }

    private static void pick(ImageGridActivity picker, int... cells) {
        for (int cell : cells) {
            // Cell 0 of the picker is the camera cell, so album picks start at 1: cell n shows
            // album row n-1, and picking 1, 2 and 3 ticks img0, img1 and img2.
            row(picker.gridView, cell).performClick();
        }
    }

    private void fillAndSubmit(String area) {
        // The area is typed just before the submit label is tapped, so every test that submits
        // passes that check.
        type(sign, R.id.area, area);
        tapText(sign, "提交签约");
    }

    private static Dialog signed() {
        // The latest dialog can be one without a content view, so the wait is for one that has it
        // before the success text is checked.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("签约成功", ((TextView) d.findViewById(R.id.content)).getText().toString());
        return d;
    }

    /**
     * Returns null when no deal has this applyId, which is how the tests show that a refused
     * submit stored nothing.
     */
    private static JsonObject deal(String applyId) {
        for (JsonObject d : StandInServer.table("deals")) {
            if (applyId.equals(d.get("applyId").getAsString())) {
                return d;
            }
        }
        return null;
    }

    /** The names of the deal's stored pictures, without the stand-in's prefix, sorted. */
    private static List<String> stored(String applyId) {
        List<String> names = new ArrayList<>();
        // dealPic joins paths with '#'. The regex drops everything up to the last slash plus an
        // optional digits-and-underscore prefix, so "/upload/deal/D1_1.png" stays "D1_1.png",
        // because 'D' is not a digit.
        for (String p : deal(applyId).get("dealPic").getAsString().split("#")) {
            names.add(p.replaceAll(".*/(\\d+_)?", ""));
        }
        // Sorted so that the comparisons do not depend on upload order.
        java.util.Collections.sort(names);
        return names;
    }

    private EmployeeActivity openEmployees(int slotId) {
        tap(sign, slotId);
        EmployeeActivity e = start(EmployeeActivity.class, started(sign, EmployeeActivity.class));
        // The list loads after the screen opens, so the wait is for at least one row.
        waitFor(() -> count(e, R.id.employee_list_view) > 0);
        return e;
    }

    /** Picks the listed commissioner called name and confirms; the form shows them in the slot. */
    private void chooseEmployee(EmployeeActivity e, String name) {
        // Every row whose name matches is clicked, not only the first, and then the choice is
        // confirmed and handed back to the form.
        ListView list = (ListView) e.findViewById(R.id.employee_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = row(list, i);
            if (name.equals(text(r, R.id.employee_name))) {
                r.performClick();
            }
        }
        tapText(e, "确定");
        back(sign, e.getIntent(), e);
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void frozenDealShowsReadOnlyPanelWithListsAndPhotos() throws Exception {
        // A1003 already has a deal, so the form opens on the read-only panel.
        openSign("13800000001", "A1003");
        assertTrue(shown(sign, R.id.can_not_edit_ly));
        assertFalse(shown(sign, R.id.can_edit_ly));
        assertEquals("XFKBB1003", text(sign, R.id.odd_number_tv));
        assertEquals("张伟  13800000001", text(sign, R.id.project_commmision_a));
        // platform rows price x rate + amount, and the A seller's row
        assertEquals("30000.00", text(row(sign, R.id.commission_list_view, 0), R.id.fee_tv));
        assertEquals("15000.00", text(row(sign, R.id.all_fee_list_view, 0), R.id.fee_tv));

        AdapterView<?> photos = (AdapterView<?>) sign.findViewById(R.id.accessory_grid_view);
        assertEquals(1, photos.getCount());
        // The read-only photo opens the preview with the server path list, and that preview hides
        // the delete button.
        photos.performItemClick(row(photos, 0), 0, 0);
        Intent preview = started(sign, PicturePreviewActivity.class);
        assertEquals("/upload/deal/D1_1.png", preview.getStringArrayListExtra("List").get(0));
        PicturePreviewActivity p = start(PicturePreviewActivity.class, preview);
        assertFalse(shown(p, R.id.picture_delete_btn));
    }

    @Test
    public void distributionTypeFillsCommissionSlotsAndFollowsThePrice() throws Exception {
        // The nodata1 view shows before any seller type is chosen.
        openSign("13800000004", "A1001");
        assertTrue(shown(sign, R.id.nodata1));
        type(sign, R.id.sign_price, "2000000");

        tap(sign, R.id.sign_type);
        Intent toTeams = started(sign, SignCustomerSelectActivity.class);
        // The form asks the team list for seller type "a", which the stored agent gets on this
        // project.
        assertEquals("a", toTeams.getStringExtra("sellerType"));
        SignCustomerSelectActivity teams = start(SignCustomerSelectActivity.class, toTeams);
        waitFor(() -> count(teams, R.id.sign_seller_list) == 1);
        row(teams, R.id.sign_seller_list, 0).performClick();
        Intent toTypes = started(teams, SignCustomSelectSubActivity.class);
        SignCustomSelectSubActivity types = start(SignCustomSelectSubActivity.class, toTypes);
        waitFor(() -> count(types, R.id.sign_sub_seller_list) == 2);
        View first = row(types, R.id.sign_sub_seller_list, 0);
        assertEquals("佣金:成交价*1%", text(first, R.id.pay_fee1));
        first.performClick();
        // Results unwind in reverse order: house types to teams, then teams to the form.
        back(teams, toTypes, types);
        back(sign, toTeams, teams);

        assertEquals("三房", text(sign, R.id.sign_type));
        assertEquals("首付两成", text(sign, R.id.sign_type_remark));
        assertEquals("现金奖", text(sign, R.id.commission_title1));
        // At a price of 2000000, the 1% slot gives 20000.00 and the A total of 11000.00 is 1000.00
        // plus 0.5% of the price, 10000.00.
        assertEquals("2000.00", text(sign, R.id.commission_total1));
        assertEquals("佣金", text(sign, R.id.commission_title2));
        assertEquals("20000.00", text(sign, R.id.commission_total2));
        assertEquals("A类佣金(11000.00元)", text(sign, R.id.ab_total_price));

        // each slot follows the new price: rate x price + amount
        type(sign, R.id.sign_price, "1500000");
        // At 1500000: 1% gives 15000.00 and 0.5% gives 7500.00, so A is 1000.00 + 7500.00 =
        // 8500.00 and the platform total is 15000.00 + 2000.00 = 17000.00.
        assertEquals("15000.00", text(sign, R.id.commission_total2));
        assertEquals("1000.00", text(sign, R.id.commission_total3));
        assertEquals("7500.00", text(sign, R.id.commission_total4));
        assertEquals("平台佣金 (17000.00元)", text(sign, R.id.total_price_text));
        assertEquals("A类佣金(8500.00元)", text(sign, R.id.ab_total_price));

        // opened again, the deal shows the A seller's commission only
        type(sign, R.id.room_number, "3栋502");
        fillAndSubmit("89");
        signed();
        // Destroyed before openSign builds a new controller for the second visit.
        ctl.pause().stop().destroy();
        openSign("13800000004", "A1001");
        assertEquals("A类佣金(8500.00元)", text(sign, R.id.ab_total_price));
    }

    @Test
    public void aHouseTypeRowReusedFromASingleFeeShowsBothFees() throws Exception {
        // 两房 keeps its platform 佣金 only
        StandInServer.table("teams").get(0).getAsJsonArray("houseTypes").get(1).getAsJsonObject()
                .getAsJsonArray("commissionTypes").remove(1);
        storeAgent("13800000004");
        // Started directly with a team id and seller type, without going through the form.
        SignCustomSelectSubActivity types = start(SignCustomSelectSubActivity.class,
                new Intent().putExtra("tuanId", "T1").putExtra("sellerType", "a"));
        waitFor(() -> count(types, R.id.sign_sub_seller_list) == 2);
        ListView list = (ListView) types.findViewById(R.id.sign_sub_seller_list);
        // A single-fee row shows its fee in pay_fee_center.
        assertEquals("佣金:成交价*0.8%", text(row(list, 1), R.id.pay_fee_center));
        // scrolled, the list draws 三房 in the row 两房 had
        View reused = list.getAdapter().getView(0, row(list, 1), list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.pay_fee1).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.pay_fee).getVisibility());
    }

    @Test
    public void commissionersArePickedSearchedRefusedTwiceAndCleared() throws Exception {
        openSign("13800000004", "A1001");
        // The A slot starts out holding the logged-in agent.
        assertEquals("赵敏  13800000004", text(sign, R.id.project_search_a_name));

        EmployeeActivity a = openEmployees(R.id.project_search_a_name);
        assertEquals(3, count(a, R.id.employee_list_view));
        chooseEmployee(a, "张伟");
        assertEquals("张伟  13800000001", text(sign, R.id.project_search_a_name));

        EmployeeActivity b = openEmployees(R.id.project_search_b_name);
        // agenId carries the id now held by the A slot, the same id later stored as
        // projectCommissionerAId.
        assertEquals("1", b.getIntent().getStringExtra("agenId"));
        assertEquals(2, count(b, R.id.employee_list_view));
        type(b, R.id.employee_search_work, "张伟");
        tapText(b, "搜索");
        waitFor(() -> count(b, R.id.employee_list_view) == 1);
        chooseEmployee(b, "张伟");
        assertEquals("张伟  13800000001", text(sign, R.id.project_search_b_name));

        fillAndSubmit("89");
        // The same commissioner in both slots is refused with a toast, and no deal is stored.
        waitForToast("不能选择两个相同的专员");
        assertNull(deal("A1001"));

        // Clearing puts the placeholder back in the B slot, and that empty slot is submitted as an
        // empty id.
        tapText(sign, "清除");
        assertEquals("选择专员", text(sign, R.id.project_search_b_name));
        tapText(sign, "提交签约");
        signed();
        assertEquals("1", deal("A1001").get("projectCommissionerAId").getAsString());
        assertEquals("", deal("A1001").get("projectCommissionerBId").getAsString());
    }

    @Test
    public void signDateAndPaymentMethodArePicked() throws Exception {
        openSign("13800000004", "A1001");
        assertEquals("一次性付款", text(sign, R.id.select_pay_type_tv));

        tap(sign, R.id.sign_date);
        Intent toDate = started(sign, CalanderPickerActivity.class);
        // The date screen is opened with its type flag set to true.
        assertTrue(toDate.getBooleanExtra("type", false));
        CalanderPickerActivity date = start(CalanderPickerActivity.class, toDate);
        ((DatePicker) date.findViewById(R.id.start_date_picker)).updateDate(2024, 5, 18);
        click(date, R.id.date_confirm_btn);
        // 210 is the code the date screen sets when confirmed, and back() hands it to the form.
        assertEquals(210, Shadows.shadowOf(date).getResultCode());
        back(sign, toDate, date);
        assertEquals("2024-06-18", text(sign, R.id.sign_date));

        tap(sign, R.id.select_pay_type_tv);
        // The payment methods appear in a popup window, found through the application's latest
        // popup.
        ListView methods = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pay_type_list);
        methods.performItemClick(row(methods, 2), 2, 2);
        assertEquals("公积金贷款", text(sign, R.id.select_pay_type_tv));

        fillAndSubmit("89");
        signed();
        assertEquals("2024-06-18", deal("A1001").get("signTimeStr").getAsString());
        assertEquals("公积金贷款", deal("A1001").get("paymentMethod").getAsString());
    }

    @Test
    public void aProjectWithoutPaymentMethodsStillFillsTheForm() throws Exception {
        // The project's payment methods are replaced with an empty array before the form loads;
        // the method text stays empty while the rest of the form still fills.
        StandInServer.table("projects").get(0).add("paymentMethods", new JsonArray());
        openSign("13800000004", "A1001");
        assertEquals("", text(sign, R.id.select_pay_type_tv));
        assertEquals("王小明", text(sign, R.id.owner_name));
    }

    @Test
    public void photosArePickedFromTheAlbumsDeletedAndUploaded() throws Exception {
        openSign("13800000004", "A1001");
        // With no photos, only the add cell is shown.
        assertEquals(1, count(sign, R.id.photo_grid_view));

        // storage is granted only after the picker asked for it
        ImageGridActivity picker = openPicker();
        // maxSel is 5 minus the server pictures the deal already holds; this deal has none.
        assertEquals(5, Bimp.maxSel);
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(picker).getLastRequestedPermission();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Storage is granted and the results are fed back by hand, 0 being PERMISSION_GRANTED for
        // each of the two permissions.
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        // 5 cells are the camera cell plus the four album images.
        assertEquals(5, picker.gridView.getAdapter().getCount());

        tapText(picker, "最近照片");
        ListView albums = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.bucket_list);
        // Three album rows; choosing row 2 (Screenshots) leaves 2 cells, the camera cell and the
        // single screenshot, and row 0 brings back all 5.
        assertEquals(3, albums.getCount());
        albums.performItemClick(row(albums, 2), 2, 2);
        assertEquals("Screenshots", text(picker, R.id.title));
        assertEquals(2, picker.gridView.getAdapter().getCount());
        tapText(picker, "Screenshots");
        albums = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.bucket_list);
        albums.performItemClick(row(albums, 0), 0, 0);
        assertEquals(5, picker.gridView.getAdapter().getCount());

        pick(picker, 1, 2, 3);
        assertEquals("完成(3)", text(picker, R.id.bt));
        click(picker, R.id.bt);
        backFromPicker(picker, 3);
        // Three decoded photos plus the add cell make 4.
        assertEquals(4, count(sign, R.id.photo_grid_view));

        // the second local photo goes, and with it its upload
        row(sign, R.id.photo_grid_view, 1).findViewById(R.id.delete_btn).performClick();
        assertEquals(3, count(sign, R.id.photo_grid_view));
        assertEquals(2, Bimp.selectedPaths.size());

        fillAndSubmit("89");
        signed();
        // The picks were img0, img1 and img2; deleting the second one leaves img0 and img2 to
        // upload.
        assertEquals("[img0.JPEG, img2.JPEG]", stored("A1001").toString());
    }

    @Test
    public void aPickedPhotoThatCannotBeReadIsDropped() throws Exception {
        openSign("13800000004", "A1001");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ImageGridActivity picker = openPicker();
        pick(picker, 1, 2);
        click(picker, R.id.bt);
        // the first pick is gone from the device before the form reads it
        assertTrue(new File(Bimp.tickedPaths.get(0)).delete());
        backFromPicker(picker, 1);
        assertEquals(2, count(sign, R.id.photo_grid_view));
        assertEquals(1, Bimp.hadSel);

        fillAndSubmit("89");
        signed();
        assertEquals("[img1.JPEG]", stored("A1001").toString());
    }

    @Test
    public void signIsCheckedSubmittedAndShownWhenOpenedAgain() throws Exception {
        openSign("13800000004", "A1001");
        // A masked number is refused first; then a complete number without the other required
        // fields gets the second toast, and still no deal is stored.
        type(sign, R.id.phone_number, "139****5678");
        tapText(sign, "提交签约");
        waitForToast("请补全手机号码后提交");
        type(sign, R.id.phone_number, "13912345678");
        tapText(sign, "提交签约");
        waitForToast("请填写完整资料后再提交");
        assertNull(deal("A1001"));

        type(sign, R.id.room_number, "3栋502");
        type(sign, R.id.sign_price, "1250000");
        type(sign, R.id.remark, "首付已付");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ImageGridActivity picker = openPicker();
        pick(picker, 1);
        click(picker, R.id.bt);
        backFromPicker(picker, 1);
        fillAndSubmit("89.5");
        Dialog done = signed();
        // Confirming the success dialog finishes the form.
        done.findViewById(R.id.ok).performClick();
        assertTrue(sign.isFinishing());

        JsonObject d = deal("A1001");
        assertEquals(1250000.0, d.get("roomPriceTotal").getAsDouble(), 0.001);
        // "4" is the stored agent who filled the A slot by default.
        assertEquals("4", d.get("projectCommissionerAId").getAsString());
        ctl.pause().stop().destroy();

        openSign("13800000004", "A1001");
        // On reopening, the saved fields come back in the editable form; the price is stored as a
        // double and shown without decimals.
        assertTrue(shown(sign, R.id.can_edit_ly));
        assertEquals("3栋502", text(sign, R.id.room_number));
        assertEquals("89.5", text(sign, R.id.area));
        assertEquals("1250000", text(sign, R.id.sign_price));
        assertEquals("首付已付", text(sign, R.id.remark));
        // the uploaded photo is now a server picture, before the add cell
        assertEquals("[img0.JPEG]", stored("A1001").toString());
        assertEquals(2, count(sign, R.id.photo_grid_view));
    }

    @Test
    public void overseaDetailHandsOnWhatTheFormNeeds() throws Exception {
        // c stays null if no customer has A3001, and the next line would then fail.
        JsonObject c = null;
        for (JsonObject x : StandInServer.table("customers")) {
            if ("A3001".equals(x.get("applyId").getAsString())) {
                c = x;
            }
        }
        // Both statuses are set before the detail starts, because the detail reads the customer
        // when it loads.
        c.addProperty("propertyDeveloperRecordStatus", "1");
        c.addProperty("customerVisitStatus", "1");
        storeAgent("13800000006");
        Intent in = new Intent().putExtra("houseId", "A3001").putExtra("roletype", "ProjectSale").putExtra("customerId", 3);
        HouseCustomer_Liv_OverSeaActivity detail = start(HouseCustomer_Liv_OverSeaActivity.class, in);
        waitFor(() -> shown(detail, R.id.group_btn));
        click(detail, R.id.sign_btn);
        Intent toSign = started(detail, SignCustomerActivity.class);
        // This detail passes seller type "b" and the project id on to the form, which opens with a
        // B total of 0.00.
        assertEquals("b", toSign.getStringExtra("sellerType"));
        assertEquals("P2", toSign.getStringExtra("projectId"));
        // Started without a controller, so ctl keeps no reference to this form.
        sign = start(SignCustomerActivity.class, toSign);
        waitFor(() -> shown(sign, R.id.can_edit_ly));
        assertEquals("B类佣金(0.00元)", text(sign, R.id.ab_total_price));
        assertEquals("一次性付款", text(sign, R.id.select_pay_type_tv));
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void pickerStopsAtTheLimitAndTakesACameraPhoto() throws Exception {
        openSign("13800000004", "A1001");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, STORAGE[0], STORAGE[1]);
        ImageGridActivity picker = openPicker();
        pick(picker, 1, 2, 3, 4);
        click(picker, R.id.bt);
        backFromPicker(picker, 4);

        picker = openPicker();
        // Four local photos do not lower maxSel, because only server pictures do; the four still
        // count against it, so of the next two picks only one is ticked (4 + 1 = 5).
        assertEquals(5, Bimp.maxSel);
        pick(picker, 1, 2);
        waitForToast("最多选择5张图片");
        assertEquals(1, Bimp.tickedPaths.size());

        row(picker.gridView, 0).performClick();
        // Cell 0 fires the capture intent, whose output URI comes from the app's FileProvider.
        Intent camera = Shadows.shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.cyviro.xfk.activity.FileProvider", out.getAuthority());
        // the camera writes the shared file behind that address
        Files.copy(Paths.get("src/main/res/drawable/ic_launcher.png"),
                new File(Environment.getExternalStorageDirectory(), "xfkPicture/" + out.getLastPathSegment()).toPath());
        Shadows.shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        backFromPicker(picker, 5);
        // five photos fill the grid: no add cell
        assertEquals(5, count(sign, R.id.photo_grid_view));
    }

    /** A1001's deal as signed before, holding these server pictures. */
    private static void dealWithPhotos(String dealPic) {
        // Adds a signed deal for A1001 whose '#'-joined dealPic lists server pictures, so the form
        // opens already holding them.
        JsonObject d = new JsonObject();
        d.addProperty("dealId", "D9");
        d.addProperty("applyId", "A1001");
        d.addProperty("customerName", "王小明");
        d.addProperty("customerMobile", "13912345678");
        d.addProperty("signTimeStr", "2024-06-18");
        d.addProperty("dealPic", dealPic);
        StandInServer.table("deals").add(d);
    }

    @Test
    public void deletingAServerPhotoFreesOnlyItsPlace() throws Exception {
        // With three server pictures, maxSel is 5 - 3 = 2, and the two picks fill the form.
        dealWithPhotos("/upload/deal/D1_1.png#/upload/deal/D9_2.png#/upload/deal/D9_3.png");
        openSign("13800000004", "A1001");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ImageGridActivity picker = openPicker();
        pick(picker, 1, 2);
        click(picker, R.id.bt);
        backFromPicker(picker, 2);
        // Deleting server cell 0 leaves 2 server pictures, so maxSel becomes 3, and the two local
        // picks already held count against it.
        row(sign, R.id.photo_grid_view, 0).findViewById(R.id.delete_btn).performClick();

        picker = openPicker();
        assertEquals(3, Bimp.maxSel);
        pick(picker, 3, 4);
        // Picking 3 and 4 ticks only one more: 2 local + 1 = 3, with the toast for the rest.
        waitForToast("最多选择3张图片");
        click(picker, R.id.bt);
        backFromPicker(picker, 3);
        // 2 server + 3 local photos fill the grid, with no add cell.
        assertEquals(5, count(sign, R.id.photo_grid_view));
        fillAndSubmit("89");
        signed();
        assertEquals(5, stored("A1001").size());
    }

    @Test
    public void serverPhotosArePreviewedAndDeletedLocalOnesAreNot() throws Exception {
        // Two server pictures give a grid of 3 (with the add cell) and maxSel 5 - 2 = 3.
        dealWithPhotos("/upload/deal/D1_1.png#/upload/deal/D9_2.png");
        openSign("13800000004", "A1001");
        assertEquals(3, count(sign, R.id.photo_grid_view));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ImageGridActivity picker = openPicker();
        assertEquals(3, Bimp.maxSel);
        pick(picker, 1);
        click(picker, R.id.bt);
        backFromPicker(picker, 1);
        AdapterView<?> grid = (AdapterView<?>) sign.findViewById(R.id.photo_grid_view);
        // Local photos come after the server ones, so the first decoded bitmap sits at grid
        // position 2.
        assertSame(Bimp.bitmaps.get(0), grid.getItemAtPosition(2));

        tapPhoto(2);
        // Tapping a local photo starts nothing; only a server picture opens the preview.
        assertNull(Shadows.shadowOf(sign).peekNextStartedActivity());
        tapPhoto(1);
        Intent toPreview = started(sign, PicturePreviewActivity.class);
        // The preview gets the tapped position as ID and shows it as 2 of 2.
        assertEquals(1, toPreview.getIntExtra("ID", -1));
        PicturePreviewActivity preview = start(PicturePreviewActivity.class, toPreview);
        assertEquals("2/2", text(preview, R.id.topbar_title));
        click(preview, R.id.picture_delete_btn);
        assertEquals("1/1", text(preview, R.id.topbar_title));
        click(preview, R.id.topbar_goback_btn);
        back(sign, toPreview, preview);
        // The preview deleted the second server picture, so the grid holds 1 server + 1 local +
        // the add cell, and only D1_1.png and img0 are stored.
        assertEquals(3, count(sign, R.id.photo_grid_view));

        fillAndSubmit("89");
        signed();
        assertEquals("[D1_1.png, img0.JPEG]", stored("A1001").toString());
    }
}
