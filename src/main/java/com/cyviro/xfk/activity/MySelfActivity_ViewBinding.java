/*
 * Attaches click listeners to the agreement, privacy and suggestion rows of MySelfActivity, each
 * forwarding to onViewClicked; DebouncingOnClickListener drops repeat clicks that come right after
 * one has been handled. The views are kept in fields so unbind can remove the listeners again.
 */
package com.cyviro.xfk.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MySelfActivity_ViewBinding implements Unbinder {
  private MySelfActivity target;

  private View view2131296296;

  private View view2131296720;

  private View view2131296641;

  public MySelfActivity_ViewBinding(MySelfActivity target) {
    // Uses the window's decor view as the root to search, so setContentView must already have run,
    // as it does before ButterKnife.bind in MySelfActivity.onCreate.
    this(target, target.getWindow().getDecorView());
  }

  public MySelfActivity_ViewBinding(final MySelfActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is not found under source; the string names the bound
    // method for its error message.
    view = Utils.findRequiredView(source, R.id.agent_deal_layout, "method 'onViewClicked'");
    view2131296296 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_layout, "method 'onViewClicked'");
    view2131296720 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.mind_advoid, "method 'onViewClicked'");
    view2131296641 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws; target is nulled right after this check so that the check catches
    // it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296296.setOnClickListener(null);
    view2131296296 = null;
    view2131296720.setOnClickListener(null);
    view2131296720 = null;
    view2131296641.setOnClickListener(null);
    view2131296641 = null;
  }
}
