/*
 * Shows the details of one past travel. onAttach injects image loaders, a map loader and
 * preferences, and onCreateView inflates the layout. onActivityCreated then binds the views and
 * fills each field from the arguments Bundle, picking labels, colors and icons from the values.
 * Delivery and truck travels also get a receiver dialog, opened from the button that shows stop
 * time for other services. loadMap puts a map image address into the map view. Leaving the view
 * dismisses the dialog and unbinds the views.
 */
package ir.telteno.passenger.TravelInfo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;

import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BaseFragment;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.RialTextView;

import javax.inject.Inject;

public class TravelInfoFragment extends BaseFragment {

    @BindView(R.id.travel_info_map_img)
    ImageView travel_info_map_img;

    /**
     * These Picasso instances load the static map and the driver avatar. Both use fit, center-crop
     * and RGB_565, but with different placeholders.
     */
    @Inject
    Picasso mapImageLoader;

    @Inject
    Picasso driverImageLoader;

    /**
     * Receives the six coordinate strings in onActivityCreated to build the static map.
     */
    @Inject
    TravelInfoMapLoader mapLoader;

    @BindView(R.id.travel_info_travel_code_txt)
    BoldTextView travel_info_travel_code_txt;

    @BindView(R.id.travel_info_driver_rate_container)
    RelativeLayout travel_info_driver_rate_container;

    @BindView(R.id.tlr_date_time_txt)
    BoldTextView travel_info_date_time_txt;

    @BindView(R.id.travel_info_travel_state_txt)
    BoldTextView travel_info_state_txt;

    @BindView(R.id.travel_info_destination_value)
    BoldTextView travel_info_destination_txt;

    @BindView(R.id.travel_info_second_destination_txt)
    BoldTextView travel_info_second_destination_txt;

    @BindView(R.id.travel_info_source_value)
    BoldTextView travel_info_source_txt;

    @BindView(R.id.travel_info_driver_name)
    BoldTextView travel_info_driver_name;

    @BindView(R.id.travel_info_rate_txt)
    BoldTextView travel_info_rate_txt;

    @BindView(R.id.travel_info_driver_car_name)
    BoldTextView travel_info_driver_car_name;

    @BindView(R.id.travel_info_car_code_txt)
    BoldTextView travel_info_car_code_txt;

    @BindView(R.id.travel_info_cost_txt)
    RialTextView travel_info_cost_txt;

    @BindView(R.id.travel_info_discount_value_txt)
    RialTextView travel_info_discount_txt;

    @BindView(R.id.travel_info_total_cost_txt)
    RialTextView travel_info_total_cost_txt;

    @BindView(R.id.travel_info_travel_is_success_txt)
    BoldTextView travel_info_travel_is_success_txt;

    @BindView(R.id.travel_info_service_type_txt)
    BoldTextView travel_info_service_type_txt;

    @BindView(R.id.travel_info_pay_type_txt)
    BoldTextView travel_info_pay_type_txt;

    @BindView(R.id.travel_info_driver_image)
    AppCompatImageView travel_info_driver_image;

    @BindView(R.id.travel_info_car_base_txt)
    BoldTextView travel_info_car_base_txt;

    /**
     * Text shown instead of the car base layout for delivery travels.
     */
    @BindView(R.id.btravel_info_car_base_bike)
    BoldTextView btravel_info_car_base_bike;

    @BindView(R.id.travel_info_car_base_lay)
    RelativeLayout travel_info_car_base_lay;

    @BindView(R.id.travel_info_total_cost_title)
    BoldTextView travel_info_total_cost_title;

    @BindView(R.id.travel_info_popup_discount_code_img)
    AppCompatImageView travel_info_popup_discount_code_img;

    @BindView(R.id.travel_info_popup_discount_code_txt)
    BoldTextView travel_info_popup_discount_code_txt;

    @BindView(R.id.travel_info_popup_stop_time_img)
    AppCompatImageView travel_info_popup_stop_time_img;

    @BindView(R.id.travel_info_popup_is_two_way_img)
    AppCompatImageView travel_info_popup_is_two_way_img;

    @BindView(R.id.travel_info_popup_stop_time_btn_txt)
    BoldTextView travel_info_popup_stop_time_btn_txt;

    @BindView(R.id.travel_info_popup_stop_time_btn)
    LinearLayout travel_info_popup_stop_time_btn;

    @BindView(R.id.travel_info_popup_is_two_way_btn_txt)
    BoldTextView travel_info_popup_is_two_way_btn_txt;

    /**
     * Divider next to the plate layout; it is hidden and shown together with that layout.
     */
    @BindView(R.id.bottom_travel_popup_car_base_line_pelak)
    View bottom_travel_popup_car_base_line_pelak;

    /**
     * Built by showReceiverInfo, for delivery and truck travels only. It stays null otherwise,
     * which the click handler and onDestroyView check for.
     */
    private Dialog receiverDialog;

    View rootView;
    private Unbinder unbinder;
    /**
     * Set in onAttach; getDrawerActivity falls back to getActivity while it is still null.
     */
    private DrawerActivity drawerActivity;

    @Inject
    AppPreferences session;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        drawerActivity = (DrawerActivity) activity;

        // Injection runs at attach time, so the image loaders and mapLoader exist before
        // onActivityCreated uses them.
        TravelInfoComponent.builder()
                .setModule(new TravelInfoModule(TravelInfoFragment.this))
                .setApplicationComponent(teltenoApplication.getApp(activity).appComponent)
                .build().inject(TravelInfoFragment.this);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView because ButterKnife binds against it later, in onActivityCreated, not
        // here.
        rootView = inflater.inflate(R.layout.show_travel_info, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binding happens here, so the bound fields are null until onActivityCreated runs, and
        // they are cleared again when onDestroyView unbinds.
        unbinder = ButterKnife.bind(this, rootView);
        getDrawerActivity().setToolbarTitle("اطلاعات سفر");

        Bundle  bundle = getArguments();

        // Without arguments, the screen keeps only the layout defaults. With arguments, the values
        // that are parsed or have methods called on them must be present or the call throws. These
        // are second_destination_place, service_type, pay_type, discount_amount and total_value.
        if (bundle != null) {

            // The avatar URL is the server base, a slash and the stored path, for example base +
            // "/" + "a.jpg". RGB_565 uses two bytes per pixel instead of four, and the grey circle
            // shows until the image arrives.
            driverImageLoader.load(teltenoApplication.serverUrl + "/" + bundle.getString("driver_avatar")).fit()
                    .centerCrop().config(Bitmap.Config.RGB_565).placeholder(R.drawable.grey_circle).into(travel_info_driver_image);

            travel_info_car_base_txt.setText(bundle.getString("car_code_base") + "");


            travel_info_car_code_txt.setText(bundle.getString("car_code"));

            travel_info_driver_car_name.setText(bundle.getString("car_model"));


            mapLoader.loadStaticMap(bundle.getString("sourceLat"), bundle.getString("sourceLan"), bundle.getString("Destination_lat"), bundle.getString("Destination_lan"), bundle.getString("second_destination_lat"), bundle.getString("second_destination_lan"));


            travel_info_driver_name.setText(bundle.getString("driver_name"));


            travel_info_date_time_txt.setText(bundle.getString("date_time"));

            // One paid flag picks both the state label and the total cost title, so the two always
            // agree.
            travel_info_state_txt.setText(bundle.getBoolean("state") ? "پرداخت شده" : "پرداخت نشده");
            travel_info_total_cost_title.setText(bundle.getBoolean("state") ? "هزینه پرداخت شده" : "هزینه نهایی سفر");

            travel_info_travel_code_txt.setText(bundle.getString("travel_code"));

            travel_info_source_txt.setText(bundle.getString("source_place"));
            // A rate of "0", or a missing rate since the default is "0", hides the whole rate
            // container. Otherwise the value is shown with a fixed suffix.
            if(bundle.getString("rate", "0") != null && !bundle.getString("rate", "0").equals("0")){
                travel_info_rate_txt.setText(bundle.getString("rate") + " از ۵");

            }else {
                travel_info_driver_rate_container.setVisibility(View.GONE);
            }

            // An empty second destination shows a fixed placeholder label instead of blank text.
            if (!bundle.getString("second_destination_place").equalsIgnoreCase("")) {
                travel_info_second_destination_txt.setText(bundle.getString("second_destination_place"));
            }else{
                travel_info_second_destination_txt.setText("انتخاب نشده");
            }

            travel_info_travel_is_success_txt.setText(bundle.getString("is_success"));

            // Two-way travels get the dark text color and the active icon, and one-way travels get
            // the light color and the inactive icon. Stop time and discount below use the same
            // styling pattern.
            if (bundle.getBoolean("is_two_way")) {
                travel_info_popup_is_two_way_btn_txt.setText("با رفت و برگشت");
                travel_info_popup_is_two_way_btn_txt.setTextColor(ContextCompat.getColor(getDrawerActivity(), R.color.textDark));
                travel_info_popup_is_two_way_img.setImageResource(R.drawable.ic_return_active);
            } else {
                travel_info_popup_is_two_way_btn_txt.setText("یک طرفه");
                travel_info_popup_is_two_way_btn_txt.setTextColor(ContextCompat.getColor(getDrawerActivity(), R.color.textLight));
                travel_info_popup_is_two_way_img.setImageResource(R.drawable.ic_return);
            }

            String carcode = bundle.getString("car_code");
            // Delivery travels swap the plate layout and its divider for the bike text, which
            // shows car_code_base. Every other service shows the plate layout. The car code text
            // is set in both branches.
            if (bundle.getString("service_type").equals("delivery")) {
                travel_info_car_base_lay.setVisibility(View.GONE);
                bottom_travel_popup_car_base_line_pelak.setVisibility(View.GONE);
                btravel_info_car_base_bike.setVisibility(View.VISIBLE);

                travel_info_car_code_txt.setText(carcode);
                btravel_info_car_base_bike.setText(bundle.getString("car_code_base"));

            } else {
                travel_info_car_base_lay.setVisibility(View.VISIBLE);
                bottom_travel_popup_car_base_line_pelak.setVisibility(View.VISIBLE);
                btravel_info_car_base_bike.setVisibility(View.GONE);
                travel_info_car_code_txt.setText(carcode);
            }

            // For delivery, or any service type containing truck, the receiver dialog is built
            // here but shown only when the stop-time button is clicked. That button is relabeled
            // and restyled to open the dialog.
            if (bundle.getString("service_type").equals("delivery") || bundle.getString("service_type").contains("truck")) {
                showReceiverInfo(bundle.getString("full_name"),
                        bundle.getString("phonenumber"),
                        bundle.getString("address"),
                        bundle.getString("info")
                );

                travel_info_popup_stop_time_img.setImageResource(R.drawable.ic_reciever_info);
                travel_info_popup_stop_time_btn_txt.setText("اطلاعات گیرنده");
                travel_info_popup_stop_time_btn_txt.setTextColor(ContextCompat.getColor(getDrawerActivity(), R.color.textDark));

                travel_info_popup_stop_time_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (receiverDialog != null) {
                            receiverDialog.show();
                        }
                    }
                });

            } else {

                // Other services show the stop time text when stop_time_value is not zero. getInt
                // gives 0 for a missing key, which leads to the no-stop label.
                if (bundle.getInt("stop_time_value") != 0) {
                    travel_info_popup_stop_time_btn_txt.setText(bundle.getString("stop_time"));
                    travel_info_popup_stop_time_btn_txt.setTextColor(ContextCompat.getColor(getDrawerActivity(), R.color.textDark));
                    travel_info_popup_stop_time_img.setImageResource(R.drawable.ic_wait_active);
                } else {
                    travel_info_popup_stop_time_btn_txt.setText("بدون توقف");
                    travel_info_popup_stop_time_btn_txt.setTextColor(ContextCompat.getColor(getDrawerActivity(), R.color.textLight));
                    travel_info_popup_stop_time_img.setImageResource(R.drawable.ic_wait_deactive);
                }
            }

            // The label is checked in order: normal, vip and delivery (ignoring case), then any
            // type containing truck. Every other value, unknown ones included, gets the last
            // label.
            travel_info_service_type_txt.setText(bundle.getString("service_type").equalsIgnoreCase("normal") ?
                    "رهاوا نرمال" : bundle.getString("service_type").equalsIgnoreCase("vip") ?
                    "رهاوا یونیک" : bundle.getString("service_type").equalsIgnoreCase("delivery") ?
                    "رهاوا پیک" : bundle.getString("service_type").contains("truck") ?
                    "رهاوا وانت" : "رهاوا بانوان");

            travel_info_destination_txt.setText(bundle.getString("Destination_place"));

            // Only a pay type equal to wallet, in any case, gets the first label; every other
            // value gets the second.
            travel_info_pay_type_txt.setText(bundle.getString("pay_type").equalsIgnoreCase("wallet") ?
                    "پرداخت اعتباری با رهاوا" : "پرداخت نقدی با رهاوا");

            // formatNumber formats the raw string before the currency suffix is appended; the
            // discount line below does the same.
            travel_info_cost_txt.setText(travel_info_cost_txt.formatNumber(bundle.getString("cost")) + " تومان");

            travel_info_discount_txt.setText(travel_info_discount_txt.formatNumber(bundle.getString("discount_amount")) + " تومان");

            // The discount string is parsed as an integer, so it must be numeric. A non-zero
            // amount such as "5000" shows the formatted amount with the active gift icon. A value
            // of 0 shows a fixed no-discount label with the inactive icon.
            if (Integer.valueOf(bundle.getString("discount_amount")) != 0) {
                travel_info_popup_discount_code_txt.setText(travel_info_discount_txt.formatNumber(bundle.getString("discount_amount")) + " تومان تخفیف");
                travel_info_popup_discount_code_txt.setTextColor(ContextCompat.getColor(getDrawerActivity(), R.color.textDark));
                travel_info_popup_discount_code_img.setImageResource(R.drawable.ic_gift_active);
            } else {
                travel_info_popup_discount_code_txt.setText("بدون تخفیف");
                travel_info_popup_discount_code_txt.setTextColor(ContextCompat.getColor(getDrawerActivity(), R.color.textLight));
                travel_info_popup_discount_code_img.setImageResource(R.drawable.ic_gift_deactive);
            }

            // Negative totals are shown as zero: "-2000" parses to -2000 and clampToZero returns
            // 0, while "15000" stays 15000.
            int totalValue = clampToZero(Integer.valueOf(bundle.getString("total_value")));
            travel_info_total_cost_txt.setText(travel_info_total_cost_txt.formatNumber(String.valueOf(totalValue)) + " تومان");

        }

    }

    /**
     * Loads the given address into the map view with fit, center-crop and RGB_565, showing a grey
     * color until the image arrives.
     */
    public void loadMap(String mapAddress) {
        mapImageLoader.load(mapAddress).fit().centerCrop().config(Bitmap.Config.RGB_565).placeholder(R.color.common_grey_color).into(travel_info_map_img);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the title on every resume and hides the activity's favorite search button.
        getDrawerActivity().setToolbarTitle("اطلاعات سفر");
        getDrawerActivity().findViewById(R.id.favorite_search_btn).setVisibility(View.GONE);
    }

    @Override
    public void onShow() {
        // Switches the toolbar back to the list title and pops the top back-stack entry; any
        // exception here is ignored.
        try {
            getDrawerActivity().setToolbarTitle("لیست سفرها");
            getDrawerActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before unbinding so it does not stay on screen once this view is
        // gone. unbind relies on onActivityCreated having set unbinder.
        super.onDestroyView();
        if (receiverDialog != null)
            receiverDialog.dismiss();
        unbinder.unbind();
    }

    public DrawerActivity getDrawerActivity() {
        // Falls back to getActivity when onAttach has not yet stored the activity; both paths cast
        // to DrawerActivity.
        return drawerActivity != null ? drawerActivity : (DrawerActivity) this.getActivity();
    }

    /**
     * Builds a new dialog on each call, replacing any earlier one in receiverDialog, and fills in
     * name, phone and address with fixed prefixes; it does not show the dialog. info must not be
     * null. The info row is made visible only when info is non-empty, and otherwise keeps the
     * visibility set in the layout.
     */
    public void showReceiverInfo(String name, String phoneNumber, String address, String info) {

        receiverDialog = new Dialog(getDrawerActivity());
        receiverDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent decor background leaves only the receiver_dialog layout's own background
        // visible.
        receiverDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        receiverDialog.setContentView(R.layout.receiver_dialog);

        BoldTextView rd_full_name = (BoldTextView) receiverDialog.findViewById(R.id.reciver_dialog_fullname);
        BoldTextView rd_phone_number = (BoldTextView) receiverDialog.findViewById(R.id.reciver_dialog_phonenumber);
        BoldTextView rd_address = (BoldTextView) receiverDialog.findViewById(R.id.reciver_dialog_address);
        BoldTextView rd_info = (BoldTextView) receiverDialog.findViewById(R.id.reciver_dialog_info);

        rd_full_name.setText("نام : " + name);

        rd_phone_number.setText("شماره تلفن : " + phoneNumber);

        rd_address.setText("آدرس :\u200c " + address);

        if (!info.equals("")) {
            rd_info.setVisibility(View.VISIBLE);
            rd_info.setText("توضیحات : " + info);

        }

        FrameLayout rd_ok = (FrameLayout) receiverDialog.findViewById(R.id.rd_ok_btn);

        rd_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (receiverDialog != null)
                    receiverDialog.dismiss();
            }
        });

    }
    /**
     * Turns zero and negative amounts into 0 and returns positive ones unchanged: -300 becomes 0,
     * 0 stays 0, 250 stays 250.
     */
    public int clampToZero(int amount) {
        return amount <= 0 ? 0 : amount;
    }
}
