/*
 * Binds the TopbarTitle text view of an XfjSuggestion to its field and clears it again on unbind.
 * The view is looked up under the given source view, or by default under the activity window's
 * decor view.
 */
package com.cyviro.xfk.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.cyviro.xfk.R;

public class XfjSuggestion_ViewBinding implements Unbinder {
  private XfjSuggestion target;

  public XfjSuggestion_ViewBinding(XfjSuggestion target) {
    this(target, target.getWindow().getDecorView());
  }

  public XfjSuggestion_ViewBinding(XfjSuggestion target, View source) {
    this.target = target;

    target.TopbarTitle = Utils.findRequiredViewAsType(source, R.id.TopbarTitle, "field 'TopbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    XfjSuggestion target = this.target;
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.TopbarTitle = null;
  }
}
