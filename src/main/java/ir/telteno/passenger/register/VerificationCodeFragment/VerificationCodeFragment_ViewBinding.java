/*
 * Connects layout views to the fragment's fields and routes three buttons to its OnClick. The
 * constructor looks up each view by id in source and fails if a required view is missing or has
 * the wrong type. It keeps the three clickable views so unbind can later detach their listeners.
 * unbind nulls every bound field and listener, and it may succeed only once per binding.
 */
package ir.telteno.passenger.register.VerificationCodeFragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.github.ybq.android.spinkit.SpinKitView;

import ir.telteno.passenger.R;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.CustomeEditText;

public class VerificationCodeFragment_ViewBinding implements Unbinder {
    private VerificationCodeFragment target;

    private View sendCodeBtnView;
    private View resendCodeBtnView;
    private View changeNumberBtnView;

    public VerificationCodeFragment_ViewBinding(final VerificationCodeFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from source. The description string names
        // the field and method so the error points at the binding that failed.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.verification_code_sendcode_btn, "field 'verification_code_sendcode_btn' and method 'OnClick'");
        target.verification_code_sendcode_btn = butterknife.internal.Utils.castView(view, R.id.verification_code_sendcode_btn, "field 'verification_code_sendcode_btn'", FrameLayout.class);
        sendCodeBtnView = view;
        // The debouncing listener ignores further clicks until the main thread re-enables it. A
        // fast double tap therefore calls OnClick once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
        // The code input has no click handler, so only the field is assigned; its text watcher is
        // added by the fragment itself.
        target.verification_code_input = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.verification_code_input, "field 'verification_code_input'", CustomeEditText.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.verification_code_resend_code_btn, "field 'verification_code_resend_code_btn' and method 'OnClick'");
        target.verification_code_resend_code_btn = butterknife.internal.Utils.castView(view, R.id.verification_code_resend_code_btn, "field 'verification_code_resend_code_btn'", LinearLayout.class);
        resendCodeBtnView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.verification_code_change_number_btn, "field 'verification_code_change_number_btn' and method 'OnClick'");
        target.verification_code_change_number_btn = butterknife.internal.Utils.castView(view, R.id.verification_code_change_number_btn, "field 'verification_code_change_number_btn'", BoldTextView.class);
        changeNumberBtnView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
        // The remaining views are display-only. Each must exist with the stated type, or the
        // lookup throws.
        target.verification_code_resend_code_btn_title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.verification_code_resend_code_btn_title, "field 'verification_code_resend_code_btn_title'", BoldTextView.class);
        target.verification_code_page_txt_one = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.verification_code_page_txt_one, "field 'verification_code_page_txt_one'", BoldTextView.class);
        target.verification_code_page_txt_two = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.verification_code_page_txt_two, "field 'verification_code_page_txt_two'", BoldTextView.class);
        target.verification_code_page_error = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.verification_code_page_error, "field 'verification_code_page_error'", BoldTextView.class);
        target.verify_loading = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.verification_code_sendcode_btn_loading, "field 'verify_loading'", SpinKitView.class);
        target.verification_code_sendcode_btn_txt = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.verification_code_sendcode_btn_txt, "field 'verification_code_sendcode_btn_txt'", BoldTextView.class);
    }

    @Override
    public void unbind() {
        VerificationCodeFragment target = this.target;
        // Clearing target before anything else marks the bindings as cleared. A second call then
        // throws here instead of touching the already-nulled views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.verification_code_sendcode_btn = null;
        target.verification_code_input = null;
        target.verification_code_resend_code_btn = null;
        target.verification_code_change_number_btn = null;
        target.verification_code_resend_code_btn_title = null;
        target.verification_code_page_txt_one = null;
        target.verification_code_page_txt_two = null;
        target.verification_code_page_error = null;
        target.verify_loading = null;
        target.verification_code_sendcode_btn_txt = null;

        // Listeners are removed because each anonymous listener captures the fragment. Leaving
        // them set would keep the fragment reachable from views that outlive its view hierarchy.
        sendCodeBtnView.setOnClickListener(null);
        sendCodeBtnView = null;
        resendCodeBtnView.setOnClickListener(null);
        resendCodeBtnView = null;
        changeNumberBtnView.setOnClickListener(null);
        changeNumberBtnView = null;
    }
}
