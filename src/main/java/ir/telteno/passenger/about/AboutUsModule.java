/*
 * Supplies the presenter for the about screen and binds it to the fragment given at construction,
 * so the presenter can call that fragment's display methods.
 */
package ir.telteno.passenger.about;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public class AboutUsModule {
    private final AboutUsFragment fragment;

    public AboutUsModule(AboutUsFragment fragment) {
        this.fragment = fragment;
    }

    AboutUsPresenter providePresenter(ApiService apiService, AppPreferences session) {
        return new AboutUsPresenter(fragment, apiService, session);
    }
}
