package com.cyviro.xs.view.base;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that refuses emoji: every code point outside the Basic Multilingual Plane and the BMP
 * emoji symbols are dropped from typed and set text. The filter stays in place, ahead of the
 * others, when a caller sets its own filters.
 */
public class ContainsEmojiEditText extends EditText {

    private static final InputFilter EMOJI_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            boolean dropped = false;
            for (int i = start; i < end; ) {
                int codePoint = Character.codePointAt(source, i);
                int count = Character.charCount(codePoint);
                if (isEmoji(codePoint)) {
                    dropped = true;
                } else {
                    kept.append(source, i, i + count);
                }
                i += count;
            }
            return dropped ? kept.toString() : null;
        }
    };

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(getFilters());
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        for (InputFilter filter : filters) {
            if (filter == EMOJI_FILTER) {
                super.setFilters(filters);
                return;
            }
        }
        // First, so that the dropped emoji do not count against a length filter.
        InputFilter[] all = new InputFilter[filters.length + 1];
        all[0] = EMOJI_FILTER;
        System.arraycopy(filters, 0, all, 1, filters.length);
        super.setFilters(all);
    }

    private static boolean isEmoji(int codePoint) {
        return Character.isSupplementaryCodePoint(codePoint)
                || Character.isSurrogate((char) codePoint) && codePoint <= 0xFFFF
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || codePoint == 0x2B50 || codePoint == 0x2B55
                || codePoint == 0x200D || codePoint == 0x20E3 || codePoint == 0xFE0F;
    }
}
