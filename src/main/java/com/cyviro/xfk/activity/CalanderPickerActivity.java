/*
 * Lets the user pick either one date or a start and end date, and returns them as yyyy-MM-dd
 * strings. onCreate reads the mode and the prefill strings from the intent and hands each string
 * to show, which sets a picker. onConfirm reads the pickers back through read and sets the result.
 * In range mode it refuses a start later than the end, and both the pickers and the output go
 * through the one shared format.
 */
package com.cyviro.xfk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.cyviro.xfk.app.GlobalApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择。With extra type=true one date is picked, prefilled from "date", and returned as
 * "date" with result 210. Otherwise a range is picked, prefilled from "startDate"/"endDate", and
 * returned in both with result 310; going back gives 410. Dates are yyyy-MM-dd.
 */
public class CalanderPickerActivity extends BaseQueryActivity {
    /**
     * Both show and read use this one format, and its zero-padded fixed width makes the string
     * comparison in onConfirm follow date order.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private boolean single;
    private DatePicker startPicker, endPicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calander_picker);
        // The default is false, so a caller that passes no "type" extra gets range mode.
        single = getIntent().getBooleanExtra("type", false);
        startPicker = (DatePicker) findViewById(R.id.start_date_picker);
        endPicker = (DatePicker) findViewById(R.id.end_date_picker);
        if (single) {
            setTitleAndBackButton("选择日期", true);
            aq.id(R.id.start_date_label).gone();
            aq.id(R.id.end_date_label).gone();
            // In single mode only startPicker is used, both for the prefill and in onConfirm.
            endPicker.setVisibility(View.GONE);
            show(startPicker, getIntent().getStringExtra("date"));
        } else {
            setTitleAndBackButton("选择时间段", true);
            show(startPicker, getIntent().getStringExtra("startDate"));
            show(endPicker, getIntent().getStringExtra("endDate"));
        }
    }

    /**
     * Shows the given date, or today when it is missing or not in yyyy-MM-dd form.
     */
    private void show(DatePicker picker, String date) {
        Calendar c = Calendar.getInstance();
        // Only the first 10 characters are parsed, so a value with a time after the date still
        // works; a shorter or null value keeps today.
        if (date != null && date.length() >= 10) {
            try {
                c.setTime(format.parse(date.substring(0, 10)));
            } catch (ParseException e) {
                // A parse failure leaves the calendar at today, so the picker falls back to the
                // current date instead of failing.
                e.printStackTrace();
            }
        }
        // Calendar.MONTH is zero-based, the same as DatePicker's month, so no shift is needed.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    private String read(DatePicker picker) {
        Calendar c = Calendar.getInstance();
        // set keeps the current time of day, but format prints only the date, so the time never
        // appears in the result.
        c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return format.format(c.getTime());
    }

    public void onConfirm(View view) {
        Intent intent = new Intent();
        if (single) {
            intent.putExtra("date", read(startPicker));
            setResult(210, intent);
        } else {
            String start = read(startPicker);
            String end = read(endPicker);
            // Comparing the strings is enough: with padded yyyy-MM-dd, a start in month 09 sorts
            // before an end in month 10. Equal dates pass the check.
            if (start.compareTo(end) > 0) {
                GlobalApplication.showToast("结束日期不能早于开始日期");
                return;
            }
            intent.putExtra("startDate", start);
            intent.putExtra("endDate", end);
            setResult(310, intent);
        }
        // This is reached only after a result has been set; an invalid range has already returned
        // above and keeps the screen open.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through goBack as well, so the back key and goBack(null) end
        // the same way.
        goBack(null);
    }
}
