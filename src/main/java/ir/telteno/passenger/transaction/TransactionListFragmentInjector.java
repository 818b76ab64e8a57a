/*
 * Assigns the session, API service and presenter straight into TransactionListFragment's
 * package-private fields. DaggerTransactionComponent calls all three setters from inject, and the
 * fields stay null until it does.
 */
package ir.telteno.passenger.transaction;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public final class TransactionListFragmentInjector {

    public static void setSession(TransactionListFragment instance, AppPreferences session) {
        instance.session = (session);
    }

    public static void setApiService(TransactionListFragment instance, ApiService apiService) {
        instance.apiService = (apiService);
    }

    public static void setPresenter(TransactionListFragment instance, TransactionPresenter presenter) {
        instance.presenter = (presenter);
    }
}
