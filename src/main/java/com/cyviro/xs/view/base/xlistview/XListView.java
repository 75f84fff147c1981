/*
 * Adds a collapsible refresh header and a tap-or-pull load-more footer to a ListView, and drives
 * both from its own touch handling. onTouchEvent tracks the finger: each move grows or shrinks the
 * header, or adds to an upward pull at the list end. On release it chooses between startRefresh,
 * collapsing the header, and startLoadMore; each start sets a busy flag and calls the
 * IXListViewListener. The caller ends each job with stopRefresh or stopLoadMore, which clear those
 * flags, and while a flag is set further pulls of that kind are ignored.
 */
package com.cyviro.xs.view.base.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyviro.xfk.activity.R;

/**
 * ListView with pull to refresh and load more. The refresh header is the list's first header row:
 * pulling down at the top of the list uncovers it, and releasing it once it is fully shown calls
 * onRefresh. The footer loads more on a tap, or when the list is pulled up at its end, and shows
 * the caller's text (setFooterText) between loads.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Pulls move the header by the finger's distance divided by this. */
    private static final float OFFSET_RATIO = 1.8f;
    /** How far, in dp, the list must be pulled up at its end to load more. */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    /**
     * May be null; pulls then still change the header and footer, but nothing is called.
     */
    private IXListViewListener listener;

    private final View headerView;
    private final View headerContent;
    private final View headerProgress;
    private final TextView headerHint;
    private final TextView headerTime;
    /**
     * Height of the content in the header layout. A header pulled taller than this is ready to
     * refresh, and a refresh holds the header at exactly this height.
     */
    private final int headerContentHeight;
    /**
     * Current header row height, never below 0; at 0 the header is hidden.
     */
    private int headerHeight;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;

    private final View footerContent;
    private final View footerProgress;
    private final TextView footerHint;
    /**
     * Kept while a load runs so showFooterNormal can put it back afterwards.
     */
    private String footerText;
    private boolean enablePullLoad = true;
    private boolean pullLoading = false;

    private float lastY = -1;
    /**
     * How far, in pixels, the finger has moved up while the list sat at its end, counted since the
     * last down or release.
     */
    private float pullUpDistance = 0;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.xlistview_header, this, false);
        headerContent = headerView.findViewById(R.id.xlistview_header_content);
        headerProgress = headerView.findViewById(R.id.xlistview_header_progressbar);
        headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
        headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        headerContentHeight = headerContent.getLayoutParams().height;
        // Collapsed before it is added, so the list starts with the header hidden.
        setHeaderHeight(0);
        // This is the only header, so list position 0 is this row, which the first-visible checks
        // in onTouchEvent rely on.
        addHeaderView(headerView, null, false);

        View footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
        footerContent = footerView.findViewById(R.id.xlistview_footer_content);
        footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
        footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        footerText = footerHint.getText().toString();
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // Disabling also drops a running refresh, so a later stopRefresh does nothing.
        headerContent.setVisibility(enable ? VISIBLE : INVISIBLE);
        if (!enable) {
            pullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    /**
     * Shows or hides the footer; a hidden footer loads nothing.
     */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enable) {
            pullLoading = false;
        }
        footerContent.setVisibility(enable ? VISIBLE : GONE);
        // Hides the spinner and restores footerText whether the footer is enabled or disabled.
        showFooterNormal();
    }

    /**
     * The footer's text while no load runs, e.g. "还有20条数据" or "没有数据了".
     */
    public void setFooterText(String text) {
        footerText = text;
        // During a load the text is only stored; stopLoadMore shows it.
        if (!pullLoading) {
            footerHint.setText(text);
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText("最后更新：" + time);
    }

    /**
     * Ends a refresh begun by a pull and hides the header again.
     */
    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            headerProgress.setVisibility(INVISIBLE);
            headerHint.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    /**
     * Ends a load and brings back the footer's text.
     */
    public void stopLoadMore() {
        pullLoading = false;
        showFooterNormal();
    }

    private void startRefresh() {
        pullRefreshing = true;
        setHeaderHeight(headerContentHeight);
        headerProgress.setVisibility(VISIBLE);
        headerHint.setText("正在刷新...");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Stops a second load when a tap and a pull happen together, and stops a tap on a disabled
        // footer from loading.
        if (!enablePullLoad || pullLoading) {
            return;
        }
        pullLoading = true;
        footerProgress.setVisibility(VISIBLE);
        footerHint.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void showFooterNormal() {
        footerProgress.setVisibility(GONE);
        footerHint.setText(footerText);
    }

    private void setHeaderHeight(int height) {
        headerHeight = Math.max(0, height);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullUpDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no tracked down, such as one after a release reset lastY, starts
                // tracking here, so its delta is 0.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header follows the finger only at the top of the list, and only when it is
                // already open or the finger moves down; moving up shrinks an open header. Each
                // move changes the height by delta/1.8, so 36 px down adds 20 px.
                if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
                        && (headerHeight > 0 || deltaY > 0)) {
                    setHeaderHeight(headerHeight + (int) (deltaY / OFFSET_RATIO));
                    headerHint.setText(headerHeight > headerContentHeight ? "松开刷新数据" : "下拉刷新");
                } else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == getCount() - 1) {
                    pullUpDistance = Math.max(0, pullUpDistance - deltaY);
                    footerHint.setText(pulledUpEnough() ? "松开载入更多" : footerText);
                }
                break;
            // Every action other than down and move, including up and cancel, ends the gesture.
            default:
                lastY = -1;
                // On release, an open header taller than its content starts a refresh, and a
                // shorter one snaps shut.
                if (!pullRefreshing && headerHeight > 0) {
                    if (enablePullRefresh && headerHeight > headerContentHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                        headerHint.setText("下拉刷新");
                    }
                }
                if (enablePullLoad && !pullLoading && pulledUpEnough()) {
                    startLoadMore();
                }
                pullUpDistance = 0;
                break;
        }
        // The list still gets every event, so normal scrolling goes on during pulls.
        return super.onTouchEvent(ev);
    }

    private boolean pulledUpEnough() {
        // The threshold scales with screen density: at density 2 the finger must have moved more
        // than 100 px up.
        return pullUpDistance > PULL_LOAD_MORE_DELTA * getResources().getDisplayMetrics().density;
    }
}
