/*
 * Holds the confirmed travel's values for the travel popup as public fields, filled once by the
 * constructor from a much longer argument list.
 */
package ir.telteno.passenger.utils;

/**
 * The confirmed travel shown in the travel popup. Only the values the popup reads are kept.
 */
public class TravelInfo {
    public int discount;
    public String cost;
    public String travelId;
    public String detailText;
    public String driverPhone;
    public double sourceLatitude, sourceLongitude, destinationLatitude, destinationLongitude;
    public String paymentType;
    public String driverImagePath;

    /**
     * Only eleven of the twenty arguments are stored. The fields stay public and can be changed
     * after construction.
     */
    public TravelInfo(int discount, boolean isPaid, String cost, String remainingTime, String travelId, String carModel,
                      String driverName, String driverPhone, double sourceLatitude, double sourceLongitude,
                      double destinationLatitude, double destinationLongitude, String paymentType, String sourcePlace,
                      String destinationPlace, String driverAvatar, String carCode, String carBase, int rate, boolean taxiArrived) {
        this.discount = discount;
        this.cost = cost;
        this.travelId = travelId;
        // detailText receives the carModel argument, so a caller looking for the car model reads
        // this field.
        this.detailText = carModel;
        this.driverPhone = driverPhone;
        this.sourceLatitude = sourceLatitude;
        this.sourceLongitude = sourceLongitude;
        this.destinationLatitude = destinationLatitude;
        this.destinationLongitude = destinationLongitude;
        this.paymentType = paymentType;
        // driverImagePath receives the driverAvatar argument unchanged.
        this.driverImagePath = driverAvatar;
    }
}
