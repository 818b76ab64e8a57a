/*
 * Shows the user's saved places in a RecyclerView and lets each row be picked or deleted. The
 * constructor clears the shared item list and starts a FavoriteLoader, which fills it through
 * addItem and then refreshes the view, while addPlace appends one place and refreshes at once. A
 * tap on a row hands the place back to the calling activity when the fragment was opened from
 * search. A tap on the remove button opens a confirm dialog that asks FavoriteRemover to delete
 * the place on the server, and the row is dropped only after the server reports success.
 */
package ir.telteno.passenger.favorites.list;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.telteno.passenger.MainPage.MainActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.api.ApiCallback;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.FavoriteItem;

import java.util.ArrayList;

public class FavoriteAdapter extends RecyclerView.Adapter {
    /**
     * Static, so one list is shared by every adapter instance; the constructor clears it, so the
     * newest adapter starts empty and any older adapter sees the same rows.
     */
    private static ArrayList<FavoriteItem> items = new ArrayList<>();
    com.squareup.picasso.Picasso picasso;
    private MainActivity activity;
    private FavoriteListFragment fragment;
    /**
     * bindRow overwrites this on each bind, so it holds whichever row was bound most recently, not
     * a user selection.
     */
    private FavoriteItem lastBoundItem;

    public FavoriteAdapter(FavoriteListFragment fragment) {
        this.fragment = fragment;
        this.picasso = fragment.picasso;
        // Clearing comes before the loader starts, so rows left from an earlier adapter are not
        // kept ahead of the fresh ones.
        items.clear();

        // The loader sends its request from its own constructor and the adapter keeps no reference
        // to it; the fragment's apiService must already be set here.
        new FavoriteLoader(this.fragment, this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateRow(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((FavoriteViewHolder) holder, position);
    }

    public void bindRow(FavoriteViewHolder holder, int position) {
        lastBoundItem = items.get(position);
        holder.addressText.setText(lastBoundItem.address);

        if (activity != null) {
            holder.removeButton.setVisibility(View.GONE);
        }
    }

    public FavoriteViewHolder inflateRow(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.favorite_list_row,
                        parent,
                        false);
        return new FavoriteViewHolder(view);
    }

    /**
     * Appends without notifying; the loader calls notifyDataSetChanged once after its loop. With
     * an attached fragment each added item also stops the loading spinner, so loading 5 rows calls
     * stopLoading 5 times.
     */
    public void addItem(FavoriteItem item) {
        if (fragment != null && fragment.getActivity() != null) {
            items.add(item);
            fragment.stopLoading();
        } else {
            items.add(item);
        }

    }

    /**
     * The argument order differs from the FavoriteItem constructor, which takes the address first
     * and the id last. Unlike addItem this refreshes the list at once and hides the empty layout,
     * so a single place can be added while the screen is showing.
     */
    public void addPlace(String id, double lat, double lng, String address) {
        final FavoriteItem item = new FavoriteItem(address, lat, lng, id);
        items.add(item);
        notifyDataSetChanged();
        if (fragment != null) {
            fragment.setEmptyLayoutHidden(true);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Acts only when the fragment is attached and the list has no rows, showing the empty layout
     * and a short message; a list with rows is left as it is.
     */
    public void notifyIfEmpty() {
        if (fragment != null && fragment.getActivity() != null) {
            if (items.isEmpty()) {
                fragment.showEmptyState();
                teltenoApplication.getInstance().showMessage("علاقه مندی وجود ندارد", fragment.getActivity());
            }
        }

    }

    public class FavoriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final BoldTextView addressText;
        private final FrameLayout removeButton;

        FavoriteViewHolder(View itemView) {
            super(itemView);
            this.addressText = (BoldTextView) itemView.findViewById(R.id.favorite_list_row_address_txt);
            this.removeButton = (FrameLayout) itemView.findViewById(R.id.favorite_list_row_remove_btn);

            itemView.setOnClickListener(this);
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.favorite_list_row_remove_btn:
                    // The adapter position is read at the moment of the tap, so it matches the row
                    // even after earlier rows were removed.
                    showRemoveDialog(getAdapterPosition());
                    break;
                default:
                    // when opened for picking a place, return the chosen favorite to the caller
                    if (fragment != null && fragment.fromSearch) {
                        // The place goes back under result code 4 with the keys address,
                        // place_lat, place_lan (holding the longitude) and place_id, after which
                        // the drawer activity finishes.
                        Intent intent = new Intent();
                        intent.putExtra("address", items.get(getAdapterPosition()).address);
                        intent.putExtra("place_lat", items.get(getAdapterPosition()).latitude);
                        intent.putExtra("place_lan", items.get(getAdapterPosition()).longitude);
                        intent.putExtra("place_id", items.get(getAdapterPosition()).id);
                        fragment.drawerActivity.setResult(4, intent);
                        fragment.drawerActivity.finish();
                    }
            }

        }

        /**
         * The row at position is fixed when the dialog opens, and that row is removed when the
         * server confirms the removal, wherever earlier removals have moved it.
         */
        private void showRemoveDialog(final int position) {
            final FavoriteItem item = items.get(position);

            final Dialog dialog = new Dialog(fragment.getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
            dialog.setContentView(R.layout.question_travel_dialog);
            dialog.setCancelable(true);

            TextView message = (TextView) dialog.findViewById(R.id.qtd_message_txt);
            TextView title = (TextView) dialog.findViewById(R.id.qtd_title);
            FrameLayout okBtn = (FrameLayout) dialog.findViewById(R.id.qtd_ok);
            FrameLayout cancelBtn = (FrameLayout) dialog.findViewById(R.id.qtd_cancel);

            message.setText("آیا مطمئن هستید؟");
            title.setText("حذف آدرس منتخب");

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without a network the request is skipped and a message is shown instead;
                    // either way this dialog closes at once, before any server reply, while
                    // FavoriteRemover shows its own loading dialog.
                    if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {

                        fragment.remover.removeFavorite(item.id, new ApiCallback() {
                            @Override
                            public void onSuccess(Object... result) {
                                items.remove(item);
                                notifyDataSetChanged();

                            }

                            @Override
                            public void onFailure(String msg) {
                                // The message from FavoriteRemover is shown and the row stays in
                                // the list.
                                teltenoApplication.getInstance().showMessage(msg, fragment.getActivity());
                            }
                        });

                    } else {
                        teltenoApplication.getInstance().showMessage("اتصال به اینترنت برقرار نیست", fragment.getActivity());
                    }
                    dialog.dismiss();
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


}
