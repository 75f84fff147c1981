/*
 * Looks up each view of EditReportModelActivity's layout by id, casts it and stores it in the
 * matching activity field. Clicks on the top-bar text button, the reset button and the save button
 * are all routed to the activity's single onClick. The constructor does all binding at once and
 * keeps the three clickable views so that unbind can later detach their listeners. unbind may run
 * only once: it nulls every activity field it set, then removes the listeners.
 */
package com.cyviro.xfk.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditReportModelActivity_ViewBinding implements Unbinder {
  private EditReportModelActivity target;

  /**
   * Holds the same view as the topbarTextBtn field, but as a plain View, so that unbind can clear
   * its listener; resetBtnView and saveBtnView work the same way.
   */
  private View topbarTextBtnView;

  private View resetBtnView;

  private View saveBtnView;

  public EditReportModelActivity_ViewBinding(EditReportModelActivity target) {
    // Binding against the decor view searches the whole window, so this form only finds the views
    // after setContentView has put the layout in place.
    this(target, (target).getWindow().getDecorView()
    );
  }

  public EditReportModelActivity_ViewBinding(final EditReportModelActivity target, View source) {
    this.target = target;

    View view;
    target.topbarGobackBtn = Utils.findRequiredViewAsType(source, R.id.topbar_goback_btn, "field 'topbarGobackBtn'", ImageButton.class);
    target.change = Utils.findRequiredViewAsType(source, R.id.change, "field 'change'", TextView.class);
    target.topbarTitle = Utils.findRequiredViewAsType(source, R.id.topbar_title, "field 'topbarTitle'", TextView.class);
    target.topbarTools = Utils.findRequiredViewAsType(source, R.id.topbar_tools, "field 'topbarTools'", ImageButton.class);
    // findRequiredView followed by castView is used here instead of findRequiredViewAsType because
    // the raw view is also needed for the listener. The quoted text names both the field and the
    // method in the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.topbar_text_btn, "field 'topbarTextBtn' and method 'onClick'");
    target.topbarTextBtn = Utils.castView(view, R.id.topbar_text_btn, "field 'topbarTextBtn'", Button.class);
    topbarTextBtnView = view;
    // The debouncing listener drops further clicks until the current one is handled, so a double
    // tap calls onClick once. All three clickable views share onClick, which must tell them apart
    // by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.signBtn = Utils.findRequiredViewAsType(source, R.id.sign_btn, "field 'signBtn'", Button.class);
    target.tobar = Utils.findRequiredViewAsType(source, R.id.tobar, "field 'tobar'", RelativeLayout.class);
    target.projectNameTv = Utils.findRequiredViewAsType(source, R.id.project_name_tv, "field 'projectNameTv'", TextView.class);
    target.editTextView = Utils.findRequiredViewAsType(source, R.id.edit_text_view, "field 'editTextView'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.reset_btn, "field 'resetBtn' and method 'onClick'");
    target.resetBtn = Utils.castView(view, R.id.reset_btn, "field 'resetBtn'", TextView.class);
    resetBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'saveBtn' and method 'onClick'");
    target.saveBtn = Utils.castView(view, R.id.save_btn, "field 'saveBtn'", TextView.class);
    saveBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.countTv = Utils.findRequiredViewAsType(source, R.id.count_tv, "field 'countTv'", TextView.class);
  }

  @Override
  public void unbind() {
    EditReportModelActivity target = this.target;
    // A second call fails here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbarGobackBtn = null;
    target.change = null;
    target.topbarTitle = null;
    target.topbarTools = null;
    target.topbarTextBtn = null;
    target.signBtn = null;
    target.tobar = null;
    target.projectNameTv = null;
    target.editTextView = null;
    target.recyclerView = null;
    target.resetBtn = null;
    target.saveBtn = null;
    target.countTv = null;

    // Removing the listeners stops the views from keeping the anonymous listeners, and through
    // them the activity, reachable.
    topbarTextBtnView.setOnClickListener(null);
    topbarTextBtnView = null;
    resetBtnView.setOnClickListener(null);
    resetBtnView = null;
    saveBtnView.setOnClickListener(null);
    saveBtnView = null;
  }
}
