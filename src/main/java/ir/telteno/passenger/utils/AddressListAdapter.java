/*
 * Fills each list row with a FavoriteItem's address and an icon chosen by the hosting activity,
 * and routes a tap on a row back to that activity. getView reuses or inflates the row, binds the
 * text and icon, then installs a click listener. The listener marks the activity busy and passes
 * the item's address, latitude, longitude and id to MainActivity.onAddressSelected or
 * FavoriteLocationViewerActivity.onPlaceSelected. Any exception while binding is printed and the
 * row is still returned.
 */
package ir.telteno.passenger.utils;

import android.app.Activity;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.telteno.passenger.MainPage.MainActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.favorites.FavoriteActivity.FavoriteLocationViewerActivity;

import java.util.List;

public class AddressListAdapter extends ArrayAdapter<FavoriteItem> {
	int layoutResId;
	Activity activity;
	/**
	 * Raw list read by getView; it is the list also handed to the ArrayAdapter super constructor.
	 */
	List items = null;

	public AddressListAdapter(Activity activity, int layoutResourceId, List<FavoriteItem> items) {
		super(activity, layoutResourceId, items);
		this.layoutResId = layoutResourceId;
		this.activity = activity;
		this.items = items;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		try {
			// A recycled row is rebound as it is; only a missing row is inflated, with
			// attachToRoot false because the list attaches it itself.
			if (rowView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				rowView = inflater.inflate(layoutResId, parent, false);
			}
			final FavoriteItem item = (FavoriteItem) items.get(position);
			TextView addressDescription = rowView.findViewById(R.id.search_row_address);
			AppCompatImageView imageView = rowView.findViewById(R.id.favorite_list_row_img);
			if (activity instanceof MainActivity) {
				imageView.setImageResource(R.drawable.ic_place_green_large);
			} else {
				imageView.setImageResource(R.drawable.ic_star_green);
			}

			addressDescription.setText(item.address);
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (activity instanceof MainActivity) {
						((MainActivity) activity).busy = true;
						((MainActivity) activity).onAddressSelected(item.address, item.latitude, item.longitude, item.id);
					} else {
						((FavoriteLocationViewerActivity) activity).busy = true;
						((FavoriteLocationViewerActivity) activity).onPlaceSelected(item.address, item.latitude, item.longitude, item.id);
					}
				}
			});
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowView;
	}
}
