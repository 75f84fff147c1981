/*
 * Keeps tabs, panels and buttonStatus in step by index, and openIndex names the tab whose panel is
 * shown, or -1 for none. One PopupWindow is built on the first open and then reused, and open
 * swaps the tab's panel into its panelContainer. Each way of closing ends in the dismiss listener
 * or in onPressBack resetting openIndex. refreshTabs repaints all tabs from openIndex and
 * buttonStatus after each change.
 */
package com.cyviro.xs.view.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter tab bar. Each tab has a title and a panel view; a tap on a tab opens its panel in a
 * popup below the bar, over a dimmed area that closes it, and a second tap closes it again. A tab
 * whose filter is in use (setButtonStatus) shows its title highlighted.
 */
public class ExpandTabView extends LinearLayout {

    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_ACTIVE = 0xFFFF6D00;
    private static final int COLOR_OPEN_FILL = 0xFFFFF3E0;

    private final List<TextView> tabs = new ArrayList<>();
    private final List<View> panels = new ArrayList<>();
    /**
     * Sized to the titles in setValue; until then tabs is empty, so refreshTabs indexes nothing.
     */
    private boolean[] buttonStatus = new boolean[0];
    private int openIndex = -1;
    private PopupWindow popupWindow;
    private FrameLayout panelContainer;

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * One tab for each title, opening the panel at the same index.
     */
    public void setValue(List<String> titles, List<View> views) {
        // Closes any open panel before the tabs it belongs to are replaced.
        onPressBack();
        removeAllViews();
        tabs.clear();
        panels.clear();
        panels.addAll(views);
        buttonStatus = new boolean[titles.size()];
        int padding = ChooseLabelsGroupView.dp(getContext(), 12);
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setPadding(0, padding, 0, padding);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openIndex == index) {
                        onPressBack();
                    } else {
                        open(index);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tabs.add(tab);
        }
        refreshTabs();
    }

    /**
     * Closes the open panel. Returns whether one was open.
     */
    public boolean onPressBack() {
        // A dismiss fires the dismiss listener, which resets openIndex and repaints the tabs, so
        // this case returns at once.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        openIndex = -1;
        refreshTabs();
        return false;
    }

    public void setButtonStatus(int index, boolean inUse) {
        if (index >= 0 && index < buttonStatus.length) {
            buttonStatus[index] = inUse;
            refreshTabs();
        }
    }

    public void resetAllButtonStatus() {
        for (int i = 0; i < buttonStatus.length; i++) {
            buttonStatus[i] = false;
        }
        refreshTabs();
    }

    private void open(int index) {
        // When views is shorter than titles, a tap on a tab with no panel at its index does
        // nothing.
        if (index >= panels.size()) {
            return;
        }
        if (popupWindow == null) {
            createPopupWindow();
        }
        View panel = panels.get(index);
        panelContainer.removeAllViews();
        // A view can have only one parent, so a panel still held elsewhere would make addView
        // throw.
        if (panel.getParent() != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        panelContainer.addView(panel, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        openIndex = index;
        // Switching tabs while the popup shows only swaps the panel. Without a window token the
        // popup is not shown, though the tab is still marked open.
        if (!popupWindow.isShowing() && getWindowToken() != null) {
            popupWindow.showAsDropDown(this);
        }
        refreshTabs();
    }

    private void createPopupWindow() {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(VERTICAL);
        panelContainer = new FrameLayout(getContext());
        content.addView(panelContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        View dimView = new View(getContext());
        dimView.setBackgroundColor(0x66000000);
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPressBack();
            }
        });
        // The dim view takes the height left under the panel, and a tap on it closes the popup.
        content.addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        popupWindow = new PopupWindow(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Not focusable, so keys such as back go to the window below rather than to the popup;
        // onPressBack is the way to close it from there.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                openIndex = -1;
                refreshTabs();
            }
        });
    }

    private void refreshTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            boolean open = i == openIndex;
            // The open tab gets the active text color and a light fill; a tab whose filter is in
            // use gets only the active text color.
            tabs.get(i).setTextColor(open || buttonStatus[i] ? COLOR_ACTIVE : COLOR_TEXT);
            tabs.get(i).setBackgroundColor(open ? COLOR_OPEN_FILL : Color.WHITE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The popup is shown against this view's window, so it is dismissed before the view leaves
        // it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
