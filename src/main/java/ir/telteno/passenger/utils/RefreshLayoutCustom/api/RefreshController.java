package ir.telteno.passenger.utils.RefreshLayoutCustom.api;

/**
 * What a refresh or load-more listener may call back on the layout that started it.
 */
public interface RefreshController {
    void finishRefresh();

    void finishLoadMore();
}
