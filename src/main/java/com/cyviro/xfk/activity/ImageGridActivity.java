/*
 * Lets the user pick images from the device's albums in a grid, or take a new photo with the
 * camera. onCreate asks the permission dispatcher to run initData, which loads the images through
 * AlbumHelper, and then builds the grid adapter; selection state is shared through Bimp's static
 * fields and the adapter. The done button or the adapter's hasSingleSel callback finishes with
 * result 100, a captured photo with 550 and its file path, and back with RESULT_CANCELED. Tapping
 * the album title opens a popup that swaps the grid between the recent photos and one album.
 */
package com.cyviro.xfk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyviro.xfk.R;
import com.cyviro.xfk.adapter.ImageGridAdapter;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.entity.AlbumModel;
import com.cyviro.xfk.entity.ImageBucketEntity;
import com.cyviro.xfk.entity.ImageItemEntity;
import com.cyviro.xfk.popupwindow.SelectPictureBucketPopWin_v4;
import com.cyviro.xfk.popupwindow.SelectPictureBucketPopWin_v4.SelCallback;
import com.cyviro.xfk.util.AlbumHelper;
import com.cyviro.xfk.util.Bimp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 这个是用于进行图片选择的Activity
 *
 */
public class ImageGridActivity extends Activity {
    /**
     * Request code for the camera intent; onActivityResult reacts only to this code.
     */
    private static final int TAKE_PICTURE = 0x000000;
    public static final String EXTRA_IMAGE_LIST = "imagelist";

    public List<ImageBucketEntity> dataList = new ArrayList<>();

    public ImageGridAdapter adapter;// 自定义的适配器
    public AlbumHelper helper;
    public Button bt;
    private AQuery aq;
    private List<AlbumModel> albumModels;
    private String title;
    private TextView titleTextView;

    public List<ImageItemEntity> allDataList = new ArrayList<>();
    public GridView gridView;
    public static Bitmap addPicBitmap;
    public ImageGridActivity instance = null;
    /**
     * Index into albumModels of the album now shown; 0 stands for the recent-photos list from
     * helper.getCurrent().
     */
    private int sel = 0;
    /**
     * Selection count last reported by the adapter's TextCallback, added to Bimp.hadSel when the
     * done button is pressed.
     */
    private int hadSel = 0;
    public SelectPictureBucketPopWin_v4 selectPictureBucketPopWin = null;
    /**
     * 拍照的图片存取路径
     */
    private String path = "";

    /**
     * The adapter is given this handler; message 0 shows the limit toast built from Bimp.maxSel,
     * and other codes do nothing.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 0) {
                GlobalApplication.showToast("最多选择" + Bimp.maxSel + "张图片");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        instance = this;
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        aq = new AQuery(this);
        // When storage permission is already held, initData runs now and fills allDataList before
        // initView hands it to the new adapter; otherwise the adapter starts with the empty list
        // and is refreshed after the grant.
        ImageGridActivityPermissionsDispatcher.initDataWithPermissionCheck(this);

        title = "最近照片";

        initView();
    }

    /**
     * Clears Bimp.tickedPaths and resets isSelected on every loaded image so the grid always opens
     * with nothing marked.
     */
    public void initData() {
        allDataList = helper.getCurrentImagesList(true);
        Bimp.tickedPaths.clear();
        for (int i = 0; i < allDataList.size(); i++) {
            allDataList.get(i).isSelected = false;
        }
        albumModels = helper.getAlbums();
        addPicBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
        // After a late grant the adapter already exists and gets the newly loaded list.
        if (adapter != null) {
            adapter.setDataChange(allDataList);
        }
    }

    /**
     * The camera writes straight to a new file: the folder xfkPicture under external storage when
     * it is mounted, else under the system root directory, named by the current time in
     * milliseconds. The file path is kept in path because onActivityResult returns it instead of
     * reading the result intent.
     */
    public void takePhotos() {
        Intent intent = new Intent();//启动摄像
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        StringBuffer filePath = new StringBuffer();
        if (hasSDcard()) {
            filePath.append(Environment.getExternalStorageDirectory() + "/xfkPicture/");
        } else {
            filePath.append(Environment.getRootDirectory().getPath() + "/xfkPicture/");
        }
        File dir = new File(filePath.toString());
        if (!dir.exists()) {//判断文件夹是否存在
            dir.mkdirs();//创建文件夹
        }
        /*以当前系统时间为文件名*/
        File file = new File(filePath.toString(), String.valueOf(System.currentTimeMillis()) + ".jpg");
        path = file.getPath();

        // Every activity that can handle the capture intent gets write access to the file's
        // content URI, so whichever camera app the user picks can save into it; the authority must
        // match the FileProvider declared for the app.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent,
            PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", file);
            grantUriPermission(packageName, contentUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, TAKE_PICTURE);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the dispatcher run initData or takePhotos once the user grants the
        // request.
        ImageGridActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /*检查SD卡是否挂载*/
    public static boolean hasSDcard() {
        // Only the exact MEDIA_MOUNTED state counts; a read-only mount or a removed card returns
        // false.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 初始化view视图
     */
    private void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(title);
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        boolean isSingleSel = false;
        // With a limit of one the done bar is hidden and the adapter runs in single-select mode,
        // where hasSingleSel ends the screen with result 100 at once.
        if (Bimp.maxSel == 1) {
            isSingleSel = true;
            aq.id(R.id.done_ly).gone();
        } else {
            aq.id(R.id.done_ly).visible();
        }
        adapter = new ImageGridAdapter(this, allDataList, mHandler, isSingleSel, new ImageGridAdapter.GetPhotoCallback() {
            @Override
            public void takePhotos() {
                ImageGridActivityPermissionsDispatcher.takePhotosWithPermissionCheck(ImageGridActivity.this);
            }

            @Override
            public void hasSingleSel() {
                setResult(100);
                finish();
            }
        });
        gridView.setAdapter(adapter);
        // Keeps the done label in step with the adapter's count, e.g. 3 picked shows 完成(3); bt is
        // assigned below but is read only when the callback fires.
        adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
            public void onListen(int count) {
                hadSel = count;
                bt.setText("完成(" + hadSel + ")");
            }
        });

        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item clicks here only redraw the grid.
                adapter.notifyDataSetChanged();
            }

        });
        bt = (Button) findViewById(R.id.bt);
        // With paths already in Bimp.selectedPaths the label starts as 完成 without a count.
        if (Bimp.selectedPaths.size() > 0) {
            bt.setText("完成");
        }
        bt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ArrayList<String> list = new ArrayList<String>();
                Collection<String> c = adapter.map.values();
                Iterator<String> it = c.iterator();
                for (; it.hasNext(); ) {
                    list.add(it.next());
                }
                // Adds this visit's count to the shared total, so visits of 2 and then 3 leave
                // Bimp.hadSel 5 higher, then returns result 100.
                Bimp.hadSel += hadSel;
                setResult(100);
                finish();
            }
        });
    }

    public void Goback(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * 点击选择相册标题事件
     */
    public void SelectBucket(View v) {
        // The popup gets the album list and the current index; on confirm, index 0 loads
        // helper.getCurrent() and any other index loads that album by name, then the title shows
        // the album name. The grid scrolls to the top only when the choice changed: going from 0
        // to 2 scrolls, picking 2 again just reloads.
        selectPictureBucketPopWin = new SelectPictureBucketPopWin_v4(getApplicationContext(), instance, albumModels, sel, new SelCallback() {
            @Override
            public void enter(int select) {
                if (select == 0) {
                    adapter.setDataChange(helper.getCurrent());
                } else {
                    adapter.setDataChange(helper.getAlbum(albumModels.get(select).getName()));
                }
                titleTextView.setText(albumModels.get(select).getName());
                if (sel != select) {
                    gridView.smoothScrollToPosition(0);
                }
                sel = select;
            }
        });
        selectPictureBucketPopWin.showAsDropDown(v);
    }

    /**
     * 接收拍照完的图片
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture is handled: it finishes with code 550 and the saved file's
        // path in the "path" extra, while a cancelled capture leaves the grid open.
        if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("path", path);
            setResult(550, resultIntent);
            finish();
        }
    }

}
