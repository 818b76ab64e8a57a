/*
 * Shows transaction rows in a RecyclerView, and its constructor starts the network fetch for one
 * page. The item list is static, so every adapter instance shares it. This covers the adapter
 * attached to the list and the detached ones the fragment creates for later pages, and all of them
 * append to that one list; a page-1 adapter clears it. TransactionRequest pushes each fetched item
 * through addItem and calls updateEmptyState on an empty page, which in turn drives the fragment's
 * load-state methods.
 */
package ir.telteno.passenger.transaction;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.RialTextView;

import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter {
    /**
     * Being static, the list outlives adapter and fragment instances, so rows from an earlier
     * screen stay until a page-1 adapter or clearItems empties it.
     */
    private static ArrayList<TransactionListResponse.TransactionItem> items = new ArrayList<>();
    private TransactionListFragment fragment;

    private TransactionListResponse.TransactionItem currentItem;

    public TransactionAdapter(TransactionListFragment fragment, String pageNumber) {
        this.fragment = fragment;
        // pageNumber must parse as an integer or a NumberFormatException is thrown; only page 1
        // resets the list.
        if (Integer.parseInt(pageNumber) == 1) {
            items.clear();
        }

        // Requests 15 items per page. The request starts inside its own constructor, and the
        // adapter keeps no reference to it.
        new TransactionRequest(fragment, this, "15", pageNumber);

    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transaction_list_row, parent, false);
        return new TransactionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TransactionViewHolder) holder, position);
    }

    public void bindViewHolder(final TransactionViewHolder viewHolder, int position) {
        // Stored in a field but used only for the duration of this bind.
        currentItem = items.get(position);

        viewHolder.dateView.setText( currentItem.getReadableDate()+" ساعت "+currentItem.getTime());
        viewHolder.descriptionView.setText( currentItem.getDescription());
        viewHolder.walletDescriptionView.setText( currentItem.getAmount() +" تومان");

        // Any turnover type other than increase, compared ignoring case, gets the decrease icon; a
        // null type throws here.
        if(currentItem.getTurnoverType().equalsIgnoreCase("increase")){
            viewHolder.creditIconView.setImageResource(R.drawable.ic_credit_increase);
        }else{
            viewHolder.creditIconView.setImageResource(R.drawable.ic_credit_decrease);
        }

    }

    public void addItem(TransactionListResponse.TransactionItem item) {
        // Items that arrive after the fragment has left its activity are dropped. Otherwise
        // onLoadSuccess runs once for each added item.
        if (fragment.getActivity() != null && fragment.getActivity() != null) {
            items.add(item);
            fragment.onLoadSuccess();
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An empty list means the first fetch came back empty, so the empty message is shown. An empty
     * later page means the end of the history, so a short notice is shown instead. In both cases
     * onLoadEmpty turns off pull-to-load.
     */
    public void updateEmptyState() {
        if (fragment.getActivity() != null) {
            if (items.isEmpty()) {
                fragment.showEmptyMessage();
                fragment.onLoadEmpty();

            } else {
                teltenoApplication.getInstance().showMessage("دیگر تراکنشی وجود ندارد.", fragment.getActivity());
                fragment.onLoadEmpty();
            }
        }

    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {

        private final BoldTextView dateView;
        private final RialTextView descriptionView;
        private final BoldTextView walletDescriptionView;
        private final AppCompatImageView creditIconView;

        TransactionViewHolder(View itemView) {
            super(itemView);

            dateView =  itemView.findViewById(R.id.row_transaction_date);
            walletDescriptionView =  itemView.findViewById(R.id.row_transaction_wallet_description);
            descriptionView =  itemView.findViewById(R.id.row_transaction_description);
            creditIconView =  itemView.findViewById(R.id.row_transaction_credit_image);
        }
    }
}
