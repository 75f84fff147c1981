/*
 * Callers fill the title and phone text with setUserName and setUserphone before showing it. Call
 * dismisses the window and then runs the callback; this window does no dialing itself. Cancel only
 * dismisses.
 */
package com.cyviro.xfk.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyviro.xfk.activity.R;

/**
 * 拨号确认弹窗：显示联系人和号码，点“呼叫”关闭弹窗并回调 call。
 */
public class PhoneCallPopwidow extends PopupWindow {

    public interface PhoneCallBack {
        void call();
    }

    private TextView titleTv;
    private TextView phoneTv;

    public PhoneCallPopwidow(Context context, final PhoneCallBack callBack) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_phone_call, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        View view = getContentView();
        titleTv = (TextView) view.findViewById(R.id.call_title);
        phoneTv = (TextView) view.findViewById(R.id.call_content);
        view.findViewById(R.id.call_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.call_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before call(), so the window is already closed when the callback runs.
                dismiss();
                callBack.call();
            }
        });
    }

    /**
     * 例如 setUserName("联系客户：", "张三") 显示“联系客户：张三”。
     */
    public void setUserName(String title, String name) {
        // A null name shows the title alone instead of the text null.
        titleTv.setText(title + (name == null ? "" : name));
    }

    public void setUserphone(String phone) {
        // The phone text is shown exactly as passed, with no formatting.
        phoneTv.setText(phone);
    }
}
