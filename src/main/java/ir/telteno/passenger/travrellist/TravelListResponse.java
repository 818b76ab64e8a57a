/*
 * Gson model of the paged travel list response: a result object holding the page's travels and the
 * customer's trip counts, each travel carrying route, driver, vehicle, payment and receiver
 * details. The data classes are non-static inner classes, so each instance belongs to an enclosing
 * TravelListResponse. Fields are read through getters; state alone has a setter, which the list
 * presenter uses to swap server codes for display labels before rows are shown.
 */
package ir.telteno.passenger.travrellist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TravelListResponse {

    /**
     * Starts as an empty TravelListData, so result is non-null on a freshly constructed response.
     */
    @Expose
    @SerializedName("result")
    TravelListData result = new TravelListData();

    public class TravelListData {

        /**
         * Travels of the requested page; the list presenter treats an empty list as the end of the
         * list.
         */
        @Expose
        @SerializedName("final_travels_list")
        ArrayList<TravelListResponse.Travel> finalTravelsList = new ArrayList<>();

        /**
         * Lifetime counts for the customer; the presenter reads this only on page 1 and only when
         * the page has travels.
         */
        @Expose
        @SerializedName("customer_travels_count")
        TravelListResponse.TravelsCount customerTravelsCount;

        public ArrayList<TravelListResponse.Travel> getTravelsList() {
            return finalTravelsList;
        }

        public TravelListResponse.TravelsCount getTravelsCount() {
            return customerTravelsCount;
        }

    }


    public class Travel {

        public Receiver getReceiver() {
            return this.receiver;
        }

        /**
         * Converts the integer cost to plain decimal text with no grouping, e.g. 15000 becomes
         * "15000".
         */
        public String getCost() {
            return String.valueOf(cost);
        }

        public String getSourceLat() {
            return this.sourceLat;
        }

        public String getDestinationLat() {
            return this.destinationLat;
        }

        public String getSourceLan() {
            return this.sourceLan;
        }

        public String getDestinationLan() {
            return this.destinationLan;
        }

        public String getReadableDate() {
            return this.readableDate;
        }

        public String getTravelCode() {
            return this.travelCode;
        }

        public String getPaymentType() {
            return this.paymentType;
        }

        public String getSourcePlace() {
            return this.sourcePlace;
        }

        public String getDestinationPlace() {
            return this.destinationPlace;
        }

        public String getState() {
            return this.state;
        }

        /**
         * After the presenter runs, this holds a display label rather than the server code.
         */
        public void setState(String state) {
            this.state = state;
        }

        /**
         * Boxes the primitive field, so it returns false, never null, when is_paid is absent.
         */
        public Boolean isPaid() {
            return this.isPaid;
        }


        public String getDriverName() {
            return this.driverName;
        }

        public String getDriverAvatar() {
            return this.driverAvatar;
        }

        public String getTime() {
            return this.time;
        }

        public String getDiscountAmount() {
            return this.discountAmount;
        }

        public int getTravelRate() {
            return this.travelRate;
        }


        public String getSecondDestinationLan() {
            return this.secondDestinationLan;
        }

        public String getSecondDestinationLat() {
            return this.secondDestinationLat;
        }

        public String getSecondDestinationPlace() {
            return this.secondDestinationPlace;
        }


        public boolean isTwoWay() {
            return this.isTwoWay;
        }

        public int getStopTimeValue() {
            return this.stopTimeValue;
        }

        public String getStopTime() {
            return this.stopTime;
        }


        public String getModel() {
            return model;
        }

        public String getCarColor() {
            return carColor;
        }

        public String getServiceType() {
            return serviceType;
        }

        public String getCarCode() {
            return carCode;
        }

        public String getCarCodeBase() {
            return carCodeBase;
        }

        /**
         * Nested object parsed into Receiver; it stays null when the key is absent.
         */
        @Expose
        @SerializedName(value = "receiver")
        private Receiver receiver;

        @Expose
        @SerializedName(value = "discount_amount")
        private String discountAmount;

        /**
         * Primitive, so a missing cost key leaves 0 and getCost returns "0".
         */
        @Expose
        @SerializedName(value = "cost")
        private int cost;

        /**
         * Coordinates are kept as the strings the server sends; nothing here parses them.
         */
        @Expose
        @SerializedName(value = "source_lat")
        private String sourceLat;

        @Expose
        @SerializedName(value = "destination_lat")
        private String destinationLat;

        @Expose
        @SerializedName(value = "source_lan")
        private String sourceLan;

        @Expose
        @SerializedName(value = "destination_lan")
        private String destinationLan;

        @Expose
        @SerializedName(value = "readable_date")
        private String readableDate;

        @Expose
        @SerializedName(value = "travel_code")
        private String travelCode;

        @Expose
        @SerializedName(value = "payment_type")
        private String paymentType;

        @Expose
        @SerializedName(value = "source_place")
        private String sourcePlace;

        @Expose
        @SerializedName(value = "destination_place")
        private String destinationPlace;

        /**
         * Raw server code on arrival, e.g. finished or taxi_canceled, until the presenter relabels
         * it.
         */
        @Expose
        @SerializedName(value = "state")
        private String state;

        @Expose
        @SerializedName(value = "is_paid")
        private boolean isPaid;

        @Expose
        @SerializedName(value = "driver_name")
        private String driverName;

        @Expose
        @SerializedName(value = "driver_avatar")
        private String driverAvatar;

        @Expose
        @SerializedName(value = "time")
        private String time;


        @Expose
        @SerializedName(value = "travel_rate")
        private int travelRate;

        @Expose
        @SerializedName(value = "second_destination_place")
        private String secondDestinationPlace;

        @Expose
        @SerializedName(value = "second_destination_lan")
        private String secondDestinationLan;

        @Expose
        @SerializedName(value = "second_destination_lat")
        private String secondDestinationLat;

        @Expose
        @SerializedName(value = "stop_time")
        private String stopTime;

        @Expose
        @SerializedName(value = "stop_time_value")
        private int stopTimeValue;

        @Expose
        @SerializedName(value = "is_two_way")
        private boolean isTwoWay;


        @Expose
        @SerializedName(value = "model")
        private String model;

        @Expose
        @SerializedName(value = "car_color")
        private String carColor;

        @Expose
        @SerializedName(value = "service_type")
        private String serviceType;

        @Expose
        @SerializedName(value = "car_code")
        private String carCode;

        @Expose
        @SerializedName(value = "car_code_base")
        private String carCodeBase;

    }

    public class TravelsCount {

        /**
         * Number of finished trips, shown inside the first page's header sentence.
         */
        @Expose
        @SerializedName("finished")
        private int finished;


        public int getFinished() {
            return this.finished;
        }

    }
}
