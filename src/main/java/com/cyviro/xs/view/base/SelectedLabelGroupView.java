/*
 * Builds one bordered chip per label, holding a label text and a "×" text, and wraps the chips in
 * rows with ChooseLabelsGroupView's measureFlow and layoutFlow. Both checkData and the children
 * are changed before DelCallBack runs.
 */
package com.cyviro.xs.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary of the chosen labels, wrapping over several lines. Each label shows with a "×"; a tap
 * on it removes the label from this view and hands it to the DelCallBack.
 */
public class SelectedLabelGroupView extends ViewGroup {

    public interface DelCallBack {
        void delString(String string);
    }

    private static final int COLOR_LABEL = 0xFFFF6D00;
    private static final int COLOR_FILL = 0xFFFFF3E0;

    /**
     * Labels in the order shown; only the tap handler reads it after setCheckData, and it keeps
     * the list matching the chips.
     */
    private final List<String> checkData = new ArrayList<>();
    private DelCallBack callBack;

    public SelectedLabelGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(DelCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Shows these labels in place of the ones shown before.
     */
    public void setCheckData(List<String> data) {
        checkData.clear();
        checkData.addAll(data);
        removeAllViews();
        for (final String label : checkData) {
            final LinearLayout chip = new LinearLayout(getContext());
            chip.setOrientation(LinearLayout.HORIZONTAL);
            chip.setBackground(ChooseLabelsGroupView.chipBackground(getContext(), COLOR_FILL, COLOR_LABEL));
            TextView labelView = ChooseLabelsGroupView.createChip(getContext(), label);
            labelView.setTextColor(COLOR_LABEL);
            // No right padding on the label, so the "×" text's own left padding is the only space
            // between them.
            labelView.setPadding(labelView.getPaddingLeft(), labelView.getPaddingTop(), 0, labelView.getPaddingBottom());
            TextView delView = ChooseLabelsGroupView.createChip(getContext(), "×");
            delView.setTextColor(COLOR_LABEL);
            chip.addView(labelView);
            chip.addView(delView);
            // The listener is on the whole chip, so a tap on the label text removes the label just
            // as a tap on the "×" does.
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With duplicate labels, remove(Object) drops only the first equal string, so
                    // each tap removes one entry.
                    checkData.remove(label);
                    removeView(chip);
                    if (callBack != null) {
                        callBack.delString(label);
                    }
                }
            });
            addView(chip);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = ChooseLabelsGroupView.measureFlow(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ChooseLabelsGroupView.layoutFlow(this, r - l);
    }
}
