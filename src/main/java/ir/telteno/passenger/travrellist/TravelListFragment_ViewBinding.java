/*
 * Connects TravelListFragment's seven view fields to views in an inflated layout and clears them
 * again. ButterKnife.bind finds this class from the fragment's class name and runs the constructor
 * on the root view. It returns the instance as the Unbinder that the fragment keeps and calls in
 * onDestroyView.
 */
package ir.telteno.passenger.travrellist;

import butterknife.internal.Utils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.wang.avi.AVLoadingIndicatorView;

import ir.telteno.passenger.R;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.RefreshLayoutCustom.SmartRefreshLayout;

public class TravelListFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields get filled. unbind sets this to null, which marks the bindings as
     * cleared.
     */
    private TravelListFragment target;

    public TravelListFragment_ViewBinding(TravelListFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException when the id is missing from source
        // or the view has a different class, and the quoted field name appears in that message.
        target.listview = Utils.findRequiredViewAsType(source, R.id.tl_listView, "field 'listview'", ListView.class);
        target.relative_network = Utils.findRequiredViewAsType(source, R.id.relative_network, "field 'relative_network'", LinearLayout.class);
        target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
        target.empty_list_message = Utils.findRequiredViewAsType(source, R.id.travels_empty, "field 'empty_list_message'", RelativeLayout.class);
        target.travels_list_details_success_travel_number_value = Utils.findRequiredViewAsType(source, R.id.travels_list_details_success_travel_number_value, "field 'travels_list_details_success_travel_number_value'", BoldTextView.class);
        target.travels_list_details_count_travel_container_lay = Utils.findRequiredViewAsType(source, R.id.travels_list_details_count_travel_container_lay, "field 'travels_list_details_count_travel_container_lay'", RelativeLayout.class);
        target.loadingIndicator = Utils.findRequiredViewAsType(source, R.id.tl_loding, "field 'loadingIndicator'", AVLoadingIndicatorView.class);
    }

    @Override
    public void unbind() {
        TravelListFragment target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Setting the fields to null drops references to the destroyed views. After onDestroyView,
        // the fragment's null checks and try blocks rely on this.
        target.listview = null;
        target.relative_network = null;
        target.refresh_layout = null;
        target.empty_list_message = null;
        target.travels_list_details_success_travel_number_value = null;
        target.travels_list_details_count_travel_container_lay = null;
        target.loadingIndicator = null;
    }
}
