package ir.telteno.passenger.response;

import com.google.a.m;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Groups the Gson models for trip replies. Each nested class maps the "result" key, either as a
 * boolean or as an m.
 */
public class TripResponses
{
    public class ResultHolder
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

    public class ResultDataHolder
    {
        @Expose
        @SerializedName("result")
        m result;

        public ResultDataHolder()
        {

        }

        public m getResult()
        {
            return result;
        }
    }

    /**
     * Carries a boolean flag plus a separate "data" key. getData returns null when the reply has
     * no data key.
     */
    public class DataResponse
    {
        @Expose
        @SerializedName("result")
        boolean    result;
        @Expose
        @SerializedName("data")
        m data;

        public DataResponse()
        {

        }

        public m getData()
        {
            return data;
        }

        public boolean isResult()
        {
            return result;
        }
    }

    /**
     * Here "result" is an m rather than a boolean, and google_map_api_key is read next to it.
     */
    public class MapKeyResponse
    {
        @Expose
        @SerializedName("result")
        m result;
        @Expose
        @SerializedName("google_map_api_key")
        String googleMapApiKey;

        public String getGoogleMapApiKey()
        {
            return googleMapApiKey;
        }

        public m getResult()
        {
            return result;
        }


    }
}
