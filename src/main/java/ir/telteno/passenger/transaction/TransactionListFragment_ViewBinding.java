/*
 * Binds the fragment's five annotated views from an inflated layout and clears them again on
 * unbind. Utils.findRequiredViewAsType throws an exception naming the field when a view id is
 * missing or has a different type, so the layout must contain every one of these ids. unbind works
 * only once: it nulls the stored target first, so a second call throws IllegalStateException.
 * After unbind, the fragment's view fields are null.
 */
package ir.telteno.passenger.transaction;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;

import ir.telteno.passenger.R;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.SwipeRefreshLayoutBottom;

public class TransactionListFragment_ViewBinding implements Unbinder {
  private TransactionListFragment target;

  public TransactionListFragment_ViewBinding(TransactionListFragment target, View source) {
    this.target = target;

    target.transactiont_recycler = Utils.findRequiredViewAsType(source, R.id.transactiont_recycler, "field 'transactiont_recycler'", RecyclerView.class);
    target.relative_network = Utils.findRequiredViewAsType(source, R.id.relative_network, "field 'relative_network'", LinearLayout.class);
    target.loadingIndicator = Utils.findRequiredViewAsType(source, R.id.home_rotateloading, "field 'loadingIndicator'", AVLoadingIndicatorView.class);
    target.swipeRefreshLayoutBottom = Utils.findRequiredViewAsType(source, R.id.ft_swipe_bottom_transaction, "field 'swipeRefreshLayoutBottom'", SwipeRefreshLayoutBottom.class);
    target.transactions_empty = Utils.findRequiredViewAsType(source, R.id.transactions_empty, "field 'transactions_empty'", BoldTextView.class);
  }

  @Override
  public void unbind() {
    TransactionListFragment target = this.target;
    // Copying the target into a local before nulling the field lets the clearing below still reach
    // the right fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.transactiont_recycler = null;
    target.relative_network = null;
    target.loadingIndicator = null;
    target.swipeRefreshLayoutBottom = null;
    target.transactions_empty = null;
  }
}
