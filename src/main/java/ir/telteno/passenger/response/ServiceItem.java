/*
 * Gson model of one service, with its title and id read from "service_title" and "_id"; it can
 * also be built directly through the two-argument constructor.
 */
package ir.telteno.passenger.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceItem
{

    @Expose
    @SerializedName("service_title")
    private String serviceTitle;
    @Expose
    @SerializedName("_id")
    private String serviceId;

    public ServiceItem(String serviceTitle, String serviceId)
    {
        this.serviceTitle = serviceTitle;
        this.serviceId = serviceId;
    }

    public String getServiceTitle()
    {
        return serviceTitle;
    }

    public void setServiceTitle(String serviceTitle)
    {
        this.serviceTitle = serviceTitle;
    }

    /**
     * The id has no setter, so after construction only the title can change.
     */
    public String getServiceId()
    {
        return serviceId;
    }

}
