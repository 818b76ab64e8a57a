/*
 * Holds the receiver details attached to a travel, parsed from JSON by Gson: four strings mapped
 * through @SerializedName and read only through getters, with no setters.
 */
package ir.telteno.passenger.travrellist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Receiver {

    @Expose
    @SerializedName("full_name")
    private String fullName;

    @Expose
    @SerializedName("phone_number")
    private String phoneNumber;

    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("info")
    private String info;

    public String getFullName() {
        return fullName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getInfo() {
        return info;
    }

}
