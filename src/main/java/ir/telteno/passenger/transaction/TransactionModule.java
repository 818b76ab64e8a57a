/*
 * Holds the fragment so that providePresenter can build a TransactionPresenter bound to it from
 * the API service and session that TransactionPresenterFactory passes in.
 */
package ir.telteno.passenger.transaction;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public class TransactionModule {
    private final TransactionListFragment fragment;

    public TransactionModule(TransactionListFragment fragment) {
        this.fragment = fragment;
    }

    TransactionPresenter providePresenter(
            ApiService apiService,
            AppPreferences session) {
        return new TransactionPresenter(fragment, apiService, session);
    }
}
