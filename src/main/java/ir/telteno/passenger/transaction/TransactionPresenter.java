/*
 * Holds the fragment, API service and session it is built with. DaggerTransactionComponent creates
 * one per component and places it in the fragment's presenter field.
 */
package ir.telteno.passenger.transaction;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public class TransactionPresenter {
    ApiService apiService;
    AppPreferences session;
    TransactionListFragment fragment;

    public TransactionPresenter(TransactionListFragment fragment, ApiService apiService, AppPreferences session) {

        this.fragment = fragment;
        this.apiService = apiService;
        this.session = session;
    }
}
