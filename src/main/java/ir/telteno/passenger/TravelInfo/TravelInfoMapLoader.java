/*
 * Builds a static road-map image URL for a trip and hands it to the fragment's loadMap. The URL
 * carries a pickup marker at the source and a drop-off marker at the destination. A second
 * drop-off marker is added when a second stop is present. The marker icons come from the
 * application's server URL, and the key comes from the session manager.
 */
package ir.telteno.passenger.TravelInfo;

import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.utils.CompositeDisposable;

public class TravelInfoMapLoader {
    TravelInfoFragment fragment;
    public ApiService dataSource;
    AppPreferences session;
    CompositeDisposable requestManager = teltenoApplication.getInstance().getCompositeDisposable();

    TravelInfoMapLoader(TravelInfoFragment fragment, ApiService dataSource, AppPreferences session) {
        this.fragment = fragment;
        this.dataSource = dataSource;
        this.session = session;
    }

    /**
     * Coordinates go into the URL as given, each as a latitude,longitude pair. For example, a
     * secondLatitude of "0" yields two markers, while "35.7" adds a third drop-off marker at 35.7
     * and secondLongitude. A null secondLatitude throws NullPointerException.
     */
    public void loadStaticMap(String sourceLatitude, String sourceLongitude, String destinationLatitude, String destinationLongitide, String secondLatitude, String secondLongitude) {
        // A second latitude of "0" means there is no second destination marker.
        if (secondLatitude.equalsIgnoreCase("0")) {
            fragment.loadMap("https://maps.googleapis.com/maps/api/staticmap?size=512x256&maptype=roadmap&markers=size:mid|icon:" + teltenoApplication.serverUrl + "/public/icons/pickup.png|" + sourceLatitude + "," + sourceLongitude + "&markers=icon:" + teltenoApplication.serverUrl + "/public/icons/dropoff.png|" + destinationLatitude + "," + destinationLongitide + "&key=" + teltenoApplication.getInstance().getSessionManager().getKey());
        } else {
            fragment.loadMap("https://maps.googleapis.com/maps/api/staticmap?size=512x256&maptype=roadmap&markers=size:mid|icon:" + teltenoApplication.serverUrl + "/public/icons/pickup.png|" + sourceLatitude + "," + sourceLongitude + "&markers=icon:" + teltenoApplication.serverUrl + "/public/icons/dropoff.png|" + destinationLatitude + "," + destinationLongitide + "&markers=icon:" + teltenoApplication.serverUrl + "/public/icons/dropoff.png|" + secondLatitude + "," + secondLongitude + "&key=" + teltenoApplication.getInstance().getSessionManager().getKey());
        }
    }
}
