package ir.telteno.passenger.response;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Groups the Gson models for trip replies. Each nested class maps the "result" key, either as a
 * boolean or as a JsonObject.
 */
public class TripResponses
{
    public static class ResultHolder
    {
        @Expose
        @SerializedName("result")
        boolean result;

        public ResultHolder()
        {

        }

        public boolean getResult()
        {
            return result;
        }
    }

    public static class ResultDataHolder
    {
        @Expose
        @SerializedName("result")
        JsonObject result;

        public ResultDataHolder()
        {

        }

        public JsonObject getResult()
        {
            return result;
        }
    }

    /**
     * Carries a boolean flag plus a separate "data" key. getData returns null when the reply has
     * no data key.
     */
    public static class DataResponse
    {
        @Expose
        @SerializedName("result")
        boolean    result;
        @Expose
        @SerializedName("data")
        JsonObject data;

        public DataResponse()
        {

        }

        public JsonObject getData()
        {
            return data;
        }

        public boolean isResult()
        {
            return result;
        }
    }

    /**
     * Here "result" is a JsonObject rather than a boolean, and google_map_api_key is read next to it.
     */
    public static class MapKeyResponse
    {
        @Expose
        @SerializedName("result")
        JsonObject result;
        @Expose
        @SerializedName("google_map_api_key")
        String googleMapApiKey;

        public String getGoogleMapApiKey()
        {
            return googleMapApiKey;
        }

        public JsonObject getResult()
        {
            return result;
        }


    }
}
