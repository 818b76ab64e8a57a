/*
 * Looks up the fragment's views in an inflated layout, assigns them to its fields, and clears
 * those fields on unbind. The constructor does all the lookups at once, and unbind releases the
 * same set; it can run only once per binding.
 */
package ir.telteno.passenger.setting.EditInfo;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;

import ir.telteno.passenger.R;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.CustomeEditText;

public class EditInfoFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind.
   */
  private EditInfoFragment target;

  /**
   * Each lookup must find a view of the named type under source, otherwise findRequiredViewAsType
   * throws and the binding fails. The string names the field in that error.
   */
  public EditInfoFragment_ViewBinding(EditInfoFragment target, View source) {
    this.target = target;

    target.confirm_btn = Utils.findRequiredViewAsType(source, R.id.ei_confirm_btn, "field 'confirm_btn'", FrameLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.ei_edt_name, "field 'name'", AppCompatEditText.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.ei_edt_email, "field 'email'", CustomeEditText.class);
    target.date_picker_btn = Utils.findRequiredViewAsType(source, R.id.ei_date_picker, "field 'date_picker_btn'", CustomeEditText.class);
    target.relative_network = Utils.findRequiredViewAsType(source, R.id.relative_network, "field 'relative_network'", LinearLayout.class);
    target.loadingIndicator = Utils.findRequiredViewAsType(source, R.id.ei_loding, "field 'loadingIndicator'", AVLoadingIndicatorView.class);
    target.content_layout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'content_layout'", FrameLayout.class);
    target.avatar_uploader_layout_img = Utils.findRequiredViewAsType(source, R.id.ei_avatar_uploader_layout_img, "field 'avatar_uploader_layout_img'", AppCompatImageView.class);
    target.avatar_change_photo_img = Utils.findRequiredViewAsType(source, R.id.ei_avatar_change_photo_layout_img, "field 'avatar_change_photo_img'", AppCompatImageView.class);
    target.logout_btn = Utils.findRequiredViewAsType(source, R.id.ei_logout_btn, "field 'logout_btn'", AppCompatImageView.class);
    target.ei_sex_man_btn = Utils.findRequiredViewAsType(source, R.id.ei_sex_man_btn, "field 'ei_sex_man_btn'", FrameLayout.class);
    target.ei_sex_man_btn_txt = Utils.findRequiredViewAsType(source, R.id.ei_sex_man_btn_txt, "field 'ei_sex_man_btn_txt'", BoldTextView.class);
    target.ei_sex_woman_btn = Utils.findRequiredViewAsType(source, R.id.ei_sex_woman_btn, "field 'ei_sex_woman_btn'", FrameLayout.class);
    target.ei_sex_woman_btn_txt = Utils.findRequiredViewAsType(source, R.id.ei_sex_woman_btn_txt, "field 'ei_sex_woman_btn_txt'", BoldTextView.class);
  }

  /**
   * The fragment's onDestroyView calls this. Afterwards the fields stay null until the fragment is
   * bound again.
   */
  @Override
  public void unbind() {
    EditInfoFragment target = this.target;
    // A second call throws here, because the first call clears target on the next line before
    // nulling the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so the fragment no longer holds these
    // views once the layout is gone.
    target.confirm_btn = null;
    target.name = null;
    target.email = null;
    target.date_picker_btn = null;
    target.relative_network = null;
    target.loadingIndicator = null;
    target.content_layout = null;
    target.avatar_uploader_layout_img = null;
    target.avatar_change_photo_img = null;
    target.logout_btn = null;
    target.ei_sex_man_btn = null;
    target.ei_sex_man_btn_txt = null;
    target.ei_sex_woman_btn = null;
    target.ei_sex_woman_btn_txt = null;
  }
}
