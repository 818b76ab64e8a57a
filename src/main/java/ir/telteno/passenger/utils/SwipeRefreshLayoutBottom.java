package ir.telteno.passenger.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import ir.telteno.passenger.utils.RefreshLayoutCustom.SmartRefreshLayout;
import ir.telteno.passenger.utils.RefreshLayoutCustom.footer.RefreshFooter;

/**
 * Refresh by pulling the end of the content up, under the member names of the support library's
 * SwipeRefreshLayout. Built on SmartRefreshLayout's load-more footer; setEnabled(false) stops
 * pulling.
 */
public class SwipeRefreshLayoutBottom extends SmartRefreshLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final RefreshFooter footer;

    public SwipeRefreshLayoutBottom(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnableRefresh(false);
        footer = new RefreshFooter(context);
        footer.setPrimaryColor(Color.TRANSPARENT);
        setRefreshFooter(footer);
    }

    /** The spinner takes the first colour. */
    public void setColorSchemeResources(int... colorResIds) {
        footer.setAccentColor(ContextCompat.getColor(getContext(), colorResIds[0]));
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        setOnLoadMoreListener(refreshLayout -> listener.onRefresh());
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing) open(LOADING);
        else finishLoadMore();
    }
}
