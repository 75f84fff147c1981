/*
 * Clicks flow from getView's listeners into select. select updates map and the shared static Bimp
 * state, reports the count to textCallback and calls notifyDataSetChanged. getView then redraws
 * each tick from map. Bimp.hadSel, Bimp.maxSel and Bimp.tickedPaths are shared with other screens,
 * so the limit check is only right while those statics are current.
 */
package com.cyviro.xfk.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyviro.xfk.activity.R;
import com.cyviro.xfk.entity.ImageItemEntity;
import com.cyviro.xfk.util.Bimp;
import com.cyviro.xfk.util.GlideUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选图网格：第 0 格是拍照，其后是图片。点图片选中或取消；本次所选加上已选的 Bimp.hadSel
 * 到达 Bimp.maxSel 时不再选中，并向 Handler 发送 what 为 0 的消息。所选路径按选择顺序存于
 * map（路径到路径）和 Bimp.tickedPaths。单选模式下选中一张即回调 hasSingleSel。
 */
public class ImageGridAdapter extends BaseAdapter {

    /**
     * The host implements this. takePhotos runs from the camera cell. hasSingleSel runs right
     * after a pick when the adapter is in single-select mode.
     */
    public interface GetPhotoCallback {
        void takePhotos();

        void hasSingleSel();
    }

    /**
     * Optional. In multi-select mode it receives map.size() after each toggle. It may stay null.
     */
    public interface TextCallback {
        void onListen(int count);
    }

    /**
     * Public so the host can read the picks. Having imagePath as a key is what makes getView draw
     * the selected tick.
     */
    public Map<String, String> map = new LinkedHashMap<String, String>();

    private Context context;
    private List<ImageItemEntity> dataList;
    private Handler mHandler;
    private boolean isSingleSel;
    private GetPhotoCallback photoCallback;
    private TextCallback textCallback;

    public ImageGridAdapter(Context context, List<ImageItemEntity> list, Handler mHandler,
                            boolean isSingleSel, GetPhotoCallback photoCallback) {
        this.context = context;
        this.dataList = list;
        this.mHandler = mHandler;
        this.isSingleSel = isSingleSel;
        this.photoCallback = photoCallback;
    }

    public void setTextCallback(TextCallback textCallback) {
        this.textCallback = textCallback;
    }

    /**
     * 换成另一个相册的图片；已选的保留。
     */
    public void setDataChange(List<ImageItemEntity> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra cell for the camera: 5 photos give 6 cells.
        return dataList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Null for the camera cell. Otherwise the index shifts down by one: position 3 returns
        // dataList index 2.
        return position == 0 ? null : dataList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The camera cell and photo cells share one layout, so a recycled view can be of either
        // kind. Each branch below therefore resets the camera and check visibility and the click
        // listener.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.image_grid_adapter_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.image_grid_item_img);
        ImageView check = (ImageView) convertView.findViewById(R.id.image_grid_item_check);
        View camera = convertView.findViewById(R.id.image_grid_item_camera);
        if (position == 0) {
            image.setImageResource(R.drawable.icon_addpic_unfocused);
            camera.setVisibility(View.VISIBLE);
            check.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoCallback.takePhotos();
                }
            });
            return convertView;
        }
        final ImageItemEntity item = dataList.get(position - 1);
        camera.setVisibility(View.GONE);
        check.setVisibility(View.VISIBLE);
        // Falls back to the full image when the thumbnail path is null or empty.
        boolean hasThumbnail = item.thumbnailPath != null && !item.thumbnailPath.isEmpty();
        GlideUtil.getInstance().loadLocalFile(hasThumbnail ? item.thumbnailPath : item.imagePath, image);
        // The tick is read from map by imagePath, not from item.isSelected, so a recycled view
        // always matches the current picks.
        check.setImageResource(map.containsKey(item.imagePath) ? R.drawable.selected : R.drawable.noselect);
        // The listener captures this item and is replaced each time the view is rebound, so a
        // recycled cell never toggles the item it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(item);
            }
        });
        return convertView;
    }

    private void select(ImageItemEntity item) {
        String path = item.imagePath;
        // Deselecting is always allowed, even when the limit is reached.
        if (map.containsKey(path)) {
            map.remove(path);
            Bimp.tickedPaths.remove(path);
            item.isSelected = false;
        } else {
            // Example: with maxSel 9, hadSel 6 and three picks already here, 6 + 3 = 9 ≥ 9, so a
            // fourth pick changes nothing and only the handler message is sent.
            if (Bimp.hadSel + map.size() >= Bimp.maxSel) {
                mHandler.sendEmptyMessage(0);
                return;
            }
            map.put(path, path);
            Bimp.tickedPaths.add(path);
            item.isSelected = true;
            // This returns before textCallback and notifyDataSetChanged, so in single-select mode
            // no count is reported and the grid is not redrawn.
            if (isSingleSel) {
                photoCallback.hasSingleSel();
                return;
            }
        }
        if (textCallback != null) {
            textCallback.onListen(map.size());
        }
        // Redraws so that getView re-reads map for every visible tick.
        notifyDataSetChanged();
    }
}
