/*
 * Feeds a list of travels into a ListView, one row per travel, from a static list that every
 * adapter instance shares. Each new adapter hands its page number to a new TravelListPresenter.
 * Page 1 first empties the shared list, so a refresh starts over, while later pages add to it.
 * addTravel and showEndOfList are where loaded results come in, and both report to
 * TravelListFragment. Rows reuse a view holder that fills the texts, loads a static map through
 * Picasso and, on tap, packs the travel into a Bundle for TravelInfoFragment, with clickGuard
 * blocking repeat taps until the fragment resets it.
 */
package ir.telteno.passenger.travrellist;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;

import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.TravelInfo.TravelInfoFragment;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.RialTextView;

import java.util.ArrayList;

public class TravelListAdapter extends ArrayAdapter<TravelListResponse.Travel> {

    private Picasso picasso;
    private int page;
    private DrawerActivity activity;

    /**
     * The first row tap raises this from 0 to 1, and every later tap sees 1 and does nothing;
     * TravelListFragment.onDismiss sets it back to 0 on the adapter attached to the list view.
     */
    public int clickGuard = 0;

    private TravelListFragment fragment;
    ListView listView;
    /**
     * This list is static, so it outlives any one adapter: the adapter built for page 2 appends
     * into the same list that the displayed adapter reads. It is also the backing list given to
     * ArrayAdapter, so getItem and getCount index the same rows.
     */
    private static ArrayList<TravelListResponse.Travel> travels = new ArrayList<>();

    public TravelListAdapter(DrawerActivity activity, Picasso picasso, TravelListFragment fragment, ListView listView, String pageNumber) {
        super(activity, R.layout.travel_list_row, travels);
        this.picasso = picasso;
        this.activity = activity;
        this.fragment = fragment;
        this.listView = listView;
        // Integer.parseInt throws NumberFormatException if pageNumber is not a decimal integer.
        // For "1", the shared list is cleared before the presenter is created, so old rows never
        // mix with the new first page.
        page = Integer.parseInt(pageNumber);
        if (page == 1)
            travels.clear();
        // The presenter is not kept in a field. It receives this adapter and the fragment, with
        // the paging arguments passed as strings.
        new TravelListPresenter(fragment, this, "10", pageNumber, activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TravelListResponse.Travel travel = getItem(position);
        TravelRowViewHolder holder;
        // A null convertView means there is no recycled row. A new row is inflated with
        // attachToRoot false, because the ListView attaches it itself, and its holder is stored in
        // the tag so reused rows skip the findViewById lookups.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            convertView = inflater.inflate(R.layout.travel_list_row, parent, false);

            holder = new TravelRowViewHolder(convertView);

            convertView.setTag(holder);

        } else {
            holder = (TravelRowViewHolder) convertView.getTag();
        }

        // bind runs for new and recycled rows alike, so every text, the map and the click listener
        // are replaced with this position's data.
        holder.bind(this, travel, position);

        return convertView;
    }

    @Override
    public int getCount() {
        // This counts the static list, which is the same object ArrayAdapter was given, so every
        // adapter instance reports the same size.
        return travels.size();
    }


    /**
     * Appends one travel to the shared list, then tells the fragment, which hides the first-load
     * indicator and ends any refresh or load-more animation.
     */
    public void addTravel(TravelListResponse.Travel travel) {
        travels.add(travel);
        fragment.onLoadSucceeded();
    }


    /**
     * With nothing loaded, the empty-list view is shown and onRequestFailed disables both pull
     * gestures. Otherwise a message is shown through the application and the footer switches to
     * its no-more-data state.
     */
    public void showEndOfList() {
        if (travels.isEmpty()) {
            fragment.setEmptyListVisible(true);
            fragment.onRequestFailed();
        } else {
            teltenoApplication.getInstance().showMessage("به انتهای لیست رسیده ایم.", activity);
            fragment.finishLoadMore();
        }
    }

    /**
     * Caches one row's child views so a recycled row is refilled without searching its view tree
     * again. As an inner class it reads the adapter's picasso, clickGuard and travels.
     */
    private class TravelRowViewHolder {

        private View itemView;

        private ImageView mapImage;
        private BoldTextView sourceText, destinationText, secondDestinationText, dateTimeText;
        private RialTextView costText;
        private BoldTextView stateText;

        public TravelRowViewHolder(View itemView) {

            this.itemView = itemView;

            mapImage = (ImageView) itemView.findViewById(R.id.tlr_map_img);

            sourceText = (BoldTextView) itemView.findViewById(R.id.travel_ist_row_source_value);
            destinationText = (BoldTextView) itemView.findViewById(R.id.travel_ist_row_destination_value);
            secondDestinationText = (BoldTextView) itemView.findViewById(R.id.travel_ist_row_second_destination_value);
            dateTimeText = (BoldTextView) itemView.findViewById(R.id.tlr_date_time_txt);
            costText = (RialTextView) itemView.findViewById(R.id.tlr_cost_txt);
            stateText = (BoldTextView) itemView.findViewById(R.id.row_travel_state_txt);
        }

        public void bind(ArrayAdapter<TravelListResponse.Travel> adapter,
                         final TravelListResponse.Travel travel, final int position) {


            dateTimeText.setText(travel.getReadableDate() + " ساعت " + travel.getTime());
            costText.setText(costText.formatNumber(travel.getCost()) + " تومان");

            sourceText.setText(travel.getSourcePlace());
            destinationText.setText(travel.getDestinationPlace());
            // A second-destination latitude equal to "0" counts as no second stop, and a fixed
            // label replaces the place name. "0.0" does not match, so it is still treated as a
            // real stop.
            secondDestinationText.setText(travel.getSecondDestinationLat().equalsIgnoreCase("0") ? "ندارد" : travel.getSecondDestinationPlace());
            stateText.setText(travel.getState());
            // Posting to the main looper runs the Picasso request after bind returns. fit() then
            // waits until mapImage has a measured size before it decodes.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // This uses the same "0" test as the label. With no second stop, the URL has
                    // two markers, pickup at the source and drop-off at the destination; otherwise
                    // a third drop-off marker marks the second destination. RGB_565 uses 2 bytes
                    // per pixel instead of the 4 that ARGB_8888 uses.
                    if (travel.getSecondDestinationLat().equalsIgnoreCase("0"))
                        picasso.load("https://maps.googleapis.com/maps/api/staticmap?size=512x200&maptype=roadmap&markers=size:mid|icon:" + teltenoApplication.serverUrl + "/public/icons/pickup.png|" + travel.getSourceLat() + "," +
                                travel.getSourceLan() + "&markers=icon:" + teltenoApplication.serverUrl + "/public/icons/dropoff.png|" + travel.getDestinationLat() + "," + travel.getDestinationLan() +
                                "&key=" + teltenoApplication.getInstance().getSessionManager().getKey()).fit().centerCrop().config(Bitmap.Config.RGB_565).into(mapImage);
                    else
                        picasso.load("https://maps.googleapis.com/maps/api/staticmap?size=512x200&maptype=roadmap&markers=size:mid|icon:" + teltenoApplication.serverUrl + "/public/icons/pickup.png|" + travel.getSourceLat() + "," +
                                travel.getSourceLan() + "&markers=icon:" + teltenoApplication.serverUrl + "/public/icons/dropoff.png|" + travel.getDestinationLat() + "," + travel.getDestinationLan() + "&markers=icon:" + teltenoApplication.serverUrl + "/public/icons/dropoff.png|" + travel.getSecondDestinationLat() + "," + travel.getSecondDestinationLan() +
                                "&key=" + teltenoApplication.getInstance().getSessionManager().getKey()).fit().centerCrop().config(Bitmap.Config.RGB_565).into(mapImage);

                }
            });

            // The listener is set again on every bind, so a recycled row always opens the travel
            // at its current position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the first tap the guard goes from 0 to 1 and the details screen opens;
                    // any tap before onDismiss resets it finds 1 and is ignored.
                    if (clickGuard == 0) {
                        clickGuard++;
                        Bundle args = new Bundle();
                        args.putString("sourceLan", travels.get(position).getSourceLan());
                        args.putString("driver_avatar", travels.get(position).getDriverAvatar());
                        args.putString("driver_name", travels.get(position).getDriverName());
                        // The details map is 512x256 and carries only the pickup and destination
                        // markers, even when the travel has a second destination.
                        args.putString("map_image", "https://maps.googleapis.com/maps/api/staticmap?size=512x256&maptype=roadmap&markers=size:mid|icon:" + teltenoApplication.serverUrl + "/public/icons/pickup.png|" + travels.get(position).getSourceLat() + "," +
                                travels.get(position).getSourceLan() + "&markers=icon:" + teltenoApplication.serverUrl + "/public/icons/dropoff.png|" + travels.get(position).getDestinationLat() + "," + travels.get(position).getDestinationLan() + "&key=" + teltenoApplication.getInstance().getSessionManager().getKey());
                        args.putString("sourceLat", travels.get(position).getSourceLat());
                        args.putString("date_time", travels.get(position).getReadableDate() + " ساعت " + travels.get(position).getTime());
                        args.putString("driver_name", travels.get(position).getDriverName());
                        args.putString("source_place", travels.get(position).getSourcePlace());
                        args.putString("travel_code", travels.get(position).getTravelCode());
                        args.putString("Destination_place", travels.get(position).getDestinationPlace());
                        args.putString("Destination_lat", travels.get(position).getDestinationLat());
                        args.putString("Destination_lan", travels.get(position).getDestinationLan());
                        args.putString("second_destination_place", travels.get(position).getSecondDestinationPlace());
                        args.putString("second_destination_lat", travels.get(position).getSecondDestinationLat());
                        args.putString("second_destination_lan", travels.get(position).getSecondDestinationLan());
                        args.putString("stop_time", travels.get(position).getStopTime());
                        args.putString("service_type", travels.get(position).getServiceType());
                        // The key "state" holds the paid flag, while the travel's state text goes
                        // under "is_success" below.
                        args.putBoolean("state", travels.get(position).isPaid());
                        args.putString("car_code", travels.get(position).getCarCode());
                        args.putString("car_code_base", travels.get(position).getCarCodeBase());
                        args.putString("car_model", travels.get(position).getModel() + " " + travels.get(position).getCarColor());
                        args.putInt("stop_time_value", travels.get(position).getStopTimeValue());
                        args.putBoolean("is_two_way", travels.get(position).isTwoWay());
                        args.putString("pay_type", travels.get(position).getPaymentType());
                        args.putString("is_success", travels.get(position).getState());
                        // A rate is included only for successful travels ("finished" and
                        // "finish_commented" were relabelled by the presenter); an unrated one has 0.
                        if (travels.get(position).getState().equals("سفر موفق"))
                            args.putString("rate", travels.get(position).getTravelRate() + "");
                        args.putString("discount_amount", travels.get(position).getDiscountAmount());
                        args.putString("cost", travels.get(position).getCost());
                        // The total is cost minus discount as integers: cost "50000" with discount
                        // "5000" gives "45000". Integer.valueOf throws NumberFormatException if
                        // either string is not a whole number, for example "50000.0".
                        args.putString("total_value", ((Integer.valueOf(travels.get(position).getCost()) - Integer.valueOf(travels.get(position).getDiscountAmount())) + ""));

                        // Receiver fields are added only when the service type is exactly
                        // "delivery" or contains "truck", and getReceiver() is dereferenced only
                        // for those types.
                        if (travels.get(position).getServiceType().equals("delivery") || travels.get(position).getServiceType().contains("truck")) {
                            args.putString("full_name", travels.get(position).getReceiver().getFullName());
                            args.putString("phonenumber", travels.get(position).getReceiver().getPhoneNumber());
                            args.putString("address", travels.get(position).getReceiver().getAddress());
                            args.putString("info", travels.get(position).getReceiver().getInfo());
                        }

                        // Opens TravelInfoFragment with the packed bundle. clickGuard stays at 1
                        // until the fragment's onDismiss sets it back to 0.
                        activity.showFragment(new TravelInfoFragment(), "travel_info", true, args);
                    }

                }
            });
        }

    }
}
