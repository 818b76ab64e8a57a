/*
 * Gson model holding a result flag, the passenger's phone and a raw JsonArray of messages.
 */
package ir.telteno.passenger.response;

import com.google.gson.JsonArray;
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
     * Starts as an empty array, so a reply without the "messages" key leaves it empty rather than
     * null.
     */
    @Expose
    @SerializedName("messages")
    public JsonArray messages = new JsonArray();

    public JsonArray getMessages()
    {
        return messages;
    }

    public String getPassengerPhone()
    {
        return passengerPhone;
    }

}
