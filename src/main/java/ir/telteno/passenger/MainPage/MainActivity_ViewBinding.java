/*
 * Finds each view of the main screen inside a root view and stores it in a field of a
 * MainActivity, then sets those fields back to null on unbind. Every lookup is required. If an id
 * is missing, or a view has an unexpected type, construction stops with an IllegalStateException
 * whose message names the field. Fields assigned before the failing lookup stay set. Construction
 * must run after the layout containing all these ids is under source. The target reference marks
 * whether the bindings are still live, so unbind may succeed only once per instance.
 */
package ir.telteno.passenger.MainPage;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.telteno.passenger.R;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.CustomeEditText;
import ir.telteno.passenger.utils.RialTextView;

/**
 * Holds the pairing between one activity and its views until unbind breaks it.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind. A null here means the bindings were already
   * released, which lets a second unbind be detected.
   */
  private MainActivity target;

  /**
   * Fills the fields from top to bottom, and each lookup stands alone, so adding or removing one
   * line does not affect the others. Each quoted description is used only in the failure message.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // The id carries a _txt suffix that the field name lacks. The same holds for the destination
    // and second destination lines below, so a rename on either side must be made here too.
    target.request_travel_popup_source_address = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_source_address_txt, "field 'request_travel_popup_source_address'", BoldTextView.class);
    target.request_travel_popup_destination_address = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_destination_address_txt, "field 'request_travel_popup_destination_address'", BoldTextView.class);
    target.request_travel_popup_second_destination_address = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_second_destination_address_txt, "field 'request_travel_popup_second_destination_address'", BoldTextView.class);
    // This container is looked up as a RelativeLayout. Changing the tag in the layout file to
    // another container type makes this lookup fail at runtime rather than at compile time.
    target.request_travel_popup_second_destination_address_lay = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_second_destination_address_lay, "field 'request_travel_popup_second_destination_address_lay'", RelativeLayout.class);
    // The title and address of the second destination are bound separately from their container.
    // Hiding the container is enough to hide both.
    target.request_travel_popup_second_destination_address_title = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_second_destination_address_title, "field 'request_travel_popup_second_destination_address_title'", BoldTextView.class);
    // The cash and online payment choices are typed as BoldTextView, not as button widgets. Any
    // click handling therefore works on plain text views.
    target.request_travel_popup_cash_pay_type_btn = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_cash_pay_type_btn, "field 'request_travel_popup_cash_pay_type_btn'", BoldTextView.class);
    target.request_travel_popup_online_pay_type_btn = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_online_pay_type_btn, "field 'request_travel_popup_online_pay_type_btn'", BoldTextView.class);
    // The next three fields belong to the app start loading layout: a retry text, a version name
    // text and the FrameLayout that holds them.
    target.app_start_loading_layout_try_txt = Utils.findRequiredViewAsType(source, R.id.app_start_loading_layout_try_txt, "field 'app_start_loading_layout_try_txt'", BoldTextView.class);
    target.app_start_loading_layout_version_name = Utils.findRequiredViewAsType(source, R.id.app_start_loading_layout_version_name, "field 'app_start_loading_layout_version_name'", BoldTextView.class);
    target.app_start_loading_layout = Utils.findRequiredViewAsType(source, R.id.app_start_loading_layout, "field 'app_start_loading_layout'", FrameLayout.class);
    target.ab_center_txt = Utils.findRequiredViewAsType(source, R.id.ab_center_txt, "field 'ab_center_txt'", BoldTextView.class);
    // The request button is a FrameLayout, so it has no button styling of its own and reacts only
    // through whatever listener it is given.
    target.request_travel_popup_request_btn = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_request_btn, "field 'request_travel_popup_request_btn'", FrameLayout.class);
    // The only plain ImageView in this binding. The other images use AppCompatImageView, and the
    // type must match the layout for the lookup to pass.
    target.source_destination_chooser_marker_img = Utils.findRequiredViewAsType(source, R.id.source_destination_chooser_marker_img, "field 'source_destination_chooser_marker_img'", ImageView.class);
    target.request_travel_popup = Utils.findRequiredViewAsType(source, R.id.request_travel_popup, "field 'request_travel_popup'", RelativeLayout.class);
    // Cost values use RialTextView, a custom text view type, while their labels use BoldTextView.
    target.request_travel_popup_cost_txt = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_cost_txt, "field 'request_travel_popup_cost_txt'", RialTextView.class);
    // The field is named cost_unit, but the id ends in cost_unit_txt.
    target.request_travel_popup_cost_unit = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_cost_unit_txt, "field 'request_travel_popup_cost_unit'", BoldTextView.class);
    target.request_travel_popup_free_travel = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_free_travel, "field 'request_travel_popup_free_travel'", BoldTextView.class);
    // The field name says discounted while the id says discount. Searching for one spelling will
    // not find the other.
    target.request_travel_popup_discounted_txt = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_discount_txt, "field 'request_travel_popup_discounted_txt'", RialTextView.class);
    // Three FrameLayouts make up the discount area: the button that opens it, the layout itself
    // and the button that sends the code.
    target.request_travel_popup_discount_btn = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_discount_btn, "field 'request_travel_popup_discount_btn'", FrameLayout.class);
    target.request_travel_popup_discount_lay = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_discount_lay, "field 'request_travel_popup_discount_lay'", FrameLayout.class);
    target.request_travel_popup_send_discount_code_btn = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_send_discount_code_btn, "field 'request_travel_popup_send_discount_code_btn'", FrameLayout.class);
    // The discount code input is a CustomeEditText. Its id has no request_travel_popup prefix,
    // unlike its neighbours.
    target.discount_code_edittext = Utils.findRequiredViewAsType(source, R.id.discount_code_edittext, "field 'discount_code_edittext'", CustomeEditText.class);
    // Choosing and removing the second destination are AppCompatImageView controls.
    target.request_travel_popup_second_destination_chooser_btn = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_second_destination_chooser_btn, "field 'request_travel_popup_second_destination_chooser_btn'", AppCompatImageView.class);
    target.request_travel_popup_second_destination_remove_btn = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_second_destination_remove_btn, "field 'request_travel_popup_second_destination_remove_btn'", AppCompatImageView.class);
    // The discount code state is shown by an image and a text, bound as a pair.
    target.request_travel_popup_discount_code_img = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_discount_code_img, "field 'request_travel_popup_discount_code_img'", AppCompatImageView.class);
    target.request_travel_popup_discount_code_txt = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_discount_code_txt, "field 'request_travel_popup_discount_code_txt'", BoldTextView.class);
    // The stop time and two-way options each use the same three parts: a FrameLayout button, an
    // image and a text. Changing one of these options means changing three bindings.
    target.request_travel_popup_stop_time_btn = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_stop_time_btn, "field 'request_travel_popup_stop_time_btn'", FrameLayout.class);
    target.request_travel_popup_stop_time_btn_img = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_stop_time_btn_img, "field 'request_travel_popup_stop_time_btn_img'", AppCompatImageView.class);
    target.request_travel_popup_stop_time_btn_txt = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_stop_time_btn_txt, "field 'request_travel_popup_stop_time_btn_txt'", BoldTextView.class);
    target.request_travel_popup_is_two_way_btn = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_is_two_way_btn, "field 'request_travel_popup_is_two_way_btn'", FrameLayout.class);
    target.request_travel_popup_is_two_way_btn_img = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_is_two_way_btn_img, "field 'request_travel_popup_is_two_way_btn_img'", AppCompatImageView.class);
    target.request_travel_popup_is_two_way_btn_txt = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_is_two_way_btn_txt, "field 'request_travel_popup_is_two_way_btn_txt'", BoldTextView.class);
    // Shows the current operation text, outside the popup prefix naming.
    target.current_operation_txt = Utils.findRequiredViewAsType(source, R.id.current_operation_txt, "field 'current_operation_txt'", BoldTextView.class);
    target.request_travel_popup_change_pay_btn_title = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_change_pay_btn_title, "field 'request_travel_popup_change_pay_btn_title'", BoldTextView.class);
    // The only lookup without a type check, so any View subclass in the layout satisfies it.
    // Missing the id still throws.
    target.request_travel_popup_change_pay_btn_title_bg = Utils.findRequiredView(source, R.id.request_travel_popup_change_pay_btn_title_bg, "field 'request_travel_popup_change_pay_btn_title_bg'");
    // The container of the pay type change control. Its title and background are bound on the two
    // lines above.
    target.request_travel_popup_change_pay_btn = Utils.findRequiredViewAsType(source, R.id.request_travel_popup_change_pay_btn, "field 'request_travel_popup_change_pay_btn'", RelativeLayout.class);
    // The root of the main page content.
    target.main_page_layout = Utils.findRequiredViewAsType(source, R.id.main_page_layout, "field 'main_page_layout'", RelativeLayout.class);
    // The drawer icon and drawer header are bound next, followed by the action bar controls.
    target.drawer_icon = Utils.findRequiredViewAsType(source, R.id.drawer_icon, "field 'drawer_icon'", AppCompatImageView.class);
    target.drawer_header = Utils.findRequiredViewAsType(source, R.id.drawer_header, "field 'drawer_header'", LinearLayout.class);
    // The cancel and support controls are text views, while the map search control is an image.
    target.ab_cancel_btn = Utils.findRequiredViewAsType(source, R.id.ab_cancel_btn, "field 'ab_cancel_btn'", BoldTextView.class);
    target.map_search_btn = Utils.findRequiredViewAsType(source, R.id.map_search_btn, "field 'map_search_btn'", AppCompatImageView.class);
    target.ab_support_btn = Utils.findRequiredViewAsType(source, R.id.ab_support_btn, "field 'ab_support_btn'", BoldTextView.class);
    // The field drawer_user_name is filled from the id am_drawer_name. The field and id names
    // differ in both prefix and wording.
    target.drawer_user_name = Utils.findRequiredViewAsType(source, R.id.am_drawer_name, "field 'drawer_user_name'", BoldTextView.class);
    // The credit amount uses RialTextView like the popup costs. Its id adds a _txt suffix that the
    // field lacks.
    target.am_drawer_credit = Utils.findRequiredViewAsType(source, R.id.am_drawer_credit_txt, "field 'am_drawer_credit'", RialTextView.class);
    // The add credit control is a LinearLayout.
    target.ab_add_credit_btn = Utils.findRequiredViewAsType(source, R.id.ab_add_credit_btn, "field 'ab_add_credit_btn'", LinearLayout.class);
    // The field drawer_user_img is filled from the id am_user_img.
    target.drawer_user_img = Utils.findRequiredViewAsType(source, R.id.am_user_img, "field 'drawer_user_img'", AppCompatImageView.class);
    // The field mDrawerLayout is filled from the id drawer_layout, typed as the support library
    // DrawerLayout.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    // The field listView is filled from the id list_item_drawer. This is the last field the
    // constructor sets.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_item_drawer, "field 'listView'", ListView.class);
  }

  /**
   * Releases every view reference the constructor stored, so the activity no longer holds its
   * views through these fields.
   */
  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields marks this binding as used even if a later step fails.
    this.target = null;

    // From here on, code in the activity that reads any of these fields gets null. Views should
    // not be touched after unbinding.
    target.request_travel_popup_source_address = null;
    target.request_travel_popup_destination_address = null;
    target.request_travel_popup_second_destination_address = null;
    target.request_travel_popup_second_destination_address_lay = null;
    target.request_travel_popup_second_destination_address_title = null;
    target.request_travel_popup_cash_pay_type_btn = null;
    target.request_travel_popup_online_pay_type_btn = null;
    target.app_start_loading_layout_try_txt = null;
    target.app_start_loading_layout_version_name = null;
    target.app_start_loading_layout = null;
    target.ab_center_txt = null;
    target.request_travel_popup_request_btn = null;
    target.source_destination_chooser_marker_img = null;
    target.request_travel_popup = null;
    target.request_travel_popup_cost_txt = null;
    target.request_travel_popup_cost_unit = null;
    target.request_travel_popup_free_travel = null;
    target.request_travel_popup_discounted_txt = null;
    target.request_travel_popup_discount_btn = null;
    target.request_travel_popup_discount_lay = null;
    target.request_travel_popup_send_discount_code_btn = null;
    target.discount_code_edittext = null;
    target.request_travel_popup_second_destination_chooser_btn = null;
    target.request_travel_popup_second_destination_remove_btn = null;
    target.request_travel_popup_discount_code_img = null;
    target.request_travel_popup_discount_code_txt = null;
    target.request_travel_popup_stop_time_btn = null;
    target.request_travel_popup_stop_time_btn_img = null;
    target.request_travel_popup_stop_time_btn_txt = null;
    target.request_travel_popup_is_two_way_btn = null;
    target.request_travel_popup_is_two_way_btn_img = null;
    target.request_travel_popup_is_two_way_btn_txt = null;
    target.current_operation_txt = null;
    target.request_travel_popup_change_pay_btn_title = null;
    target.request_travel_popup_change_pay_btn_title_bg = null;
    target.request_travel_popup_change_pay_btn = null;
    target.main_page_layout = null;
    target.drawer_icon = null;
    target.drawer_header = null;
    target.ab_cancel_btn = null;
    target.map_search_btn = null;
    target.ab_support_btn = null;
    target.drawer_user_name = null;
    target.am_drawer_credit = null;
    target.ab_add_credit_btn = null;
    target.drawer_user_img = null;
    target.mDrawerLayout = null;
    // Each of the 48 fields set in the constructor is cleared here in the same order. A new
    // binding needs a line in both places.
    target.listView = null;
  }
}
