/*
 * Shows a dialog on the question_travel_dialog layout with a title, a message and two buttons
 * whose texts come from the constructor. Callers attach the click listeners afterwards.
 */
package ir.telteno.passenger.utils.Components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ir.telteno.passenger.R;

/**
 * A question with a positive and a negative button, on the question_travel_dialog layout.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, String title, String message, String positive, String negative) {
        super(context);
        // Must come before setContentView; the window refuses feature requests once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent decor lets the layout's own background and shape show instead of the
        // default window frame.
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        setContentView(R.layout.question_travel_dialog);
        ((TextView) findViewById(R.id.qtd_title)).setText(title);
        ((TextView) findViewById(R.id.qtd_message_txt)).setText(message);
        ((TextView) findViewById(R.id.qtd_ok_txt)).setText(positive);
        ((TextView) findViewById(R.id.qtd_cancel_txt)).setText(negative);
    }

    /**
     * Replaces any earlier listener, and neither button dismisses the dialog unless the listener
     * does.
     */
    public void setPositiveClickListener(View.OnClickListener listener) {
        findViewById(R.id.qtd_ok).setOnClickListener(listener);
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        findViewById(R.id.qtd_cancel).setOnClickListener(listener);
    }
}
