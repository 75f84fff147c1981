/*
 * Full-width popup whose only action, the OK button, closes it. Because it is focusable, touchable
 * outside and has a background, the back key and taps outside close it too.
 */
package com.cyviro.xfk.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cyviro.xfk.activity.R;

/**
 * 搜索没有结果时的提示弹窗，点“确定”关闭。
 */
public class NodataListWin extends PopupWindow {

    public NodataListWin(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_nodata_list, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The window needs a non-null background, even a transparent one, for outside taps to
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.nodata_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
