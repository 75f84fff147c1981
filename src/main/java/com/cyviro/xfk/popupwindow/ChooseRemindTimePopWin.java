/*
 * The constructor copies date into a Calendar to seed the date picker and a 24-hour time picker.
 * OK rebuilds a Date from both pickers, dismisses the window and hands the Date and its display
 * text to the callback. Calendar and SimpleDateFormat both use the device's default time zone and
 * locale. Cancel only dismisses.
 */
package com.cyviro.xfk.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.cyviro.xfk.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择跟进提醒时间：日期和时间从给定的 date 开始，点“确定”回调所选时间及其显示文字
 * （与各跟进页显示提醒时间的格式相同，如“2024-05-06星期一 下午03:30”）。
 */
public class ChooseRemindTimePopWin extends PopupWindow {

    public interface ChooseRemindTimeCallback {
        void enter(Date date, String text);
    }

    private DatePicker datePicker;
    private TimePicker timePicker;

    public ChooseRemindTimePopWin(Context context, Date date, final ChooseRemindTimeCallback callback) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_choose_remind_time, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        View view = getContentView();
        Calendar calendar = Calendar.getInstance();
        // date must not be null, or Calendar.setTime throws.
        calendar.setTime(date);
        datePicker = (DatePicker) view.findViewById(R.id.remind_date_picker);
        // Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so no adjustment is
        // made.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        timePicker = (TimePicker) view.findViewById(R.id.remind_time_picker);
        // The picker takes 24-hour input, while the display text below uses a 12-hour hour with an
        // am/pm marker.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        view.findViewById(R.id.remind_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.remind_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar chosen = Calendar.getInstance();
                // clear() zeroes the seconds and milliseconds, so the result falls exactly on the
                // chosen minute. Without it they would carry over from the current time.
                chosen.clear();
                chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                Date chosenDate = chosen.getTime();
                dismiss();
                // EE is the weekday name, aa the am/pm marker and hh the 12-hour hour, all in the
                // default locale.
                callback.enter(chosenDate, new SimpleDateFormat("yyyy-MM-ddEE aahh:mm").format(chosenDate));
            }
        });
    }
}
