package ir.telteno.passenger.utils.RefreshLayoutCustom.listener;

import ir.telteno.passenger.utils.RefreshLayoutCustom.api.RefreshController;

/**
 * Called once the end of the content has been pulled up past the footer's height and let go.
 */
public interface OnLoadMoreListener {
    void onLoadMore(RefreshController refreshLayout);
}
