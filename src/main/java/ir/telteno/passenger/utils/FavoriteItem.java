package ir.telteno.passenger.utils;

/**
 * A place from an address search or the favorites list.
 */
public class FavoriteItem {
    public String address;
    public double latitude;
    public double longitude;
    public String id;

    public FavoriteItem(String address, double latitude, double longitude, String id) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.id = id;
    }
}
