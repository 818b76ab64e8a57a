/*
 * Sets the session and presenter fields on a SupportFragment by plain assignment, with no null
 * check, so callers must supply both values.
 */
package ir.telteno.passenger.support;

import ir.telteno.passenger.storage.AppPreferences;

public final class SupportFragmentMembersInjector {

    public static void injectUserSession(SupportFragment instance, AppPreferences userSession) {
        instance.userSession = (userSession);
    }

    public static void injectPresenter(SupportFragment instance, SupportPresenter presenter) {
        instance.presenter = (presenter);
    }
}
