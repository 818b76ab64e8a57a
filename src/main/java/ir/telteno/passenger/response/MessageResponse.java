/*
 * Gson model for a reply with a result flag and a text read from the JSON key "massage".
 */
package ir.telteno.passenger.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageResponse
{
    @Expose
    @SerializedName("result")
    public boolean result;

    @Expose
    @SerializedName("massage")
    public String message;
}
