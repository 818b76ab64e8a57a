/*
 * Gson model of a payment reply: a success flag, plus the payment result and transaction id, both
 * kept as strings.
 */
package ir.telteno.passenger.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentResponse
{
    @Expose
    @SerializedName("result")
    public boolean result;

    @Expose
    @SerializedName("payment_result")
    public String paymentResult;

    @Expose
    @SerializedName("transaction_id")
    public String transactionId;

}
