/*
 * Builds a one-button message dialog on CustomDialog's layout: the Builder collects the texts, the
 * listener and cancelability, and build passes them to the constructor, which hides the negative
 * button.
 */
package ir.telteno.passenger.utils;

import android.content.Context;
import android.view.View;

import ir.telteno.passenger.R;
import ir.telteno.passenger.utils.Components.CustomDialog;

/**
 * A message with one button: the confirm dialog with its negative button hidden.
 */
public class AlertDialogHelper extends CustomDialog {

    /**
     * Hiding the cancel view must follow super, whose setContentView creates it; the negative text
     * passed is null.
     */
    AlertDialogHelper(Builder builder) {
        super(builder.context, builder.title, builder.message, builder.buttonText, null);
        findViewById(R.id.qtd_cancel).setVisibility(View.GONE);
        // A null listener leaves a button that does nothing, and the dialog does not close itself,
        // so the listener must call dismiss.
        setPositiveClickListener(builder.buttonClickListener);
        setCancelable(builder.cancelable);
    }

    public static class Builder {
        Context context;
        String title, message, buttonText;
        /**
         * Defaults to true, so back and outside taps close the dialog unless setCancelable(false)
         * is called.
         */
        boolean cancelable = true;
        View.OnClickListener buttonClickListener;

        public Builder(Context context, String title, String message) {
            this.context = context;
            this.title = title;
            this.message = message;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setButtonClickListener(View.OnClickListener listener) {
            this.buttonClickListener = listener;
            return this;
        }

        public AlertDialogHelper build() {
            return new AlertDialogHelper(this);
        }
    }
}
