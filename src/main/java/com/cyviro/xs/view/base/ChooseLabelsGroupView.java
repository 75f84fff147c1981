/*
 * Lays out label chips in rows that wrap at the view's width, through the static measureFlow and
 * layoutFlow, which SelectedLabelGroupView uses as well. setCheckData builds one chip per label in
 * list order, so child i always shows checkData.get(i). Taps go to onChipClick, which updates
 * selectedData, and then refreshChips repaints every chip from it.
 */
package com.cyviro.xs.view.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Group of tappable label chips wrapping over several lines. A tap checks or unchecks a label;
 * once maxSel labels are checked, a further one is refused and chooseMaxTip is called. Every
 * change by a tap hands the checked labels, in the order they were checked, to choose.
 * setCheckData and setChecked change the state without a callback.
 */
public class ChooseLabelsGroupView extends ViewGroup {

    /**
     * Both methods are called only from taps. choose gets a copy of the checked labels, and
     * chooseMaxTip gets the limit that refused the tap.
     */
    public interface ChooseCallBack {
        void choose(List<String> selected);

        void chooseMaxTip(int max);
    }

    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_LINE = 0xFFDDDDDD;
    private static final int COLOR_CHECKED = 0xFFFF6D00;

    /**
     * checkData holds the shown labels in chip order; selectedData is the checked subset, kept in
     * the order the labels were checked.
     */
    private final List<String> checkData = new ArrayList<>();
    private final List<String> selectedData = new ArrayList<>();
    /**
     * Integer.MAX_VALUE means no limit until setMaxSel is called; with 0, every tap on an
     * unchecked chip is refused.
     */
    private int maxSel = Integer.MAX_VALUE;
    private ChooseCallBack chooseCallBack;

    public ChooseLabelsGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxSel(int maxSel) {
        this.maxSel = maxSel;
    }

    public void setChooseCallBack(ChooseCallBack chooseCallBack) {
        this.chooseCallBack = chooseCallBack;
    }

    /**
     * Shows these labels, none of them checked.
     */
    public void setCheckData(List<String> data) {
        checkData.clear();
        checkData.addAll(data);
        selectedData.clear();
        // Old chips go before the new ones are added, which keeps child i paired with
        // checkData.get(i); refreshChips relies on this pairing.
        removeAllViews();
        for (final String label : checkData) {
            final TextView chip = createChip(getContext(), label);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChipClick(label);
                }
            });
            addView(chip);
        }
        refreshChips();
    }

    /**
     * Checks the label if it is one of the shown labels.
     */
    public void setChecked(String label) {
        // Does not consult maxSel, so this way more than maxSel labels can be checked; an unknown
        // or already checked label changes nothing.
        if (checkData.contains(label) && !selectedData.contains(label)) {
            selectedData.add(label);
            refreshChips();
        }
    }

    public List<String> getSelectedData() {
        return new ArrayList<>(selectedData);
    }

    private void onChipClick(String label) {
        // Unchecking is allowed even at the limit; only checking a new label counts against
        // maxSel. For example, with maxSel 2 and two labels checked, a third tap calls
        // chooseMaxTip(2) and nothing changes.
        if (selectedData.contains(label)) {
            selectedData.remove(label);
        } else if (selectedData.size() >= maxSel) {
            if (chooseCallBack != null) {
                chooseCallBack.chooseMaxTip(maxSel);
            }
            return;
        } else {
            selectedData.add(label);
        }
        refreshChips();
        if (chooseCallBack != null) {
            chooseCallBack.choose(new ArrayList<>(selectedData));
        }
    }

    private void refreshChips() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView chip = (TextView) getChildAt(i);
            // Looks up by text, so two chips with the same label always show the same state.
            boolean checked = selectedData.contains(checkData.get(i));
            chip.setSelected(checked);
            chip.setTextColor(checked ? Color.WHITE : COLOR_TEXT);
            chip.setBackground(chipBackground(getContext(), checked ? COLOR_CHECKED : Color.WHITE,
                    checked ? COLOR_CHECKED : COLOR_LINE));
        }
    }

    static TextView createChip(Context context, String text) {
        TextView chip = new TextView(context);
        chip.setText(text);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        chip.setGravity(Gravity.CENTER);
        chip.setSingleLine(true);
        int h = dp(context, 12);
        int v = dp(context, 5);
        chip.setPadding(h, v, h, v);
        return chip;
    }

    static GradientDrawable chipBackground(Context context, int fill, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(context, 14));
        drawable.setColor(fill);
        drawable.setStroke(dp(context, 1), stroke);
        return drawable;
    }

    /**
     * Rounds to the nearest pixel: 5 dp at density 2.75 is 13.75 + 0.5, which is cast down to 14.
     */
    static int dp(Context context, float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = measureFlow(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutFlow(this, r - l);
    }

    /**
     * Measures the children of a wrapping row layout and returns its width and height.
     */
    static int[] measureFlow(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
        int gap = dp(parent.getContext(), 8);
        // An UNSPECIFIED width means no wrap limit: inner stays Integer.MAX_VALUE and children are
        // measured unbounded, so all chips fall on one line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int inner = maxWidth == Integer.MAX_VALUE ? maxWidth
                : Math.max(0, maxWidth - parent.getPaddingLeft() - parent.getPaddingRight());
        int childWidthSpec = inner == Integer.MAX_VALUE
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(inner, MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth();
            // Wraps only when the line already holds a chip, so a chip wider than inner still gets
            // a line of its own. Example at gap 8 and inner 300: chips of 120, 120 and 100 end at
            // x 120 and 248; then 256 + 100 > 300 moves the third chip to the next line, giving
            // usedWidth 248.
            if (x > 0 && x + w > inner) {
                y += lineHeight + gap;
                x = 0;
                lineHeight = 0;
            }
            x += w;
            usedWidth = Math.max(usedWidth, x);
            // The gap is added after usedWidth is taken, so the trailing gap of a line is not
            // counted in the width.
            x += gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        int width = usedWidth + parent.getPaddingLeft() + parent.getPaddingRight();
        int height = y + lineHeight + parent.getPaddingTop() + parent.getPaddingBottom();
        return new int[]{resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec)};
    }

    /**
     * Places the measured children in rows, wrapping at the given width.
     */
    static void layoutFlow(ViewGroup parent, int width) {
        int gap = dp(parent.getContext(), 8);
        int right = width - parent.getPaddingRight();
        int x = parent.getPaddingLeft();
        int y = parent.getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Uses the same wrap rule as measureFlow, so rows come out where the measured height
            // counted them; here x starts from the left padding instead of 0.
            if (x > parent.getPaddingLeft() && x + w > right) {
                y += lineHeight + gap;
                x = parent.getPaddingLeft();
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + gap;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
