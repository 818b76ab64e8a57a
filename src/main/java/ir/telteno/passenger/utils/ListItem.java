/*
 * Row model for lists that can carry a name plus many optional payloads: dialog, JSON data, label,
 * travel info, flags, rank and coordinates. Each constructor fills in the name and one group of
 * fields. Every field it does not set keeps its Java default of null, 0 or false, so readers must
 * know which constructor built the item.
 */
package ir.telteno.passenger.utils;

import org.json.JSONObject;

public class ListItem {
    public LoadingDialog dialog;
    public String name;
    public JSONObject data = null;
    public JSONObject extra = null;
    public String title = null;
    public int index;
    public int value;
    public String label;
    public TravelInfo travelInfo;
    public boolean selected;
    public JSONObject json;

    /**
     * Set only by the (name, type, label) constructor.
     */
    public int type;

    public boolean enabled;
    public boolean checked;

    public int rank;
    public double latitude;
    public double longitude;

    public ListItem(String nameValue) {
        name = nameValue;
    }

    public ListItem(String nameValue, boolean enabledValue) {
        name = nameValue;
        enabled = enabledValue;
    }

    public ListItem(String nameValue, int number) {
        name = nameValue;
        value = number;
    }

    public ListItem(String nameValue, LoadingDialog dialogValue) {
        name = nameValue;
        dialog = dialogValue;
    }

    public ListItem(String nameValue, String labelValue) {
        name = nameValue;
        label = labelValue;
    }

    public ListItem(String nameValue, TravelInfo travelInfoValue) {
        name = nameValue;
        travelInfo = travelInfoValue;
    }

    /**
     * The only constructor that sets title, data, extra and selected together.
     */
    public ListItem(String nameValue, String titleValue, JSONObject dataValue, JSONObject extraValue, boolean selectedValue) {
        name = nameValue;
        title = titleValue;
        data = dataValue;
        extra = extraValue;
        selected = selectedValue;
    }

    public ListItem(String nameValue, int typeValue, String labelValue) {
        name = nameValue;
        label = labelValue;
        type = typeValue;
    }

    public ListItem(String name, boolean checked, String label) {
        this.name = name;
        this.label = label;
        this.checked = checked;
    }

    /**
     * Used for items that carry a position and rank along with latitude and longitude. Every other
     * payload stays at its default.
     */
    public ListItem(String name,  int index ,  int rank, double latitude, double longitude ){
        this.name = name;
        this.index = index ;
        this.rank = rank ;
        this.latitude = latitude ;
        this.longitude = longitude;
    }
}
