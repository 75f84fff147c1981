/*
 * Abstract base for a paged, pull-to-refresh list screen. onCreate inflates the subclass layout,
 * finds a view switcher and an XListView, binds the adapter that createAdapter builds, and only
 * then calls onActivityStart. Pulling down resets to page 1 and pulling up moves to the next page;
 * each sets loadType before calling the subclass's ajaxReq. total is compared with the adapter's
 * count to decide whether more pages remain, both in onLoadMore and in showFooter. The switcher
 * children at indexes 0 to 5 are the loading, content, error, network-error, empty-filter and
 * custom-error panes.
 */
package com.cyviro.xfk.common;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ViewAnimator;

import com.cyviro.xfk.activity.BaseQueryActivity;
import com.cyviro.xfk.activity.R;
import com.cyviro.xfk.adapter.QuickAdapter;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xs.view.base.xlistview.XListView;

public abstract class RefershListActivity extends BaseQueryActivity implements
		XListView.IXListViewListener {

	public final static String TAG = "RefershListActivity";

	private QuickAdapter mAdapter; 
	private XListView mListView;
	public ViewAnimator switcher;
	public int page = 1;
	public int rows = 20;
	/**
	 * Stays -1 until a subclass sets it; with -1, onLoadMore finds count < total false and only
	 * shows the no-more-data footer.
	 */
	public int total = -1;
	public final int LOAD_REFRESH = 0;
	public final int LOAD_MORE = 1;
	public int loadType = LOAD_REFRESH;

	public abstract int getRootLayout();

	public abstract void onActivityStart();

	public abstract void ajaxReq();

	public abstract QuickAdapter createAdapter(QuickAdapter m);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getRootLayout());
		aty = this;
		// Both views must exist in the getRootLayout layout; if the list is missing, getView
		// yields null and initListView throws on setAdapter.
		switcher = (ViewAnimator) aq.id(R.id.profileSwitcher).getView();
		mListView = (XListView) aq.id(R.id.xListView).getView();
		initListView();

		// Runs after the list and adapter are wired, so a subclass may start a refresh from here.
		onActivityStart();
	}

	// 使用默认配置，忽略系统字体大小
	@Override
	public Resources getResources() {

		// setToDefaults resets every configuration field, not only font scale, and
		// updateConfiguration changes the shared Resources on each call.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();

		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onRestart() {
		// Applied before super.onRestart so the keyboard stays hidden when the screen comes back.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onRestart();
	}

	public void setmAdapter(QuickAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}

	/**
	 * Builds the adapter on first use; createAdapter is only called while mAdapter is null, so it
	 * always receives null.
	 */
	public QuickAdapter getmAdapter() {
		if (mAdapter == null) {
			mAdapter = createAdapter(mAdapter);
		}
		return mAdapter;
	}

	public XListView getmListView() {
		return mListView;
	}

	private void initListView() {
		// Going through getmAdapter guarantees mAdapter exists before onLoadMore reads the field
		// directly.
		mListView.setAdapter(getmAdapter());

		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
		// A refresh always starts again from the first page.
		page = 1;
		loadType = LOAD_REFRESH;
		ajaxReq();
	}

	@Override
	public void onLoadMore() {
		// Example: with total 45 and 20 rows shown, page becomes 2 and a request follows; once 45
		// rows are shown, 45 < 45 is false and the footer reports no more data.
		if (mAdapter.getCount() < total) {
			page++;
			loadType = LOAD_MORE;
			ajaxReq();
		} else {
			mListView.stopLoadMore();
			mListView.setFooterText("没有数据了");
		}
	}

	/**
	 * After a page arrives: the refresh time, and load-more with the count left in the footer while
	 * fewer rows are shown than total.
	 */
	public void showFooter() {
		// Example: total 45 and 20 shown keeps pull-up loading on and the footer reads "还有25条数据";
		// 45 shown turns loading off.
		int shown = getmAdapter().getCount();
		mListView.setRefreshTime("刚刚");
		mListView.setPullLoadEnable(total > shown);
		mListView.setFooterText(total > shown ? "还有" + (total - shown) + "条数据" : "没有数据了");
	}

	public void showLoading() {
		switcher.setDisplayedChild(0);
	}

	public void showContent() {
		switcher.setDisplayedChild(1);
	}

	public void showError() {
		switcher.setDisplayedChild(2);
	}
	
	public void showError(View view) {
		if (view == null) {
			showError();
			return;
		}
		// The error_view container is the pane at switcher index 5.
		ViewGroup vg = (ViewGroup) aq.id(R.id.error_view).getView();
		// The view must not already have a parent, or addView throws. Only the newest message shows.
		vg.removeAllViews();
		vg.addView(view);
		switcher.setDisplayedChild(5);
	}

	public void showNeterror() {
		switcher.setDisplayedChild(3);
		// The retry listener is set again on each call; tapping it reruns onRefresh from page 1.
		aq.id(R.id.load_net_error).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
	}

	public void showFilterDataEmpty() {
		switcher.setDisplayedChild(4);
	}

	/**
	 * Only agents holding the teamLeader or xmzy role get data loaded; anyone else sees the plain
	 * error pane.
	 */
	public void checkRoleType() {
		if (GlobalApplication.sharePreferenceUtil.hasAgentRole("teamLeader") || 
				GlobalApplication.sharePreferenceUtil.hasAgentRole("xmzy") ) {
			showLoading();
			onRefresh();
		} else {
			showError();
		}
	}
	@Override
	protected void callbackNetworkError(String url) {
		// The base class shows its toast first, then the network-error pane with its retry button
		// is displayed.
		super.callbackNetworkError(url);
		showNeterror();
	}
}
