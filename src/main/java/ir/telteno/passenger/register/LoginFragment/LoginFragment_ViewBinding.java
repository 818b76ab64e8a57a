/*
 * Connects LoginFragment to its layout. The constructor finds the phone input, login button,
 * spinner and button text by id, fails when any of them is absent, and routes clicks on the button
 * to the fragment's OnClick. unbind undoes all of this and may run only once.
 */
package ir.telteno.passenger.register.LoginFragment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;

import ir.telteno.passenger.R;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.CustomeEditText;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  private View loginButtonView;

  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    target.phoneNumber_input = Utils.findRequiredViewAsType(source, R.id.login_phone_input, "field 'phoneNumber_input'", CustomeEditText.class);
    view = Utils.findRequiredView(source, R.id.login_btn, "field 'login_btn' and method 'OnClick'");
    target.login_btn = Utils.castView(view, R.id.login_btn, "field 'login_btn'", FrameLayout.class);
    loginButtonView = view;
    // The debouncing listener suppresses rapid repeat clicks before forwarding one to OnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnClick(clickedView);
      }
    });
    target.login_btn_loading = Utils.findRequiredViewAsType(source, R.id.rl_btn_login_loading, "field 'login_btn_loading'", SpinKitView.class);
    target.rl_btn_login_txt = Utils.findRequiredViewAsType(source, R.id.rl_btn_login_txt, "field 'rl_btn_login_txt'", BoldTextView.class);
  }

  @Override
  public void unbind() {
    // target is cleared first, so a second unbind throws IllegalStateException. Then the fields
    // and the click listener are released, so the destroyed views are no longer reachable through
    // the fragment.
    LoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneNumber_input = null;
    target.login_btn = null;
    target.login_btn_loading = null;
    target.rl_btn_login_txt = null;

    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
  }
}
