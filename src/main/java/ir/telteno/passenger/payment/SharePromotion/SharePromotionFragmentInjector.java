/*
 * Static setters that the component uses to fill SharePromotionFragment's package-private
 * dependency fields. Each one overwrites its field and does no null check of its own.
 */
package ir.telteno.passenger.payment.SharePromotion;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public final class SharePromotionFragmentInjector
{
    public static void injectSession(SharePromotionFragment object, AppPreferences session) {
    	object.session = session;
    }

    public static void injectApiService(SharePromotionFragment object, ApiService apiService) {
    	object.apiService = apiService;
    }

    public static void injectPresenter(SharePromotionFragment object, SharePromotionPresenter presenter) {
    	object.presenter = presenter;
    }
}
