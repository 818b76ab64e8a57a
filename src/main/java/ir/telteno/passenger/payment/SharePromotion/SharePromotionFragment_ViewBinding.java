/*
 * Finds each bound view of a SharePromotionFragment under the given root and assigns it to the
 * matching field on the fragment. A missing or mistyped view fails the lookup, and unbind clears
 * the fields again. It is ButterKnife's binding for this fragment, which the fragment keeps as its
 * Unbinder.
 */
package ir.telteno.passenger.payment.SharePromotion;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;

import ir.telteno.passenger.R;
import ir.telteno.passenger.utils.BoldTextView;

public class SharePromotionFragment_ViewBinding implements Unbinder {
  private SharePromotionFragment target;

  public SharePromotionFragment_ViewBinding(SharePromotionFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when a view is absent or of the wrong class. A layout missing
    // any of these ids therefore fails at bind time rather than at first use.
    target.shareBtnsGrid = Utils.findRequiredViewAsType(source, R.id.share_btns_grid, "field 'shareBtnsGrid'", GridView.class);
    target.share_code = Utils.findRequiredViewAsType(source, R.id.share_code, "field 'share_code'", BoldTextView.class);
    target.primary_share_message = Utils.findRequiredViewAsType(source, R.id.primary_share_message, "field 'primary_share_message'", BoldTextView.class);
    target.content_layout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'content_layout'", LinearLayout.class);
    // The field no_connection_lay is bound to the relative_network id.
    target.no_connection_lay = Utils.findRequiredViewAsType(source, R.id.relative_network, "field 'no_connection_lay'", LinearLayout.class);
    target.content_loading = Utils.findRequiredViewAsType(source, R.id.content_loading, "field 'content_loading'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    SharePromotionFragment target = this.target;
    // Clearing target before the fields makes a second unbind fail at once with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shareBtnsGrid = null;
    target.share_code = null;
    target.primary_share_message = null;
    target.content_layout = null;
    target.no_connection_lay = null;
    target.content_loading = null;
  }
}
