/*
 * Fetches a remote version descriptor, decides whether to offer an update, downloads the chosen
 * APK and hands it to the package installer. checkNewVersion runs the check on a daemon thread
 * that posts message codes to mHandler. The handler then shows the update dialog, advances or
 * closes the download progress dialog and, on code 3, starts the install intent. newVerCode,
 * newVerName, newApkName, updateContent, progress and apkFile are written in earlier stages and
 * read in later ones, so each stage depends on the one before it. checkAppUpdate limits automatic
 * checks using the last check time kept in shared preferences.
 */
package com.cyviro.xfk.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;

import com.cyviro.xfk.activity.MoreActivity;
import com.cyviro.xfk.common.Define;
import com.cyviro.xfk.common.Log;
import com.cyviro.xfk.dialog.UpdateTipsDialog;
import com.cyviro.xfk.util.HttpRequestUtil;
import com.cyviro.xfk.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * APK更新
 */
public class ApplicationUpdates {
    private static final String TAG = ApplicationUpdates.class.getSimpleName();
    private Context context;
    /**
     * Filled from the server descriptor; -1 marks a descriptor whose fields failed to parse.
     */
    private int newVerCode = 0;
    private String newVerName = "";
    private String newApkName = "";
    /**
     * Kept so that a call made while a check is still running returns without starting a second
     * thread.
     */
    private Thread checkNewVersionThread;
    private File apkFile;
    private ProgressDialog progress;
    /**
     * Minimum gap in milliseconds between automatic checks, compared with Date.getTime
     * differences; 10800000 ms is three hours.
     */
    private int interval = 10800000;//更新间隔
    private String updateContent;

    public ApplicationUpdates(Context context) {
        this.context = context;
    }

    /**
     * 检查最新版本
     */
    public void checkNewVersion() {
        if (checkNewVersionThread != null && checkNewVersionThread.isAlive()) {
            return;
        }
        checkNewVersionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "检查更新中...");
                // The time is saved before the request is made, so a failed request still counts
                // toward the interval in checkAppUpdate.
                GlobalApplication.sharePreferenceUtil.setLastCheckAppUpdateTime(new java.util.Date().getTime());
                if (getServerVerCode()) {
                    int verCode = Define.getVerCode(GlobalApplication.CONTEXT);

                    // A newer server build posts 1 to offer the update. An equal build posts 1
                    // only when Define.isPreview is set, and the name gets the release suffix.
                    // Otherwise only a MoreActivity context gets the up-to-date toast (code 0), so
                    // automatic checks stay silent.
                    if (newVerCode > verCode) {//最新版更高，提示更新
                        mHandler.sendEmptyMessage(1);
                    } else if (newVerCode == verCode && Define.isPreview) {//正式版
                        newVerName = newVerName + "(正式版)";
                        mHandler.sendEmptyMessage(1);
                    } else if (context.getClass().equals(MoreActivity.class)) {
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
        checkNewVersionThread.setPriority(Thread.NORM_PRIORITY + 2);
        // A daemon thread does not keep the process alive while a check is pending.
        checkNewVersionThread.setDaemon(true);
        checkNewVersionThread.start();
    }


    public UpdateTipsDialog updateTipsDialog = null;

    /**
     * Passed to UpdateTipsDialog when it is built, so set it before a check can post message 1.
     */
    public boolean canGoback = true;//是否能后退

    /**
     * 检查更新Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 0 up to date, 1 update found, 2 progress in KB, 3 download finished, 4
            // protocol error, 5 I/O error. Codes 2 to 5 use progress, which exists only after the
            // dialog's enter callback has created it.
            switch (msg.what) {
                case 0:
                    GlobalApplication.showToast("当前版本已是最新版，无需更新");
                    break;
                case 1:// 有最新版本更新
                    doNewVersionUpdate();
                    break;
                case 2: // 下载处理
                    int size = msg.getData().getInt("size");
                    progress.setProgress(size);
                    // Both progress and max are whole kilobytes. For a 5,300,000-byte file, max is
                    // 5175 and the final count/1024 also reaches 5175, which shows the toast.
                    if (progress.getProgress() == progress.getMax()) {
                        GlobalApplication.showToast("下载完成");
                    }
                    break;
                case 3:// 下载完成 安装处理
                    progress.cancel();
                    doUpdate();
                    break;
                case 4:
                    // 网络连通，但客户端协议异常
                    progress.cancel();
                    GlobalApplication.showToast("客户端协议异常，下载失败");
                    break;
                case 5:
                    // 网络不通，提示网络出现异常，下载失败
                    progress.cancel();
                    GlobalApplication.showToast("网络出现异常，下载失败");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获得服务器版本信息
     *
     * @return boolean true 获取服务器版本信息成功
     */
    private boolean getServerVerCode() {
        // Any request or parse failure returns false. An empty array leaves the version fields as
        // they are and still returns true, so the caller compares the current newVerCode, which is
        // 0 on a fresh instance.
        try {
            // 通过HTTP获取最新版本号
            String strURL = Define.UPDATE_SERVER + Define.UPDATE_VERJSON;
            String json = HttpRequestUtil.getContent(strURL);
            JSONArray json_array = new JSONArray(json);
            if (json_array.length() > 0) {
                JSONObject json_data = json_array.getJSONObject(0);
                try {

                    //体验版
                    final String phone_preview = json_data.getString("phone_preview");
                    final int verCode_preview = Integer.parseInt(json_data.getString("verCode_preview"));
                    final int verCode = Integer.parseInt(json_data.getString("verCode"));
                    // The preview build is chosen only when its code is above the release code,
                    // differs from the installed code, and the user's agentTel occurs in
                    // phone_preview. For example, release 12, preview 13, installed 12 and a
                    // listed number picks build 13 with the preview suffix.
                    if (verCode_preview > verCode && verCode_preview != Define.getVerCode(GlobalApplication.CONTEXT)//体验版号大于正式版号 && 体验版不等于当前版本 && 当前用户手机号在体验名单中
                            && StringUtil.notEmpty(phone_preview)
                            && StringUtil.notEmpty(GlobalApplication.CURRENT_USER.agentTel)
                            && phone_preview.contains(GlobalApplication.CURRENT_USER.agentTel)
                            ) {
                        //新版 体验版
                        newVerCode = Integer.parseInt(json_data.getString("verCode_preview"));
                        newVerName = json_data.getString("verName_preview") + "(体验版)";
                        newApkName = json_data.getString("apkname_preview");
                    } else {
                        //新版 正式版
                        newVerCode = Integer.parseInt(json_data.getString("verCode"));
                        newVerName = json_data.getString("verName");
                        newApkName = json_data.getString("apkname");
                    }

                    // This must run after newVerCode is set, because the description URL is built
                    // from that code.
                    updateContent = getServerUpdatedContent();
                } catch (Exception e) {
                    // A missing key or non-numeric code resets the version fields and reports
                    // failure.
                    newVerCode = -1;
                    newVerName = "";
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 验证手机是否有SD卡
     *
     * @return true表示有SD卡 false表示没有SD卡
     */
    public static boolean hasSDcard() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取版本更新描述
     *
     * @return 版本更新描述
     */
    private String getServerUpdatedContent() {
        // For code 13 the URL is UPDATE_SERVER followed by "13.html?13". A failed request leaves
        // the description empty instead of failing the check.
        String strURL = Define.UPDATE_SERVER + newVerCode + ".html?" + newVerCode;
        String content = "";

        try {
            content = HttpRequestUtil.getContent(strURL);
        } catch (Exception e) {
        }

        return content;
    }

    private void doNewVersionUpdate() {
        try {
            StringBuffer sb = new StringBuffer();
            if (StringUtil.notEmpty(updateContent)) {
                sb.append(updateContent);
            }

            // The description is parsed as HTML; an empty description gives an empty Spanned.
            Spanned ss = Html.fromHtml(sb.toString());

            updateTipsDialog = new UpdateTipsDialog(context, newVerName, ss, new UpdateTipsDialog.DialogCallback() {
                @Override
                public void enter() {
                    progress = new ProgressDialog(context);// 进度条，在下载的时候实时更新进度
                    progress.setTitle("正在下载");
                    progress.setMessage("请稍候...");
                    progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progress.setIndeterminate(false);
                    progress.setCancelable(false);
                    progress.setInverseBackgroundForced(false);
                    progress.setCanceledOnTouchOutside(false);
                    // The APK name comes from the preview-or-release choice in getServerVerCode,
                    // so the download follows that choice.
                    downFile(Define.UPDATE_SERVER + newApkName);
                }
            }, canGoback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载APK，并更新
     *
     * @param url 下载地址
     */
    private void downFile(final String url) {
        progress.show();
        final HttpClient client = new DefaultHttpClient();
        final HttpGet get = new HttpGet(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // getContentLength returns -1 when the length is unknown, and the integer
                    // division then gives a max of 0.
                    progress.setMax((int) entity.getContentLength() / 1024);
                    InputStream is = entity.getContent();
                    FileOutputStream fos = null;
                    if (is != null) {
                        StringBuffer sb = new StringBuffer();
                        if (hasSDcard()) {
                            sb.append(Environment.getExternalStorageDirectory()
                                    + "/xfkApkDownCache/");// 文件路径
                        } else {
                            sb.append(Environment.getRootDirectory().getPath() + "/xfkApkDownCache/");
                        }
                        File cacheDir = new File(sb.toString());
                        if (!cacheDir.exists()) {
                            cacheDir.mkdirs();
                        }
                        File apkDir = Environment.getExternalStorageDirectory();
                        File target = new File(apkDir, newApkName);
                        // Rejects an APK name such as "../x.apk" that would resolve outside
                        // external storage. The IOException falls into the code 5 branch.
                        if (!isInsideDir(apkDir, target)) {
                            throw new IOException("invalid apk name");
                        }
                        apkFile = target;
                        fos = new FileOutputStream(apkFile);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fos.write(buf, 0, ch);
                            count += ch;
                            // Posts a progress message after each non-empty read, carrying the
                            // running total in kilobytes.
                            if (ch > 0) {
                                Message msg = new Message();
                                msg.what = 2;
                                msg.getData().putInt("size", count / 1024);
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                    fos.flush();
                    if (fos != null) {
                        fos.close();
                    }
                    // Sent only after the stream has been fully written and closed, so the
                    // installer sees the complete file.
                    mHandler.sendEmptyMessage(3); // 进入提示安装对话框
                } catch (ClientProtocolException e) {// 协议异常
                    // 网络连通，但客户端协议异常
                    mHandler.sendEmptyMessage(4);
                } catch (IOException e) {// IO异常
                    // 网络不通，提示网络出现异常，下载失败
                    mHandler.sendEmptyMessage(5);
                }
            }
        }).start();
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as /sdcard2 from matching the prefix
        // /sdcard.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * 下载后执行安装APK文件更新
     */
    private void doUpdate() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer start even when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                data = Uri.fromFile(apkFile);
            }

            intent.setDataAndType(data, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动检查APP更新
     */
    public void checkAppUpdate() {
        try {
            String t = GlobalApplication.sharePreferenceUtil.getLastCheckAppUpdateTime();//上次APP更新检查时间
            // No saved time means no earlier check, so one runs at once. Otherwise, a last check
            // two hours ago (7200000 ms) is under the interval and is skipped.
            if (StringUtil.notEmpty(t)) {
                long lastCheckTime = Long.parseLong(t);
                long nowTime = new Date().getTime();

                if (nowTime - lastCheckTime >= interval) {
                    checkNewVersion();
                }
            } else {
                checkNewVersion();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
