package ir.telteno.passenger.transaction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import ir.telteno.passenger.utils.DisposableObserver;
import ir.telteno.passenger.utils.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance sends one page request as soon as it is constructed and feeds the rows into the
 * adapter.
 */
public class TransactionRequest {


    private TransactionAdapter adapter;
    private String page;
    private String perPage;
    private TransactionListFragment fragment;

    /**
     * Each request gets its own CompositeDisposable, so each page's subscription is held separately
     * under the same key.
     */
    CompositeDisposable requestManager = new CompositeDisposable();


    public TransactionRequest(TransactionListFragment fragment, TransactionAdapter adapter, String perPage, String page) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.perPage = perPage;
        this.page = page;
        requestTransactions();
    }

    /**
     * Reads session and apiService from the fragment, so the fragment must already be injected.
     */
    private void requestTransactions() {

        Map<String, String> payLoad = new HashMap<>();
        payLoad.put("customer_id", fragment.session.getId());
        payLoad.put("page", page);
        payLoad.put("per_page", perPage);
        payLoad.put("token", fragment.session.getToken());

        requestManager.add("transaction_list_req", fragment.apiService.getTransactionList(payLoad)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver() {
            @Override
            public void onNext(Object o) {
                handleResponse((TransactionListResponse) o);
            }

            // An empty page triggers the adapter's empty or end state, and the loop then adds
            // nothing. notifyDataSetChanged and onPageLoaded run for every page, empty ones
            // included. Any exception, such as a null list, is reported as a load error.
            public void handleResponse(TransactionListResponse response) {
                try {
                    ArrayList<TransactionListResponse.TransactionItem> items = response.getTransactions();

                    if (items.size() == 0) {
                        adapter.updateEmptyState();

                    }
                    for (TransactionListResponse.TransactionItem item : items) {
                        adapter.addItem(item);

                    }
                    // the attached adapter, not this request's (detached on later pages)
                    fragment.getAdapter().notifyDataSetChanged();
                    fragment.onPageLoaded();

                } catch (Exception e) {
                    fragment.showLoadError();
                }

            }

            // Every page reports an error; showLoadError shows the retry panel for page 1 only.
            @Override
            public void onError(Throwable e) {
                try {
                    fragment.showLoadError();
                } catch (Exception ignore) {

                }

            }


            @Override
            public void onComplete() {

            }
        }));


    }
}
