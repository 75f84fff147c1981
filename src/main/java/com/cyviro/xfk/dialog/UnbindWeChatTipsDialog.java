/*
 * Asks for confirmation in a two-button dialog from the unbind_wechat_tips_dialog layout and calls
 * the callback's enter() only when ok is tapped. The dialog is built hidden and appears on show().
 * Cancel or an outside touch just closes it.
 */
package com.cyviro.xfk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyviro.xfk.activity.R;

public class UnbindWeChatTipsDialog
{
    public Context context;
    public Dialog dialog;
    public TextView titleTV;
    public TextView contentTV;
    public Button okButton, cancelButton;
    public UnbindWeChatCallback dialogCallback;

    public UnbindWeChatTipsDialog(Context context, UnbindWeChatCallback callback)
    {
        this.context = context;
        dialog = new Dialog(context, R.style.dialog);
        this.dialogCallback = callback;

        View view = LayoutInflater.from(context).inflate(R.layout.unbind_wechat_tips_dialog,null);
        dialog.setContentView(view);

        // The generic findViewById infers the view type from the field it is assigned to, so no
        // casts are written.
        titleTV = dialog.findViewById(R.id.title);
        contentTV = dialog.findViewById(R.id.content);

        okButton = dialog.findViewById(R.id.ok);
        okButton.setOnClickListener(onClickListener);

        cancelButton = dialog.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(onClickListener);

        // An outside touch cancels the dialog without passing through the ok branch, so enter() is
        // skipped.
        dialog.setCanceledOnTouchOutside(true);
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
                    dialog.dismiss();
                    // The null check lets a caller pass no callback and still have ok close the
                    // dialog.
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

    public interface UnbindWeChatCallback {
        public void enter();
    }
}
