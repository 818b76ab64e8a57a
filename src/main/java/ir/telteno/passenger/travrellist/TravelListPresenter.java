/*
 * Loads one page of the customer's travel history into the list. Construction sends a paged
 * request at once, and the response is handled on the main thread. On the first page it shows or
 * hides a header sentence with the finished-trip count. Every page has its state codes rewritten
 * into display labels, is appended to the adapter and triggers one refresh. An empty page marks
 * the end of the list; page number and size are fixed per instance.
 */
package ir.telteno.passenger.travrellist;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import ir.telteno.passenger.R;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.utils.CompositeDisposable;
import ir.telteno.passenger.utils.DisposableObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TravelListPresenter {

    private TravelListFragment fragment;
    private TravelListAdapter adapter;

    ApiService apiService;
    CompositeDisposable subscription = new CompositeDisposable();
    /**
     * These are kept as strings because they go straight into the request map, but pageNumber must
     * still be a decimal integer, since the response handler parses it with Integer.valueOf.
     */
    private String pageNumber, perPage;

    public TravelListPresenter(TravelListFragment fragment, TravelListAdapter adapter, String perPage, String pageNumber, Context context) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.perPage = perPage;
        this.pageNumber = pageNumber;
        // The ApiService comes from the fragment field apiService, so the fragment must
        // set that field first.
        apiService = fragment.apiService;
        // The request starts inside the constructor, so the fragment's session must already be set
        // when the presenter is built.
        requestTravels();
    }

    private void requestTravels() {


        Map<String, String> params = new HashMap<String, String>();
        params.put("page", pageNumber);
        params.put("per_page", perPage);
        params.put("customer_id", fragment.session.getId());
        params.put("token", fragment.session.getToken());

        // The call runs on the io scheduler and its callbacks arrive on the main thread, which the
        // handler needs because it touches views. It is registered in the composite under the key
        // travel_list_req.
        subscription.add("travel_list_req", apiService.getTravelList(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver() {

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(Object object) {

                        // The observer is untyped, so the payload arrives as Object and is cast to
                        // the response model here.
                        handleResponse((TravelListResponse) object);

                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // Only a failing first page reports a network error; later pages fail
                            // without any message. Any exception raised while reporting is
                            // swallowed.
                            if (pageNumber.equals("1")) {
                                fragment.showNetworkError();
                            }
                        } catch (Exception ignored) {

                        }

                    }

                    public void handleResponse(TravelListResponse response) {
                        ArrayList<TravelListResponse.Travel> travels = response.result.getTravelsList();
                        TravelListResponse.TravelsCount travelsCount = response.result.getTravelsCount();
                        if (Integer.valueOf(pageNumber) == 1) {
                            if (travels.size() != 0) {
                                String countPrefix = "تا الان ";
                                SpannableString text = new SpannableString(countPrefix + String.valueOf(travelsCount.getFinished()) + " سفر موفق داشتی");
                                // Only the number is coloured: the span runs from the prefix
                                // length to the prefix length plus the digit count. For example,
                                // an 8-character prefix and 12 finished trips colour characters 8
                                // and 9.
                                text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fragment.getDrawerActivity(), R.color.secondaryColor)), countPrefix.length(), countPrefix.length() + String.valueOf(travelsCount.getFinished()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                try {
                                    // The null checks and the swallowed exception let the response
                                    // arrive when the header view is unavailable without crashing.
                                    if (fragment != null && fragment.travels_list_details_count_travel_container_lay != null) {
                                        fragment.showTravelCount(text);
                                        fragment.travels_list_details_count_travel_container_lay.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception ignored) {

                                }
                            } else {
                                try {
                                    if (fragment != null && fragment.travels_list_details_count_travel_container_lay != null) {
                                        fragment.travels_list_details_count_travel_container_lay.setVisibility(View.GONE);
                                    }
                                } catch (Exception ignored) {

                                }

                            }
                        }

                        // An empty page, whatever its number, tells the adapter the list has
                        // ended; on page 1 the header has also been hidden above.
                        if (travels.size() == 0) {
                            adapter.showEndOfList();
                        }

                        for (TravelListResponse.Travel travel : travels) {
                            // Server codes are replaced in place by display labels before the row
                            // is added. The two finished codes share one label, the four cancel or
                            // not-found codes share another, and started and confirmed each get
                            // their own; any other code is kept. The raw code is lost afterwards.
                            switch (travel.getState()) {
                                case "finished":
                                case "finish_commented":
                                    travel.setState("سفر موفق");
                                    break;
                                case "taxi_canceled":
                                case "support_canceled":
                                case "taxi_not_found":
                                case "customer_canceled":
                                    travel.setState("سفر ناموفق");
                                    break;
                                case "travel_started":
                                    travel.setState("سفر شروع شده");
                                    break;
                                case "taxi_confirmed":
                                    travel.setState("تاکسی در راه");
                                    break;
                            }
                            adapter.addTravel(travel);
                        }
                        // One refresh after the whole page is appended, instead of one per row, on the
                        // adapter the list shows (a load-more adapter is never attached).
                        ((TravelListAdapter) adapter.listView.getAdapter()).notifyDataSetChanged();
                    }

                })
        );
    }
}
