/*
 * Lazily created singleton that holds at most one listener for each of four event kinds: message,
 * end, refresh and dismiss. Senders call dispatchMessage or a notify method, which forwards to the
 * current listener or does nothing when none is set. Setting a listener replaces the previous one
 * and passing null clears it. The hub keeps a reference to each listener until it is replaced.
 */
package ir.telteno.passenger.events;

import org.json.JSONObject;

public class EventHub
{

    private MessageListener    messageListener;
    private EndListener        endListener;
    private RefreshListener    refreshListener;
    private DismissListener    dismissListener;
    private static EventHub    instance;

    public void setMessageListener(MessageListener listener)
    {
        messageListener = listener;
    }

    public void setEndListener(EndListener listener)
    {
        endListener = listener;
    }

    public void setRefreshListener(RefreshListener listener)
    {
        refreshListener = listener;
    }

    public void setDismissListener(DismissListener listener)
    {
        this.dismissListener = listener;
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static EventHub getInstance()
    {

        if (instance == null)
            instance = new EventHub();
        return instance;
    }

    private EventHub()
    {

    }

    /**
     * Passes the state, both JSON payloads and the success flag unchanged to the message listener.
     */
    public void dispatchMessage(String state, JSONObject travelData, JSONObject taxiData, boolean success)
    {

        if (messageListener != null)
            messageListener.onMessage(state, travelData, taxiData, success);
    }

    public void notifyEnd()
    {

        if (endListener != null)
            endListener.onEnd();
    }

    public void notifyRefresh()
    {

        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    public void notifyDismiss()
    {
        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    public interface MessageListener
    {

        void onMessage(String state, JSONObject travelData, JSONObject taxiData, boolean success);
    }

    public interface EndListener
    {

        void onEnd();
    }

    public interface RefreshListener
    {

        void onRefresh();
    }

    public interface DismissListener
    {
        void onDismiss();
    }

}
