package ir.telteno.passenger.utils.RefreshLayoutCustom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import ir.telteno.passenger.utils.RefreshLayoutCustom.api.RefreshController;
import ir.telteno.passenger.utils.RefreshLayoutCustom.footer.RefreshFooter;
import ir.telteno.passenger.utils.RefreshLayoutCustom.header.RefreshHeader;
import ir.telteno.passenger.utils.RefreshLayoutCustom.listener.OnLoadMoreListener;
import ir.telteno.passenger.utils.RefreshLayoutCustom.listener.OnRefreshListener;

/**
 * Wraps one content view (from the layout). Pulling the content down while its list is at the
 * top, or up while it is at the end, slides in the header or footer; letting go once the strip is
 * fully shown calls the refresh or load-more listener and keeps the strip shown until
 * finishRefresh or finishLoadMore.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshController {
    protected static final int IDLE = 0, REFRESHING = 1, LOADING = -1;

    private final int stripHeight;
    private final int touchSlop;
    private View content;
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private int state = IDLE;
    // REFRESHING while pulling down at the top, LOADING while pulling up at the end, else IDLE
    private int pull = IDLE;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        stripHeight = (int) (56 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (!(getChildAt(i) instanceof RefreshHeader)) content = getChildAt(i);
        }
    }

    public void setRefreshHeader(RefreshHeader refreshHeader) {
        header = replaceStrip(header, refreshHeader, Gravity.TOP);
    }

    public void setRefreshFooter(RefreshFooter refreshFooter) {
        footer = replaceStrip(footer, refreshFooter, Gravity.BOTTOM);
    }

    private <T extends View> T replaceStrip(View old, T strip, int gravity) {
        if (old != null) removeView(old);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, stripHeight, gravity));
        moveTo(content != null ? content.getTranslationY() : 0);
        return strip;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /** While true, pulling at the end starts no load-more. */
    public void setNoMoreData(boolean noMore) {
        noMoreData = noMore;
    }

    @Override
    public void finishRefresh() {
        if (state == REFRESHING) settle();
    }

    @Override
    public void finishLoadMore() {
        if (state == LOADING) settle();
    }

    public void finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        noMoreData = true;
    }

    /** Shows the header (REFRESHING) or footer (LOADING) fully, without calling a listener. */
    protected void open(int which) {
        state = which;
        moveTo(which * stripHeight);
    }

    private void settle() {
        state = IDLE;
        ValueAnimator animator = ValueAnimator.ofFloat(content.getTranslationY(), 0);
        animator.addUpdateListener(a -> moveTo((Float) a.getAnimatedValue()));
        animator.start();
    }

    // The strips sit just outside the content's edges and move with it; off the layout they are clipped away.
    private void moveTo(float offset) {
        if (content != null) content.setTranslationY(offset);
        if (header != null) header.setTranslationY(offset - stripHeight);
        if (footer != null) footer.setTranslationY(offset + stripHeight);
    }

    /** The first list or scroll view in v (v included), or null. */
    private static View findScrollable(View v) {
        if (v instanceof AbsListView || v instanceof ScrollView || v instanceof ScrollingView) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findScrollable(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Records the touch-down point; on a move past the slop where the list cannot scroll further, starts a pull. */
    private boolean startsPull(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = IDLE;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull == IDLE && state == IDLE
                && isEnabled() && content != null) {
            float dy = ev.getY() - downY;
            View list = findScrollable(content);
            if (list == null) list = content;
            if (dy > touchSlop && enableRefresh && header != null && !list.canScrollVertically(-1)) {
                pull = REFRESHING;
            } else if (dy < -touchSlop && enableLoadMore && !noMoreData && footer != null && !list.canScrollVertically(1)) {
                pull = LOADING;
            }
            if (pull != IDLE) downY = ev.getY();
        }
        return pull != IDLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return startsPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pull == IDLE) return startsPull(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float offset = (ev.getY() - downY) / 2;
                moveTo(pull == REFRESHING ? Math.max(0, Math.min(offset, stripHeight))
                        : Math.min(0, Math.max(offset, -stripHeight)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int which = pull;
                pull = IDLE;
                if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL
                        || Math.abs(content.getTranslationY()) < stripHeight) {
                    settle();
                } else if (which == REFRESHING) {
                    open(REFRESHING);
                    if (refreshListener != null) refreshListener.onRefresh(this);
                } else {
                    open(LOADING);
                    if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
                }
                break;
        }
        return true;
    }
}
