package com.cyviro.xs.view.base;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Price field: digits with at most one decimal point and two decimals. A point typed first
 * becomes "0.", and an edit that would leave a bare "." is refused, so the text always parses as
 * a double when it is not empty.
 */
public class InputPriceEditText extends EditText {

    private static final Pattern PRICE = Pattern.compile("\\d*(\\.\\d{0,2})?");

    private static final InputFilter PRICE_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String inserted = source.subSequence(start, end).toString();
            if (".".equals(inserted) && dstart == 0) {
                inserted = "0.";
            }
            String result = dest.subSequence(0, dstart) + inserted + dest.subSequence(dend, dest.length());
            if (!".".equals(result) && PRICE.matcher(result).matches()) {
                return inserted.equals(source.subSequence(start, end).toString()) ? null : inserted;
            }
            // Keeps the replaced part, so the text stays as it was.
            return dest.subSequence(dstart, dend);
        }
    };

    public InputPriceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        InputFilter[] filters = getFilters();
        InputFilter[] all = Arrays.copyOf(filters, filters.length + 1);
        all[filters.length] = PRICE_FILTER;
        setFilters(all);
    }
}
