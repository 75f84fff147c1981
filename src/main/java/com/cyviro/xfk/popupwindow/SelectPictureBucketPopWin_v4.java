/*
 * Builds one label per album, shows them as a single-choice list with row sel checked, and reports
 * the tapped row's position. Only the one-argument showAsDropDown dims the host activity's window;
 * the dismiss listener lifts the dim for every way of closing: a tap, an outside touch or
 * dismiss().
 */
package com.cyviro.xfk.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyviro.xfk.activity.R;
import com.cyviro.xfk.entity.AlbumModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择相册：列出各相册的名称和图片数，勾选当前相册 sel；点一项即关闭并回调它的位置。
 * 打开时调暗 activity 的窗口，关闭时恢复。
 */
public class SelectPictureBucketPopWin_v4 extends PopupWindow {

    public interface SelCallback {
        void enter(int select);
    }

    private final Activity activity;

    public SelectPictureBucketPopWin_v4(Context context, Activity activity, List<AlbumModel> albums,
                                        int sel, final SelCallback callback) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_select_picture_bucket, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        this.activity = activity;
        // Labels are built in the order of albums, so a list position is also an index into
        // albums: an album named Camera with 12 images reads Camera（12）, with full-width brackets.
        List<String> titles = new ArrayList<String>();
        for (AlbumModel album : albums) {
            titles.add(album.getName() + "（" + album.getCount() + "）");
        }
        ListView listView = (ListView) getContentView().findViewById(R.id.bucket_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, titles));
        listView.setItemChecked(sel, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                callback.enter(position);
            }
        });
        // Setting another dismiss listener later would replace this one and leave the activity
        // dimmed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        // Dims to 70% after the popup is up; the other show methods are not overridden and leave
        // the window at full brightness.
        setBackgroundAlpha(0.7f);
    }

    private void setBackgroundAlpha(float alpha) {
        // The window's attributes are read, changed and set back, since only setAttributes makes
        // the new alpha take effect.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
