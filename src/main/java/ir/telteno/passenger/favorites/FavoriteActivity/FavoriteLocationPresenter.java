/*
 * Sends three kinds of request for the favorite-location screen: place search by keyword, a lookup
 * of the address under the map's center marker, and saving a favorite place. Each call builds a
 * string map that carries the session's customer id and token, runs the ApiService request on the
 * IO scheduler and handles the reply on the Android main thread. Every subscription is added to
 * requestHandler under a fixed string tag. A reply counts as a success only when the boolean
 * "result" in its JSON is true. Search and address replies go back to the view, while a save
 * reports to the ApiCallback the caller passes in.
 */
package ir.telteno.passenger.favorites.FavoriteActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import ir.telteno.passenger.response.TripResponses.ResultDataHolder;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.api.ApiCallback;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.CompositeDisposable;
import ir.telteno.passenger.utils.DisposableObserver;

import java.util.HashMap;
import java.util.Map;

public class FavoriteLocationPresenter {

    /**
     * Screen that receives search results and resolved addresses; set once by the constructor.
     */
    FavoriteLocationViewerActivity view;
    /**
     * Source of the three request observables used below.
     */
    ApiService apiService;
    /**
     * Supplies the customer id and token that are put into every request map.
     */
    AppPreferences session;


    /**
     * Package-private; FavoriteLocationViewerModule.providePresenter builds it with the activity
     * it was given.
     */
    FavoriteLocationPresenter(FavoriteLocationViewerActivity view, ApiService apiService, AppPreferences session) {
        this.view = view;
        this.apiService = apiService;
        this.session = session;
    }

    /**
     * Collects every request's subscription, each under its own tag, such as
     * "auto_complete_search" or "add_favorite_place".
     */
    CompositeDisposable requestHandler = new CompositeDisposable();

    /**
     * Sends the keyword under "text" along with the session credentials; nothing is returned, and
     * the outcome reaches the view later on the main thread.
     */
    public void searchPlaces(String keyword) {

        Map<String, String> data = new HashMap<String, String>();
        data.put("customer_id", session.getId());
        data.put("token", session.getToken());
        data.put("text", keyword);

        // subscribeOn(io) applies to the upstream request wherever it sits in the chain, so the
        // network call runs off the main thread and observeOn delivers the callbacks on the main
        // thread.
        requestHandler.add("auto_complete_search", apiService.autoCompleteSearch(data).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver() {
            @Override
            public void onNext(Object responseBody) {
                // The cast assumes the API emits a ResultDataHolder; any other type throws a
                // ClassCastException here.
                handleResponse((ResultDataHolder) responseBody);
            }

            public void handleResponse(ResultDataHolder responseBody) {
                // When this check fails the view is left unchanged. Request errors go to
                // showSearchError with a fixed message.
                if (responseBody.getResult().get("result").getAsBoolean()) {
                    // The "places" array is passed on as the raw JsonArray, with no parsing in
                    // this class.
                    view.showSearchResults(responseBody.getResult().getAsJsonArray("places"));
                }
            }

            @Override
            public void onError(Throwable e) {
                // The Throwable is dropped; the view gets only this fixed text.
                view.showSearchError("\u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a");
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * lat and lan arrive already formatted as strings and go into the map unchanged.
     */
    public void loadCenterMarkerAddress(String lat, String lan) {

        Map<String, String> data = new HashMap<String, String>();
        data.put("lat", lat);
        data.put("lan", lan);
        data.put("customer_id", session.getId());
        data.put("token", session.getToken());

        // The string "centermarkeraddress" also appears among the tags that
        // FavoriteListFragment.onResume passes to cancelPendingRequests.
        requestHandler.add("centermarkeraddress", apiService.getCenterMarkerAddress(data).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver() {
            @Override
            public void onNext(Object responseBody) {
                handleResponse((ResultDataHolder) responseBody);
            }

            public void handleResponse(ResultDataHolder responseBody) {
                // On success, place_name and place_id are both read as strings from the same
                // result object.
                if (responseBody.getResult().get("result").getAsBoolean()) {
                    String name = responseBody.getResult().get("place_name").getAsString();
                    view.onAddressReceived(name, responseBody.getResult().get("place_id").getAsString());
                } else {
                    // On failure the view still gets a call: a fixed display text and an empty
                    // place id, so callers must be ready for "".
                    view.onAddressReceived("\u062e\u0627\u0631\u062c \u0627\u0632 \u0645\u062d\u062f\u0648\u062f\u0647 \u0633\u0631\u0648\u06cc\u0633 \u062f\u0647\u06cc", "");
                }
            }

            // A request error calls nothing on the view, so the address shown stays as it was.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * lat and lan go through String.valueOf, e.g. 35.7 becomes "35.7". onSuccess runs only when
     * the check passes. A failed check and a request error both send the same fixed message to
     * onFailure.
     */
    public void addFavoritePlace(String placeId, double lat, double lan, final ApiCallback callback) {
        // The place id and the coordinates are sent together with the session credentials.
        Map<String, String> data = new HashMap<String, String>();
        data.put("place_id", placeId);
        data.put("lat", String.valueOf(lat));
        data.put("lan", String.valueOf(lan));
        data.put("customer_id", session.getId());
        data.put("token", session.getToken());

        // Registered under "add_favorite_place", so a second save adds another entry under the
        // same tag.
        requestHandler.add("add_favorite_place", apiService.addFavorite(data).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver() {
            @Override
            public void onNext(Object responseBody) {
                handleResponse((ResultDataHolder) responseBody);
            }

            public void handleResponse(ResultDataHolder responseBody) {
                if (responseBody.getResult().get("result").getAsBoolean()) {
                    // Runs on the main thread because of observeOn above.
                    callback.onSuccess();
                } else {
                    callback.onFailure("\u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a");
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailure("\u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a");
            }

            @Override
            public void onComplete() {

            }
        }));
    }
}
