/*
 * Connects the login activity's two text views to its click handler for ButterKnife. The
 * constructor looks up each required view under the given root and keeps a reference to it. It
 * then installs a debouncing listener that passes the clicked view to target.onViewClicked, so the
 * handler tells the two views apart by the view it receives. unbind detaches both listeners and
 * drops every reference, and a second call throws.
 */
package com.cyviro.xfk.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyviro.xfk.R;

public class AgentLoginActivity_ViewBinding implements Unbinder {
    private AgentLoginActivity target;

    private View agentDealTv;
    private View privacyTv;

    /**
     * Searches from the activity's decor view, so the activity's layout must already be set when
     * this constructor runs.
     */
    public AgentLoginActivity_ViewBinding(AgentLoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AgentLoginActivity_ViewBinding(final AgentLoginActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.agent_deal_tv, "method 'onViewClicked'");
        agentDealTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.privacy_tv, "method 'onViewClicked'");
        privacyTv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        agentDealTv.setOnClickListener(null);
        agentDealTv = null;
        privacyTv.setOnClickListener(null);
        privacyTv = null;
    }
}
