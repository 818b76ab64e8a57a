/*
 * Connects RegisterPhoneNumberFragment's annotated fields and click handler to views in its
 * inflated layout, and ButterKnife.bind locates this class by its name. The constructor looks each
 * view up by id in the source view, stores it in the fragment and routes clicks on the date field
 * and register button to the fragment's OnClick. unbind reverses all of this once, after which the
 * fragment's view fields are null.
 */
package ir.telteno.passenger.register.RegisterFragment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;

import ir.telteno.passenger.R;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.CustomeEditText;

public class RegisterPhoneNumberFragment_ViewBinding implements Unbinder {
  private RegisterPhoneNumberFragment target;

  /**
   * Kept so unbind can remove the listener after the fragment's matching field has been cleared.
   */
  private View rlDatePickerView;

  private View registerBtnView;

  public RegisterPhoneNumberFragment_ViewBinding(final RegisterPhoneNumberFragment target,
      View source) {
    this.target = target;

    View view;
    // The required lookups throw when an id is missing or its view has another type, so the layout
    // must hold all seven views.
    target.phoneNumber_input = Utils.findRequiredViewAsType(source, R.id.rl_edt_phone_number_input, "field 'phoneNumber_input'", CustomeEditText.class);
    target.name_input = Utils.findRequiredViewAsType(source, R.id.rl_edt_name_input, "field 'name_input'", CustomeEditText.class);
    view = Utils.findRequiredView(source, R.id.rl_date_picker, "field 'rl_date_picker' and method 'OnClick'");
    target.rl_date_picker = Utils.castView(view, R.id.rl_date_picker, "field 'rl_date_picker'", CustomeEditText.class);
    rlDatePickerView = view;
    // Both listeners call the same OnClick, which tells the two views apart by id. The debouncing
    // listener drops rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnClick(clickedView);
      }
    });
    target.invite_code_input = Utils.findRequiredViewAsType(source, R.id.rl_edt_invite_input, "field 'invite_code_input'", CustomeEditText.class);
    view = Utils.findRequiredView(source, R.id.rl_btn_register, "field 'register_btn' and method 'OnClick'");
    target.register_btn = Utils.castView(view, R.id.rl_btn_register, "field 'register_btn'", FrameLayout.class);
    registerBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnClick(clickedView);
      }
    });
    target.register_loading = Utils.findRequiredViewAsType(source, R.id.rl_btn_register_loading, "field 'register_loading'", SpinKitView.class);
    target.rl_btn_register_txt = Utils.findRequiredViewAsType(source, R.id.rl_btn_register_txt, "field 'rl_btn_register_txt'", BoldTextView.class);
  }

  @Override
  public void unbind() {
    RegisterPhoneNumberFragment target = this.target;
    // A second call throws IllegalStateException because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields is why RegisterPresenter checks the spinner and text views for null
    // before touching them.
    target.phoneNumber_input = null;
    target.name_input = null;
    target.rl_date_picker = null;
    target.invite_code_input = null;
    target.register_btn = null;
    target.register_loading = null;
    target.rl_btn_register_txt = null;

    rlDatePickerView.setOnClickListener(null);
    rlDatePickerView = null;
    registerBtnView.setOnClickListener(null);
    registerBtnView = null;
  }
}
