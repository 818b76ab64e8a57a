package ir.telteno.passenger.response;

import com.google.a.g;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhoneMessagesResponse
{

    @Expose
    @SerializedName("result")
    public boolean result;

    @Expose
    @SerializedName("passenger_phone")
    public String passengerPhone;

    /**
     * Initialized so that getMessages is not null when the reply omits the "messages" key.
     */
    @Expose
    @SerializedName("messages")
    public g messages = new g();

    public g getMessages()
    {
        return messages;
    }

    public String getPassengerPhone()
    {
        return passengerPhone;
    }

}
