/*
 * Builds a two-button confirmation dialog from the common_tips_dialog layout and shows it at once,
 * with the given text as its body. There is no separate show step, so creating an instance is what
 * puts it on screen. Both buttons share one click listener that dismisses the dialog, and only the
 * ok button then calls the callback's enter().
 */
package com.cyviro.xfk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyviro.xfk.activity.R;

public class CommonTipsDialog
{
    public Context context;
    public Dialog dialog;
    public Button okButton, cancelButton;
    public TextView contentTV;
    public String updateSize;
    public String content;
    public Spanned spanned;

    public CommonDialogCallback dialogCallback;

    public CommonTipsDialog(Context context, String title , String content, CommonDialogCallback callback)
    {
        this.context = context;
        dialog = new Dialog(context, R.style.dialog);
        this.dialogCallback = callback;
        this.content = content;

        View view = LayoutInflater.from(context).inflate(R.layout.common_tips_dialog,null);
        dialog.setContentView(view);
        okButton = (Button)dialog.findViewById(R.id.ok);
        // onClickListener is a field initializer, so it is assigned before this constructor body
        // runs and the buttons receive a non-null listener.
        okButton.setOnClickListener(onClickListener);

        cancelButton = (Button)dialog.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(onClickListener);

        contentTV = (TextView) dialog.findViewById(R.id.content);
        contentTV.setText(content);

        dialog.show();
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ok:
                    dialog.dismiss();
                    // enter() runs after dismiss() with no null check, so the callback passed to
                    // the constructor has to be non-null for the ok button to complete.
                    dialogCallback.enter();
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
