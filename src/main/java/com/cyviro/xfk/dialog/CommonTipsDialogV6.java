/*
 * Wraps a two-button tips dialog from the common_tips_dialog_v6 layout that stays hidden until
 * show(), so callers can adjust it first. The setters can hide the title, hide the cancel button
 * together with its center line, replace the title and body text, relabel both buttons and recolor
 * the ok text. Tapping outside closes it without the callback. Ok dismisses and then calls enter()
 * if a callback was given, while cancel only dismisses.
 */
package com.cyviro.xfk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyviro.xfk.activity.R;

public class CommonTipsDialogV6
{
    public Context context;
    public Dialog dialog;
    public TextView titleTV;
    public TextView contentTV;
    public Button okButton, cancelButton;
    public CommonDialogCallback dialogCallback;
    public View lineView;

    public CommonTipsDialogV6(Context context, CommonDialogCallback callback)
    {
        this.context = context;
        dialog = new Dialog(context, R.style.dialog);
        this.dialogCallback = callback;

        View view = LayoutInflater.from(context).inflate(R.layout.common_tips_dialog_v6,null);
        dialog.setContentView(view);

        titleTV = (TextView)dialog.findViewById(R.id.title);
        contentTV = (TextView)dialog.findViewById(R.id.content);

        okButton = (Button)dialog.findViewById(R.id.ok);
        okButton.setOnClickListener(onClickListener);

        cancelButton = (Button)dialog.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(onClickListener);

        lineView = dialog.findViewById(R.id.center_line);

        // An outside touch cancels the dialog, which closes it without reaching the ok branch, so
        // enter() is not called.
        dialog.setCanceledOnTouchOutside(true);
    }

    public void show()
    {
        dialog.show();
    }

    public void setNoTitle()
    {
        titleTV.setVisibility(View.GONE);
    }

    public void setNoCancelButton()
    {
        // lineView is hidden along with the button so no center line is left beside the lone ok
        // button.
        cancelButton.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
    }

    public void setContent(String content)
    {
        // The content view is looked up again before the text is set; this finds the same view the
        // constructor already stored.
        contentTV = (TextView)dialog.findViewById(R.id.content);
        contentTV.setText(content);
    }

    public void setTitleAndContent(String title,String content)
    {
        titleTV.setText(title);
        contentTV.setText(content);
    }

    /**
     * The parameters come cancel text first, then ok text.
     */
    public void setButtonText(String cancelText, String okText)
    {
        okButton.setText(okText);
        cancelButton.setText(cancelText);
    }

    /**
     * textColor is a packed color int, as TextView.setTextColor takes it, not a color resource id.
     */
    public void setOkButtonColor(int textColor)
    {
        okButton.setTextColor(textColor);
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ok:
                    dialog.dismiss();
                    // The null check lets callers pass no callback when they only need a notice.
                    if (null != dialogCallback)
                    {
                        dialogCallback.enter();
                    }
                    break;

                case R.id.cancel:
                    dialog.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    public interface CommonDialogCallback {
        public void enter();
    }
}
