/*
 * Exercises the app's update check under Robolectric: each test stores an agent by phone number,
 * grants or withholds external storage, starts MainActivity and waits for the update dialog to be
 * filled with the version and notes the server returns. The first test confirms the download and
 * checks the install intent, then lowers the served verCode to 100 so the settings screen's manual
 * check reports the app as current. A second phone is offered the preview version instead. The
 * last test shows that the check waits for the storage permission result.
 */
package com.cyviro.xfk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/** The update check: the stand-in's version file, the release notes and the package it serves. */
public class UpdateCheckJobsTest extends AppTestBase {
    private static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Runs before each test, because the downloaded package is read back from the external storage
     * directory.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Grants both permissions through the application's Robolectric shadow, so later permission
     * checks see them as held.
     */
    private static void grantStorage() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /** The update prompt, once the check thread has read the version file and the notes. */
    private static Dialog tips() {
        // Another dialog could be the latest one first, so the wait also requires the new_vercode
        // view that only the update dialog has.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.new_vercode) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void updateCheckJob() throws Exception {
        storeAgent("13800000002");
        grantStorage();
        MainActivity main = start(MainActivity.class, new Intent());
        Dialog tips = tips();
        assertEquals("1.0.1", text(tips, R.id.new_vercode));
        assertEquals("1.0.1：修复客户列表筛选问题", text(tips, R.id.update_content));

        tips.findViewById(R.id.update_ok).performClick();
        waitForToast("下载完成");
        Intent install = waitForStarted(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.cyviro.xfk.activity.FileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/xfk_101.apk"));
        // Without this flag the package installer could not read the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] apk = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "xfk_101.apk").toPath());
        // An APK is a zip archive, so its first two bytes are "PK"; ISO-8859-1 maps each byte to
        // exactly one character.
        assertEquals("PK", new String(apk, 0, 2, "ISO-8859-1"));

        // the stand-in serves no newer version: the settings screen says so
        StandInServer.settings.getAsJsonObject("version").addProperty("verCode", "100");
        MoreActivity more = start(MoreActivity.class, new Intent());
        clickText(more, "检查新版本");
        waitForToast("当前版本已是最新版，无需更新");
    }

    @Test
    public void previewChannelIsOfferedToListedPhones() throws Exception {
        storeAgent("13800000001");
        grantStorage();
        start(MainActivity.class, new Intent());
        Dialog tips = tips();
        assertEquals("1.0.2(体验版)", text(tips, R.id.new_vercode));
        assertEquals("1.0.2 体验版：新增跟进模板排序", text(tips, R.id.update_content));
    }

    @Test
    public void mainChecksOnlyOnceStorageIsGranted() throws Exception {
        storeAgent("13800000002");
        MainActivity main = start(MainActivity.class, new Intent());
        // With storage not granted, starting MainActivity only asks for it, using request code 10,
        // and shows no update dialog yet.
        assertEquals(10, Shadows.shadowOf(main).getLastRequestedPermission().requestCode);
        grantStorage();
        // Granting before this callback means any permission check made while handling the result
        // sees both permissions as held.
        main.onRequestPermissionsResult(10, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("1.0.1", text(tips(), R.id.new_vercode));
    }
}
