/*
 * Gson model pairing a result flag with wallet data kept as an unparsed JsonObject.
 */
package ir.telteno.passenger.response;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WalletResponse
{
    @Expose
    @SerializedName("result")
    public boolean result;

    @Expose
    @SerializedName("wallet_data")
    public JsonObject walletData;
}
