package ir.telteno.passenger.utils.RefreshLayoutCustom.listener;

import ir.telteno.passenger.utils.RefreshLayoutCustom.api.RefreshController;

/**
 * Called once the content has been pulled down past the header's height and let go.
 */
public interface OnRefreshListener {
    void onRefresh(RefreshController refreshLayout);
}
