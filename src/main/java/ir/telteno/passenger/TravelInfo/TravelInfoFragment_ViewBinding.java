/*
 * Looks up the views of a trip-details layout, stores them in TravelInfoFragment's fields, and
 * clears those fields again on unbind. The constructor finds each view in the given root by
 * resource ID and casts it to the field's type. The fragment's view fields are valid only between
 * construction of this binding and its single unbind call.
 */
package ir.telteno.passenger.TravelInfo;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.telteno.passenger.R;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.RialTextView;

public class TravelInfoFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields were filled; unbind sets it to null, which is how a second
   * unbind is detected.
   */
  private TravelInfoFragment target;

  /**
   * Every lookup is required. If source has no view with an ID, or the view found is not of the
   * requested class, findRequiredViewAsType throws IllegalStateException. Construction then stops
   * partway, with the earlier fields already set. The quoted string only labels the field in that
   * error message.
   */
  public TravelInfoFragment_ViewBinding(TravelInfoFragment target, View source) {
    this.target = target;

    target.travel_info_map_img = Utils.findRequiredViewAsType(source, R.id.travel_info_map_img, "field 'travel_info_map_img'", ImageView.class);
    // The driver photo is bound as AppCompatImageView, while the map image above only needs an
    // ImageView.
    target.travel_info_driver_image = Utils.findRequiredViewAsType(source, R.id.travel_info_driver_image, "field 'travel_info_driver_image'", AppCompatImageView.class);
    target.travel_info_car_base_txt = Utils.findRequiredViewAsType(source, R.id.travel_info_car_base_txt, "field 'travel_info_car_base_txt'", BoldTextView.class);
    target.travel_info_car_code_txt = Utils.findRequiredViewAsType(source, R.id.travel_info_car_code_txt, "field 'travel_info_car_code_txt'", BoldTextView.class);
    target.travel_info_driver_car_name = Utils.findRequiredViewAsType(source, R.id.travel_info_driver_car_name, "field 'travel_info_driver_car_name'", BoldTextView.class);
    // The resource ID here differs from the field name, so renaming the layout ID means editing
    // this lookup, not the field. The same holds for the source, destination, discount and state
    // lookups below.
    target.travel_info_date_time_txt = Utils.findRequiredViewAsType(source, R.id.tlr_date_time_txt, "field 'travel_info_date_time_txt'", BoldTextView.class);
    target.travel_info_driver_name = Utils.findRequiredViewAsType(source, R.id.travel_info_driver_name, "field 'travel_info_driver_name'", BoldTextView.class);
    target.travel_info_travel_code_txt = Utils.findRequiredViewAsType(source, R.id.travel_info_travel_code_txt, "field 'travel_info_travel_code_txt'", BoldTextView.class);
    target.travel_info_source_txt = Utils.findRequiredViewAsType(source, R.id.travel_info_source_value, "field 'travel_info_source_txt'", BoldTextView.class);
    target.travel_info_destination_txt = Utils.findRequiredViewAsType(source, R.id.travel_info_destination_value, "field 'travel_info_destination_txt'", BoldTextView.class);
    target.travel_info_pay_type_txt = Utils.findRequiredViewAsType(source, R.id.travel_info_pay_type_txt, "field 'travel_info_pay_type_txt'", BoldTextView.class);
    // Cost, discount and total cost are bound as RialTextView, unlike the BoldTextView used for
    // the other text fields. The layout must declare that class for these three IDs.
    target.travel_info_cost_txt = Utils.findRequiredViewAsType(source, R.id.travel_info_cost_txt, "field 'travel_info_cost_txt'", RialTextView.class);
    target.travel_info_discount_txt = Utils.findRequiredViewAsType(source, R.id.travel_info_discount_value_txt, "field 'travel_info_discount_txt'", RialTextView.class);
    target.travel_info_total_cost_txt = Utils.findRequiredViewAsType(source, R.id.travel_info_total_cost_txt, "field 'travel_info_total_cost_txt'", RialTextView.class);
    target.travel_info_rate_txt = Utils.findRequiredViewAsType(source, R.id.travel_info_rate_txt, "field 'travel_info_rate_txt'", BoldTextView.class);
    target.travel_info_travel_is_success_txt = Utils.findRequiredViewAsType(source, R.id.travel_info_travel_is_success_txt, "field 'travel_info_travel_is_success_txt'", BoldTextView.class);
    target.travel_info_second_destination_txt = Utils.findRequiredViewAsType(source, R.id.travel_info_second_destination_txt, "field 'travel_info_second_destination_txt'", BoldTextView.class);
    target.travel_info_popup_is_two_way_btn_txt = Utils.findRequiredViewAsType(source, R.id.travel_info_popup_is_two_way_btn_txt, "field 'travel_info_popup_is_two_way_btn_txt'", BoldTextView.class);
    // The two-way, stop-time and discount-code rows each pair a BoldTextView label with an
    // AppCompatImageView icon, bound in that order.
    target.travel_info_popup_is_two_way_img = Utils.findRequiredViewAsType(source, R.id.travel_info_popup_is_two_way_img, "field 'travel_info_popup_is_two_way_img'", AppCompatImageView.class);
    target.travel_info_popup_stop_time_btn_txt = Utils.findRequiredViewAsType(source, R.id.travel_info_popup_stop_time_btn_txt, "field 'travel_info_popup_stop_time_btn_txt'", BoldTextView.class);
    target.travel_info_popup_stop_time_img = Utils.findRequiredViewAsType(source, R.id.travel_info_popup_stop_time_img, "field 'travel_info_popup_stop_time_img'", AppCompatImageView.class);
    target.travel_info_popup_discount_code_txt = Utils.findRequiredViewAsType(source, R.id.travel_info_popup_discount_code_txt, "field 'travel_info_popup_discount_code_txt'", BoldTextView.class);
    target.travel_info_popup_discount_code_img = Utils.findRequiredViewAsType(source, R.id.travel_info_popup_discount_code_img, "field 'travel_info_popup_discount_code_img'", AppCompatImageView.class);
    target.travel_info_service_type_txt = Utils.findRequiredViewAsType(source, R.id.travel_info_service_type_txt, "field 'travel_info_service_type_txt'", BoldTextView.class);
    target.travel_info_state_txt = Utils.findRequiredViewAsType(source, R.id.travel_info_travel_state_txt, "field 'travel_info_state_txt'", BoldTextView.class);
    target.travel_info_total_cost_title = Utils.findRequiredViewAsType(source, R.id.travel_info_total_cost_title, "field 'travel_info_total_cost_title'", BoldTextView.class);
    // Containers are bound as RelativeLayout or LinearLayout; changing the layout to another
    // container type breaks the cast at bind time.
    target.travel_info_driver_rate_container = Utils.findRequiredViewAsType(source, R.id.travel_info_driver_rate_container, "field 'travel_info_driver_rate_container'", RelativeLayout.class);
    target.travel_info_popup_stop_time_btn = Utils.findRequiredViewAsType(source, R.id.travel_info_popup_stop_time_btn, "field 'travel_info_popup_stop_time_btn'", LinearLayout.class);
    target.travel_info_car_base_lay = Utils.findRequiredViewAsType(source, R.id.travel_info_car_base_lay, "field 'travel_info_car_base_lay'", RelativeLayout.class);
    // Uses findRequiredView with no type, so this field gets a plain View and any view class in
    // the layout is accepted.
    target.bottom_travel_popup_car_base_line_pelak = Utils.findRequiredView(source, R.id.bottom_travel_popup_car_base_line_pelak, "field 'bottom_travel_popup_car_base_line_pelak'");
    target.btravel_info_car_base_bike = Utils.findRequiredViewAsType(source, R.id.btravel_info_car_base_bike, "field 'btravel_info_car_base_bike'", BoldTextView.class);
  }

  /**
   * Call this once, when the fragment's view is torn down; a second call throws
   * IllegalStateException.
   */
  @Override
  public void unbind() {
    // The target is copied to a local and the field is cleared first. This lets the null check
    // catch any later call, while the fields are still reset through the local copy.
    TravelInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each view field is reset to null so the fragment keeps no reference to the discarded view
    // hierarchy; code reading these fields after unbind sees null.
    target.travel_info_map_img = null;
    target.travel_info_driver_image = null;
    target.travel_info_car_base_txt = null;
    target.travel_info_car_code_txt = null;
    target.travel_info_driver_car_name = null;
    target.travel_info_date_time_txt = null;
    target.travel_info_driver_name = null;
    target.travel_info_travel_code_txt = null;
    target.travel_info_source_txt = null;
    target.travel_info_destination_txt = null;
    target.travel_info_pay_type_txt = null;
    target.travel_info_cost_txt = null;
    target.travel_info_discount_txt = null;
    target.travel_info_total_cost_txt = null;
    target.travel_info_rate_txt = null;
    target.travel_info_travel_is_success_txt = null;
    target.travel_info_second_destination_txt = null;
    target.travel_info_popup_is_two_way_btn_txt = null;
    target.travel_info_popup_is_two_way_img = null;
    target.travel_info_popup_stop_time_btn_txt = null;
    target.travel_info_popup_stop_time_img = null;
    target.travel_info_popup_discount_code_txt = null;
    target.travel_info_popup_discount_code_img = null;
    target.travel_info_service_type_txt = null;
    target.travel_info_state_txt = null;
    target.travel_info_total_cost_title = null;
    target.travel_info_driver_rate_container = null;
    target.travel_info_popup_stop_time_btn = null;
    target.travel_info_car_base_lay = null;
    target.bottom_travel_popup_car_base_line_pelak = null;
    target.btravel_info_car_base_bike = null;
  }
}
