/*
 * Holds one request's outcome for a url: a message, data and meta JSON objects and a success flag.
 * Null arguments leave fields null; the url-only constructor leaves success false.
 */
package ir.telteno.passenger.utils;

import org.json.JSONObject;

public class ResponseData {
    public String message = null;
    public JSONObject data = null;
    public JSONObject meta = null;
    public String url;
    public boolean success;

    public ResponseData(String url) {
        this.url = url;
    }

    public ResponseData(String url, String message, JSONObject data, JSONObject meta, boolean success) {
        this.url = url;
        if (message != null)
            this.message = message;

        if (data != null)
            this.data = data;

        if (meta != null)
            this.meta = meta;

        this.success = success;

    }
}
