/*
 * Holds the fragment being injected and builds presenters tied to it. Each providePresenter call
 * creates a new SharePromotionPresenter from that fragment, the API service and the preferences.
 */
package ir.telteno.passenger.payment.SharePromotion;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public class SharePromotionModule {
    private final SharePromotionFragment fragment;

    public SharePromotionModule(SharePromotionFragment _fragment){
            fragment = _fragment;
    }

    SharePromotionPresenter providePresenter(ApiService apiService, AppPreferences session){
        return new SharePromotionPresenter(fragment, apiService, session);
    }
}
