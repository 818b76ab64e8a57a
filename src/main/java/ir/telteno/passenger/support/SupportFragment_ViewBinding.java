/*
 * Binds SupportFragment's view fields to views found by id under a root view, and clears them
 * again. The constructor looks up each id and casts it to the field's type; ButterKnife's
 * findRequiredViewAsType throws IllegalStateException if a view is missing or of another type.
 * unbind sets every field back to null and allows only one call. Because of this, the fragment's
 * async callbacks check the views for null after onDestroyView.
 */
package ir.telteno.passenger.support;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;

import ir.telteno.passenger.R;
import ir.telteno.passenger.utils.BoldTextView;

public class SupportFragment_ViewBinding implements Unbinder {
  private SupportFragment target;

  public SupportFragment_ViewBinding(SupportFragment target, View source) {
    this.target = target;

    // All eleven ids must exist in the layout under source, or binding fails at the first missing
    // one.
    target.edt_description = Utils.findRequiredViewAsType(source, R.id.sp_edt_description, "field 'edt_description'", EditText.class);
    target.support_tell_btn = Utils.findRequiredViewAsType(source, R.id.support_tell_btn, "field 'support_tell_btn'", FrameLayout.class);
    target.support_send_btn = Utils.findRequiredViewAsType(source, R.id.support_send_btn, "field 'support_send_btn'", FrameLayout.class);
    target.sp_send_text_layout = Utils.findRequiredViewAsType(source, R.id.sp_send_text_layout, "field 'sp_send_text_layout'", ScrollView.class);
    target.sp_choose_item_layout = Utils.findRequiredViewAsType(source, R.id.sp_choose_item_layout, "field 'sp_choose_item_layout'", FrameLayout.class);
    target.sp_txt_title = Utils.findRequiredViewAsType(source, R.id.sp_txt_title, "field 'sp_txt_title'", BoldTextView.class);
    target.sp_bottom_btn_txt = Utils.findRequiredViewAsType(source, R.id.sp_bottom_btn_txt, "field 'sp_bottom_btn_txt'", BoldTextView.class);
    target.sp_list_view = Utils.findRequiredViewAsType(source, R.id.sp_list_view, "field 'sp_list_view'", ListView.class);
    target.sp_txt_explaination = Utils.findRequiredViewAsType(source, R.id.sp_txt_explaination, "field 'sp_txt_explaination'", TextView.class);
    target.relative_network = Utils.findRequiredViewAsType(source, R.id.relative_network, "field 'relative_network'", LinearLayout.class);
    target.support_list_loading = Utils.findRequiredViewAsType(source, R.id.support_list_loading, "field 'support_list_loading'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    SupportFragment target = this.target;
    // A second unbind throws, because the target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views from the fragment, and later view access must check
    // for null.
    target.edt_description = null;
    target.support_tell_btn = null;
    target.support_send_btn = null;
    target.sp_send_text_layout = null;
    target.sp_choose_item_layout = null;
    target.sp_txt_title = null;
    target.sp_bottom_btn_txt = null;
    target.sp_list_view = null;
    target.sp_txt_explaination = null;
    target.relative_network = null;
    target.support_list_loading = null;
  }
}
