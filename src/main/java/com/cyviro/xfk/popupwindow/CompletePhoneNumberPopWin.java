/*
 * setNumber shows the current number and resets the input. OK trims the typed text; if the result
 * is empty it shows a toast and keeps the window open, otherwise it dismisses and passes the
 * trimmed text to the callback. No format or length check is made.
 */
package com.cyviro.xfk.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyviro.xfk.activity.R;
import com.cyviro.xfk.app.GlobalApplication;

/**
 * 补全电话号码：显示现有（打码的）号码，输入完整号码后点“确定”回调它。
 */
public class CompletePhoneNumberPopWin extends PopupWindow {

    public interface CompleteNumberCallBack {
        void enter(String phoneNumber);
    }

    private TextView numberTv;
    private EditText numberEt;

    public CompletePhoneNumberPopWin(Context context, final CompleteNumberCallBack callBack) {
        // Focusable so the EditText can take keyboard input. With the transparent background, taps
        // outside also close the window.
        super(LayoutInflater.from(context).inflate(R.layout.pop_complete_phone_number, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        View view = getContentView();
        numberTv = (TextView) view.findViewById(R.id.complete_phone_old_tv);
        numberEt = (EditText) view.findViewById(R.id.complete_phone_et);
        view.findViewById(R.id.complete_phone_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.complete_phone_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input of spaces alone counts as empty and " 123 " is passed on as
                // "123".
                String number = numberEt.getText().toString().trim();
                if (number.isEmpty()) {
                    GlobalApplication.showToast("请输入完整的电话号码");
                    return;
                }
                dismiss();
                callBack.enter(number);
            }
        });
    }

    /**
     * 每次打开前设置现有号码，并清空上次的输入。
     */
    public void setNumber(String number) {
        // The number is shown as given. A null number shows the text null.
        numberTv.setText("现有号码：" + number);
        numberEt.setText("");
    }
}
