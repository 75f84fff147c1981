package com.cyviro.xs.view.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * One line of label chips, the collapsed form of a label row. Chips that do not fit in the width
 * are left out of the line.
 */
public class LabelSingleLineView extends ViewGroup {

    private static final int COLOR_LABEL = 0xFFFF6D00;

    public LabelSingleLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows these labels in place of the ones shown before; empty strings are skipped.
     */
    public void addLabelView(Context context, List<String> labels) {
        removeAllViews();
        for (String label : labels) {
            if (label == null || label.length() == 0) {
                continue;
            }
            TextView chip = ChooseLabelsGroupView.createChip(context, label);
            chip.setTextColor(COLOR_LABEL);
            chip.setBackground(ChooseLabelsGroupView.chipBackground(context, Color.WHITE, COLOR_LABEL));
            addView(chip);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int gap = ChooseLabelsGroupView.dp(getContext(), 8);
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(unspecified, unspecified);
            width += (i > 0 ? gap : 0) + child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int gap = ChooseLabelsGroupView.dp(getContext(), 8);
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (x + w > right) {
                // No room left on the line: this chip and the ones after it are not shown.
                child.layout(0, 0, 0, 0);
                x = right;
                continue;
            }
            child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
            x += w + gap;
        }
    }
}
