/*
 * Shows an update prompt as soon as it is constructed, with the new version name and a styled
 * description. The callback's enter() is called when the update button is tapped. isCancelable
 * decides whether the user can back out. When it is false, back and outside touches are blocked,
 * and the cancel button and its center line are hidden, leaving update as the only button.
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

public class UpdateTipsDialog {

    public Context context;
    public Dialog dialog;
    public Button updateButton, cancelButton;
    public TextView vercodeTV, updateContentTV,updateSizeTV;
    public String verName;
    public String updateSize;
    public Spanned spanned;

    public DialogCallback dialogCallback;

    public UpdateTipsDialog(Context context, String verName, Spanned spanned, DialogCallback callback, boolean isCancelable)
    {
        this.context = context;
        dialog = new Dialog(context, R.style.dialog);
        this.dialogCallback = callback;
        this.verName = verName;
        this.spanned = spanned;

        View view = LayoutInflater.from(context).inflate(R.layout.update_pop_win,null);
        dialog.setContentView(view);
        updateButton = dialog.findViewById(R.id.update_ok);
        updateButton.setOnClickListener(onClickListener);

        cancelButton = dialog.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(onClickListener);

        // centerLine is found on the inflated view rather than on the dialog. Both reach the same
        // view tree once setContentView has run.
        View centerLine = view.findViewById(R.id.center_line);
        // Both branches set cancelability and visibility explicitly, so the result depends on
        // isCancelable alone and not on the layout's defaults.
        if(!isCancelable)
        {
            dialog.setCancelable(false);
            cancelButton.setVisibility(View.GONE);
            centerLine.setVisibility(View.GONE);
        }else
        {
            dialog.setCancelable(true);
            cancelButton.setVisibility(View.VISIBLE);
            centerLine.setVisibility(View.VISIBLE);
        }

        vercodeTV = dialog.findViewById(R.id.new_vercode);
        vercodeTV.setText(verName);

        updateContentTV = dialog.findViewById(R.id.update_content);
        // Passing the Spanned keeps its styling spans in the TextView.
        updateContentTV.setText(spanned);

        dialog.show();
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.update_ok:
                    dialog.dismiss();
                    // enter() is called with no null check, so the callback passed to the
                    // constructor has to be non-null for the update button to complete.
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

    public interface DialogCallback {
        public void enter();
    }
}
