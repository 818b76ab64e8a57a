/*
 * Gson model of a discount reply: a success flag, a message and the discount amount as an int.
 */
package ir.telteno.passenger.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DiscountResponse
{
    @Expose
    @SerializedName("result")
    public boolean result;

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("discount_amount")
    public int discountAmount;
}
