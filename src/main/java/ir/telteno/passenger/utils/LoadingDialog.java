/*
 * Full-screen loading dialog with no title, a transparent window background and the loading_dialog
 * layout. It cannot be cancelled until setCanBeCanceled(true) is called. Its two setters return
 * the dialog, so they can be chained when it is built.
 */
package ir.telteno.passenger.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import ir.telteno.passenger.R;

public class LoadingDialog extends Dialog {


    /**
     * Defaults to 1. Only the two-argument constructor overwrites it, and that happens after the
     * main constructor has already run.
     */
    private int dialogType = 1;

    public LoadingDialog(Context context) {
        super(context);

        // Must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent decor leaves only the layout's own background visible.
        getWindow()
                .getDecorView()
                .setBackgroundResource(
                        android.R.color.transparent);

        setContentView(R.layout.loading_dialog);
        setCancelable(false);
    }

    public LoadingDialog(Context context, int dialogType) {
        this(context);
        this.dialogType = dialogType;
    }

    /**
     * Returns this so it can be chained, for example new
     * LoadingDialog(ctx).setCanBeCanceled(true).setDismissListener(l).
     */
    public LoadingDialog setCanBeCanceled(boolean canBeCanceled) {
        setCancelable(canBeCanceled);
        return this;
    }

    public LoadingDialog setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
        return this;
    }
}
