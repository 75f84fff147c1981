/*
 * Fills BaseWebViewActivity's view fields for ButterKnife. The constructor looks up each id under
 * the source view and casts it to the field's type, so a missing view or a wrong type fails during
 * binding rather than later. The one-argument form searches the decor view, which needs
 * setContentView to have run. unbind nulls every field on the bound activity and can run only
 * once; a second call throws.
 */
package com.cyviro.xfk.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyviro.xfk.R;

public class BaseWebViewActivity_ViewBinding implements Unbinder {
  private BaseWebViewActivity target;

  public BaseWebViewActivity_ViewBinding(BaseWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BaseWebViewActivity_ViewBinding(BaseWebViewActivity target, View source) {
    this.target = target;

    target.topbarGobackBtn = Utils.findRequiredViewAsType(source, R.id.topbar_goback_btn, "field 'topbarGobackBtn'", ImageButton.class);
    target.change = Utils.findRequiredViewAsType(source, R.id.change, "field 'change'", TextView.class);
    target.topbarTitle = Utils.findRequiredViewAsType(source, R.id.topbar_title, "field 'topbarTitle'", TextView.class);
    target.topbarTools = Utils.findRequiredViewAsType(source, R.id.topbar_tools, "field 'topbarTools'", ImageButton.class);
    target.topbarTextBtn = Utils.findRequiredViewAsType(source, R.id.topbar_text_btn, "field 'topbarTextBtn'", Button.class);
    target.signBtn = Utils.findRequiredViewAsType(source, R.id.sign_btn, "field 'signBtn'", Button.class);
    target.tobar = Utils.findRequiredViewAsType(source, R.id.tobar, "field 'tobar'", RelativeLayout.class);
    target.myProgressBar = Utils.findRequiredViewAsType(source, R.id.myProgressBar, "field 'myProgressBar'", ProgressBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local before the field is cleared, so its view fields can still be
    // nulled afterwards.
    BaseWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbarGobackBtn = null;
    target.change = null;
    target.topbarTitle = null;
    target.topbarTools = null;
    target.topbarTextBtn = null;
    target.signBtn = null;
    target.tobar = null;
    target.myProgressBar = null;
    target.webView = null;
  }
}
