package com.cyviro.xs.view.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Root layout that follows the soft keyboard through its own size changes: when the keyboard
 * shows (the layout shrinks) the focused edit text set with setEditText is kept on screen, and
 * when it hides (the layout grows back) that edit text loses its focus.
 */
public class ResizeLayout extends LinearLayout {

    private static EditText editText;

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setEditText(EditText text) {
        editText = text;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final EditText text = editText;
        if (text == null || oldh == 0 || h == oldh) {
            return;
        }
        if (h < oldh) {
            if (text.hasFocus()) {
                text.post(new Runnable() {
                    @Override
                    public void run() {
                        text.requestRectangleOnScreen(new Rect(0, 0, text.getWidth(), text.getHeight()));
                    }
                });
            }
        } else {
            text.clearFocus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The edit text belongs to this screen; it is not kept once the screen is gone.
        if (editText != null && editText.getContext() == getContext()) {
            editText = null;
        }
        super.onDetachedFromWindow();
    }
}
