/*
 * Keeps the most recently created LoadingDialog and its activity so that later show, hide and
 * dismiss-callback calls act on that dialog. createDialog must come first; until then each call
 * does nothing, and every call swallows its exceptions.
 */
package ir.telteno.passenger.utils;

import android.app.Activity;
import android.content.DialogInterface;

public class DialogManager {

	LoadingDialog dialog;
	Activity activity;
	

	public LoadingDialog createDialog(Activity context, boolean canBeCanceled) {
		// Type 0 is used when no dialog type is given; each createDialog replaces the stored
		// dialog without dismissing the previous one.
		this.dialog = new LoadingDialog(context,0).setCanBeCanceled(canBeCanceled);
		activity = context;
		return this.dialog;
	}

	public LoadingDialog createDialog(Activity activity, int dialogType, boolean canBeCanceled) {
		this.dialog = new LoadingDialog(activity,dialogType).setCanBeCanceled(canBeCanceled);
		this.activity = activity;
		return this.dialog;
	}


	public void show() {
		try {
			if (this.dialog != null && !activity.isFinishing()) {
				this.dialog.show();
			}
		} catch (Exception e) {
		}

	}

	public void hide() {
		try {
			// Dismisses only a dialog that is showing, also while the activity is finishing.
			if (this.dialog != null && this.dialog.isShowing())
				this.dialog.dismiss();
		} catch (Exception e) {
		}
	}

	public void setOnDismissCallback(final Callback callback) {
		try {
			if (this.dialog != null && !activity.isFinishing()) {
				this.dialog.setDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						callback.execute();
					}
				});
			}
		} catch (Exception e) {
		}
	}
}
