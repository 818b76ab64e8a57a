/*
 * Builds and shows the app's modal prompts on top of one MainActivity, and hands each button press
 * back to that activity. Confirmations for cancel, receive, server error and block share one
 * reused Dialog, so a new one replaces any that is on screen. Update, alert, GPS, festival and
 * celebration prompts each get a fresh Dialog and can stack. The receive, server-error and block
 * prompts check teltenoApplication.sessionActive first. While it is false they are stored in
 * pendingDialogs, and showPendingDialogs replays them once the session is active.
 */
package ir.telteno.passenger.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.telteno.passenger.MainPage.MainActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DialogManager2 {
    /**
     * Created once in the constructor and reused. Each user dismisses it and then replaces its
     * content view, so the buttons wired by the previous prompt go away with the old views.
     */
    Dialog sharedDialog;
    public Dialog currentDialog;
    MainActivity activity;
    /**
     * PendingDialog defines no equals or hashCode here, so the set compares entries by identity.
     * Two calls with the same kind and message therefore give two entries. Per-kind deduplication
     * comes only from removePendingDialog.
     */
    Set<PendingDialog> pendingDialogs = new HashSet<>();

    /**
     * kind holds one of the three strings that showPendingDialogs switches on. message is empty
     * for the server-error kind, whose text is fixed.
     */
    public class PendingDialog {
        public String kind, message;

        public PendingDialog(String kind, String message) {
            this.kind = kind;
            this.message = message;
        }
    }

    /**
     * The no-title feature must be requested before any content view is set. Doing it here means
     * later calls only swap the layout and never touch window features again.
     */
    public DialogManager2(MainActivity activity) {
        this.activity = activity;
        sharedDialog = new Dialog(activity);
        sharedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sharedDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Fresh non-cancelable dialog, so back cannot close it; only its two buttons can. OK opens a
     * fixed web link and then ends both the activity and the process. Cancel only finishes the
     * activity.
     */
    public void showUpdateDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        dialog.setContentView(R.layout.question_travel_dialog);
        dialog.setCancelable(false);
        TextView messageText = dialog.findViewById(R.id.qtd_message_txt);
        TextView titleText = dialog.findViewById(R.id.qtd_title);
        FrameLayout okButton = dialog.findViewById(R.id.qtd_ok);
        FrameLayout cancelButton = dialog.findViewById(R.id.qtd_cancel);
        BoldTextView okText = dialog.findViewById(R.id.qtd_ok_txt);
        BoldTextView cancelText = dialog.findViewById(R.id.qtd_cancel_txt);

        messageText.setText("برای عملکرد درست نرم افزار، لطفا نرم افزار گوگل پلی را بروز رسانی کنید");
        titleText.setText("سفرینو");
        okText.setText("بروزرسانی");
        cancelText.setText("خروج");

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the intent is tried. If no browser exists, the toast shows with
                // the dialog already gone and the activity still running.
                dialog.dismiss();
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.apktops.ir/android-google-play-services-all-dpi.html/"));
                    activity.startActivity(browserIntent);
                    activity.finish();
                    // After finish(), this ends the whole app process, not just the activity.
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (ActivityNotFoundException e) {
                    activity.showToast("نرم افزار مرورگر اینترنتی برای باز کردن لینک آپدیت پیدا نشد. لطفا یک نرم افزار مرورگر اینترنت نظیر Google Chrome نصب کنید.");
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * Cancelable, so back closes it with no side effect. The message argument is never displayed;
     * it is only passed to cancelTravel when the user confirms.
     */
    public void showCancelDialog(final String message) {
        // Closes whichever shared prompt is showing, so only this one stays visible.
        dismissSharedDialog();
        sharedDialog.setContentView(R.layout.question_travel_dialog);
        sharedDialog.setCancelable(true);
        TextView messageText = sharedDialog.findViewById(R.id.qtd_message_txt);
        TextView titleText = sharedDialog.findViewById(R.id.qtd_title);
        FrameLayout okButton = sharedDialog.findViewById(R.id.qtd_ok);
        FrameLayout cancelButton = sharedDialog.findViewById(R.id.qtd_cancel);
        BoldTextView okText = sharedDialog.findViewById(R.id.qtd_ok_txt);
        BoldTextView cancelText = sharedDialog.findViewById(R.id.qtd_cancel_txt);

        messageText.setText("سفر کنسل شود؟");
        titleText.setText("کنسل");
        okText.setText("بله");
        cancelText.setText("خیر");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedDialog.dismiss();
                // The dialog is closed before cancelTravel runs, so anything that method shows
                // appears without this prompt behind it.
                activity.cancelTravel(message);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedDialog.dismiss();
            }
        });
        sharedDialog.show();
    }

    /**
     * type 0 is an optional update whose cancel only dismisses. Types 1 and 3 close the activity
     * on cancel. Type 2 hides cancel and shows the given message. Any other type keeps the
     * layout's default texts, and OK just finishes the activity. url is read only for types 0, 1
     * and 3.
     */
    public void showAlertDialog(final int type, final String url, String message) {
        // A new Dialog per call, independent of sharedDialog. Two calls leave two alerts stacked,
        // each with its own type and url captured by its listeners.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        dialog.setContentView(R.layout.question_travel_dialog);
        dialog.setCancelable(false);
        TextView messageText = dialog.findViewById(R.id.qtd_message_txt);
        TextView titleText = dialog.findViewById(R.id.qtd_title);
        FrameLayout okButton = dialog.findViewById(R.id.qtd_ok);
        FrameLayout cancelButton = dialog.findViewById(R.id.qtd_cancel);
        BoldTextView okText = dialog.findViewById(R.id.qtd_ok_txt);
        BoldTextView cancelText = dialog.findViewById(R.id.qtd_cancel_txt);

        // Only the texts differ here. Types 0, 1 and 3 get identical texts and differ only in
        // their click handlers. Example: type 2 with message "X" shows "X", hides cancel, and its
        // OK falls to the final else and finishes the activity.
        if (type == 0) {
            messageText.setText("نسخه ای جدید از سفرینو منتشر شده است، بروزرسانی می کنید؟");
            titleText.setText("بروزرسانی سفرینو");
            okText.setText("حتما، بریم");
            cancelText.setText("خیر");
        } else if (type == 1) {
            messageText.setText("نسخه ای جدید از سفرینو منتشر شده است، بروزرسانی می کنید؟");
            titleText.setText("بروزرسانی سفرینو");
            okText.setText("حتما، بریم");
            cancelText.setText("خیر");
        } else if (type == 2) {
            messageText.setText(message);
            titleText.setText("خارج از دسترس");
            okText.setText("بسیار خب");
            cancelButton.setVisibility(View.GONE);
        } else if (type == 3) {
            messageText.setText("نسخه ای جدید از سفرینو منتشر شده است، بروزرسانی می کنید؟");
            titleText.setText("بروزرسانی سفرینو");
            okText.setText("حتما، بریم");
            cancelText.setText("خیر");
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Type 3 hands the url to the activity's download routine. The activity is not
                // finished here.
                if (type == 3) { // if type is apk download
                    activity.downloadAndInstallApk(url);
                } else if (type == 0 || type == 1) { // open the update link in a browser
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(browserIntent);
                        // finish runs only after startActivity succeeds. On
                        // ActivityNotFoundException the toast shows and the activity stays open.
                        activity.finish();
                    } catch (ActivityNotFoundException e) {
                        activity.showToast("نرم افزار مرورگر اینترنتی برای باز کردن لینک موردنظر پیدا نشد. لطفا یک نرم افزار مرورگر اینترنت نظیر Google Chrome نصب کنید.");
                    }
                } else {
                    activity.finish();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only type 0 leaves the activity running. Every other type whose cancel is
                // visible finishes it, including types with no texts of their own, such as 5.
                if (type == 0) { // optional update
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    activity.finish(); // close app
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    /**
     * While the session is inactive, each call queues another receive entry and shows nothing.
     * Example: three calls before login leave three entries, and a later replay shows only one of
     * them.
     */
    public void showReceiveDialog(final String message) {
        if (!teltenoApplication.sessionActive) {
            PendingDialog pendingDialog = new PendingDialog("recieve_dialog",message);
            pendingDialogs.add(pendingDialog);
        } else {
            // Drops any queued receive entries, so a later showPendingDialogs does not show this
            // prompt a second time.
            removePendingDialog("recieve_dialog");
            dismissSharedDialog();
            sharedDialog.setContentView(R.layout.question_travel_dialog);
            // Not cancelable and cancel hidden, so OK is the only way to close it.
            sharedDialog.setCancelable(false);
            TextView messageText = sharedDialog.findViewById(R.id.qtd_message_txt);
            BoldTextView titleText = sharedDialog.findViewById(R.id.qtd_title);
            FrameLayout okButton = sharedDialog.findViewById(R.id.qtd_ok);
            BoldTextView okText = sharedDialog.findViewById(R.id.qtd_ok_txt);
            FrameLayout cancelButton = sharedDialog.findViewById(R.id.qtd_cancel);
            cancelButton.setVisibility(View.GONE);
            messageText.setText(message);
            titleText.setText("خودرو شما رسید");
            okText.setText("بله، حتما");
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharedDialog.dismiss();
                }
            });
            sharedDialog.show();
        }
    }

    public void showServerErrorDialog() {
        if (!teltenoApplication.sessionActive) {
            // The empty message is never read, because the server-error text is fixed.
            PendingDialog pendingDialog = new PendingDialog("server_error_dialog","");
            pendingDialogs.add(pendingDialog);
        } else {
            // Same queue-or-show pattern as showReceiveDialog, keyed by its own kind string.
            removePendingDialog("server_error_dialog");
            dismissSharedDialog();
            sharedDialog.setContentView(R.layout.question_travel_dialog);
            sharedDialog.setCancelable(false);
            TextView titleText = sharedDialog.findViewById(R.id.qtd_title);
            TextView messageText = sharedDialog.findViewById(R.id.qtd_message_txt);
            FrameLayout okButton = sharedDialog.findViewById(R.id.qtd_ok);
            FrameLayout cancelButton = sharedDialog.findViewById(R.id.qtd_cancel);
            cancelButton.setVisibility(View.GONE);
            titleText.setText("خطایی رخ داده است");
            messageText.setText("لطفا مجددا تلاش نمایید");
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharedDialog.dismiss();
                    // Runs after dismiss, so the activity resets its selection state with this
                    // prompt already gone.
                    activity.clearChooseLevel();
                }
            });
            sharedDialog.show();
        }
    }

    public void showBlockDialog(String message) {
        // Queued with its message while inactive; the message is replayed as-is later.
        if (!teltenoApplication.sessionActive) {
            PendingDialog pendingDialog = new PendingDialog("block_dialog",message);
            pendingDialogs.add(pendingDialog);
        } else {
            // Removes queued block entries before showing, matching the other shared prompts.
            removePendingDialog("block_dialog");
            dismissSharedDialog();
            sharedDialog.setContentView(R.layout.question_travel_dialog);
            sharedDialog.setCancelable(false);
            TextView messageText = sharedDialog.findViewById(R.id.qtd_message_txt);
            TextView titleText = sharedDialog.findViewById(R.id.qtd_title);
            FrameLayout okButton = sharedDialog.findViewById(R.id.qtd_ok);
            FrameLayout cancelButton = sharedDialog.findViewById(R.id.qtd_cancel);
            BoldTextView okText = sharedDialog.findViewById(R.id.qtd_ok_txt);
            BoldTextView cancelText = sharedDialog.findViewById(R.id.qtd_cancel_txt);

            messageText.setText(message);
            titleText.setText("خطا");
            okText.setText("تایید");

            cancelButton.setVisibility(View.GONE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharedDialog.dismiss();
                    // Same follow-up as the server-error OK: the activity's choose state is
                    // cleared after the prompt closes.
                    activity.clearChooseLevel();
                }
            });
            sharedDialog.show();
        }
    }

    /**
     * Fresh non-cancelable dialog. OK opens the system location settings and Cancel just closes
     * it; neither touches sharedDialog.
     */
    public void showGpsDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        dialog.setContentView(R.layout.question_travel_dialog);
        dialog.setCancelable(false);
        TextView messageText = dialog.findViewById(R.id.qtd_message_txt);
        TextView titleText = dialog.findViewById(R.id.qtd_title);
        FrameLayout okButton = dialog.findViewById(R.id.qtd_ok);
        FrameLayout cancelButton = dialog.findViewById(R.id.qtd_cancel);
        BoldTextView okText = dialog.findViewById(R.id.qtd_ok_txt);
        BoldTextView cancelText = dialog.findViewById(R.id.qtd_cancel_txt);

        messageText.setText("برای یافتن مکان دقیق، gps گوشی را روشن کنید");
        titleText.setText("سیستم مکان یاب");
        okText.setText("باشه");
        cancelText.setText("نه فعلا");

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Settings.ACTION_LOCATION_SOURCE_SETTINGS opens the device's location toggle
                // screen.
                Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(gpsOptionsIntent);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Does nothing when the dialog is not showing, so callers can use it before any prompt has
     * been shown.
     */
    public void dismissSharedDialog() {
        if (sharedDialog != null && sharedDialog.isShowing()) {
            sharedDialog.dismiss();
        }
    }

    /**
     * Meant to run once the session becomes active. Each show call re-checks sessionActive; if it
     * is still false, the entry removed here is re-added as a new object. Any exception ends the
     * replay quietly, which leaves the remaining entries queued.
     */
    public void showPendingDialogs() {
        try {
            if (pendingDialogs != null) {
                // Walks a copy, since removePendingDialog removes from pendingDialogs; entries
                // already removed with an earlier one of their kind are skipped.
                for (PendingDialog pendingDialog : new ArrayList<>(pendingDialogs)) {
                    // Example: the copy holds receive(A), receive(B) and block(C). If receive(A)
                    // comes first, both receive entries are removed and A is shown; receive(B) is
                    // skipped; then block(C) dismisses A and stays visible. HashSet order is
                    // unspecified, so which shared prompt ends on screen is also unspecified.
                    if (!pendingDialogs.contains(pendingDialog)) continue;
                    // A kind matching no case stays in the set untouched. The shown code only ever
                    // adds these three kinds.
                    switch (pendingDialog.kind) {
                        case "recieve_dialog":
                            removePendingDialog("recieve_dialog");
                            showReceiveDialog(pendingDialog.message);
                            break;
                        case "block_dialog":
                            removePendingDialog("block_dialog");
                            showBlockDialog(pendingDialog.message);
                            break;
                        case "server_error_dialog":
                            removePendingDialog("server_error_dialog");
                            showServerErrorDialog();
                            break;
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Drops every queued entry. The field then points to a new empty set, so later additions go
     * there.
     */
    public void clearPendingDialogs() {
        try {
            if (pendingDialogs != null) {
                pendingDialogs.clear();
                pendingDialogs= new HashSet<>();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Removes every entry whose kind matches, ignoring case; the iterator's remove avoids a
     * ConcurrentModificationException during the walk. A kind with no entries leaves the set
     * unchanged.
     */
    public void removePendingDialog(String kind) {
        try {
            if (pendingDialogs != null) {
                Iterator<PendingDialog> iterator = pendingDialogs.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().kind.equalsIgnoreCase(kind)) {
                        iterator.remove();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Fresh cancelable dialog for entering a code. Close or back dismisses it without calling the
     * activity.
     */
    public void showFestivalDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        dialog.setContentView(R.layout.festival_dialog);
        // Clears the window background as well as the decor view's, so only the layout's own shape
        // shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        final CustomeEditText codeInput = dialog.findViewById(R.id.festival_code_input);
        FrameLayout closeButton = dialog.findViewById(R.id.festival_close_btn);
        FrameLayout okButton = dialog.findViewById(R.id.festival_ok_btn);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input shows a message and keeps the dialog open for
                // another try.
                if (codeInput.getText().toString().trim().equals("")) {
                    teltenoApplication.getInstance().showMessage("لطفا کد را وارد کنید", activity);
                } else {
                    dialog.dismiss();
                    // The text is passed untrimmed: input "  12 " reaches checkCustomerCode with
                    // its spaces, even though only the trimmed form was checked for emptiness.
                    activity.checkCustomerCode(codeInput.getText().toString());
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Fresh cancelable dialog with a single OK button that only closes it. The given message is
     * shown under a fixed title.
     */
    public void showCelebrationDialog(String message) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        dialog.setContentView(R.layout.question_travel_dialog);
        dialog.setCancelable(true);
        BoldTextView messageText = dialog.findViewById(R.id.qtd_message_txt);
        BoldTextView titleText = dialog.findViewById(R.id.qtd_title);
        BoldTextView okText = dialog.findViewById(R.id.qtd_ok_txt);
        FrameLayout okButton = dialog.findViewById(R.id.qtd_ok);
        FrameLayout cancelButton = dialog.findViewById(R.id.qtd_cancel);
        // OK is made visible and cancel hidden explicitly, so the result does not rely on the
        // layout's default visibility.
        okButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        titleText.setText("جشنواره");
        messageText.setText(message);
        okText.setText("باشه");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
