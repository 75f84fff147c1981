/*
 * Shows a one-button notice with the given text and makes the callback's enter() run once, however
 * the dialog is closed. A dismiss listener covers closings such as the back key. The ok path
 * removes that listener and calls enter() itself, so the two paths never both fire.
 */
package com.cyviro.xfk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyviro.xfk.activity.R;

/**
 * Single-button success notice. It stays hidden until show(), and the callback is supplied later
 * through setCallback.
 */
public class SignSuccessTipsDialog
{
    public Context context;
    public Dialog dialog;
    public Button okButton, cancelButton;
    public TextView contentTV;
    public String updateSize;
    public String content;
    public Spanned spanned;

    public CommonDialogCallback dialogCallback;

    public SignSuccessTipsDialog(Context context, String content)
    {
        this.context = context;
        dialog = new Dialog(context, R.style.dialog);
        this.content = content;

        View view = LayoutInflater.from(context).inflate(R.layout.sign_success_tips_dialog,null);
        dialog.setContentView(view);
        okButton = (Button)dialog.findViewById(R.id.ok);
        okButton.setOnClickListener(onClickListener);

        contentTV = (TextView) dialog.findViewById(R.id.content);
        contentTV.setText(content);
        // dialogCallback is read when this fires rather than when the listener is set. That lets
        // setCallback come after construction, as long as it comes before the dialog can close.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogCallback.enter();
            }
        });
    }

    public void show()
    {
        dialog.show();
    }


    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ok:
                    // The callback runs here, so the dismiss listener is taken off first.
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                    dialogCallback.enter();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Both closing paths call enter() on whatever this field holds at that moment, with no null
     * check.
     */
    public void setCallback(CommonDialogCallback callback)
    {
        dialogCallback = callback;
    }


    public interface CommonDialogCallback {
        public void enter();
    }

    /**
     * This changes only the shown text; the content field keeps the value from the constructor.
     */
    public void setContent(String content)
    {
        contentTV.setText(content);
    }
}
