/*
 * Starts the app on either the main screen or the login screen, based on stored preferences. When
 * the old-data flag is already set, a stored id sends the user to MainActivity and closes this
 * activity; otherwise LoginFragment is shown. When the flag is unset and a token remains, a dialog
 * with a single OK button clears the preferences, sets the flag and then shows login. With no
 * token, the flag is set and login is shown at once. Fragments go into il_fragment_container
 * through showFragment, and back presses go to the shown fragment while the back stack has
 * entries.
 */
package ir.telteno.passenger.intro;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.telteno.passenger.MainPage.MainActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.register.LoginFragment.LoginFragment;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BaseFragment;

public class Intro extends FragmentActivity {
    private Intent launchIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_layout);
        launchIntent = getIntent();

        final AppPreferences prefs = new AppPreferences(getApplicationContext());
        // isOldRemoved picks the branch on every launch; once it is true, the token check and
        // dialog below are never reached again.
        if (prefs.isOldRemoved()) {
            if (new AppPreferences(getApplicationContext()).getId() != null) {
                startActivity(new Intent(Intro.this, MainActivity.class));
                // finish() removes Intro, so pressing back from MainActivity does not return to
                // this screen.
                finish();
            } else {
                showFragment(new LoginFragment(), "login_fragment");
            }
        } else {

            // a token is still stored: ask the user to log in again
            if (new AppPreferences(getApplicationContext()).getToken() != null) {

                final Dialog dialog = new Dialog(Intro.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                dialog.setContentView(R.layout.question_travel_dialog);
                // The dialog cannot be cancelled and its cancel button is hidden below, so OK is
                // the only way out and the clear-and-login step cannot be skipped.
                dialog.setCancelable(false);

                TextView message = dialog.findViewById(R.id.qtd_message_txt);
                FrameLayout ok = dialog.findViewById(R.id.qtd_ok);
                FrameLayout cancel = dialog.findViewById(R.id.qtd_cancel);
                cancel.setVisibility(View.GONE);

                message.setText("برای استفاده لطفا دوباره به حساب خود وارد شوید");

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // clear runs before isOldRemoved is set to true.
                        prefs.clear();
                        dialog.dismiss();
                        prefs.setOldRemoved(true);
                        showFragment(new LoginFragment(), "login_fragment");
                    }
                });

                dialog.show();
            } else {
                // With no token there is nothing to clear; setting the flag makes later launches
                // take the first branch.
                prefs.setOldRemoved(true);
                showFragment(new LoginFragment(), "login_fragment");
            }
        }
    }

    public void popBackStackSafely() {
        try {
            // popBackStack is queued rather than run at once; any exception it throws, such as the
            // one raised after the activity state has been saved, is ignored.
            getSupportFragmentManager().popBackStack();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBackPressed() {
        // While the back stack has entries, back is passed to the current fragment's onClose.
        // The fragment in il_fragment_container must be a BaseFragment, or the cast throws
        // ClassCastException.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                ((BaseFragment) fm.findFragmentById(R.id.il_fragment_container))
                        .onClose();
            }
        } else {
            // Login is added without addToBackStack, so while it is shown the count is zero and
            // back finishes the activity.
            finish();
        }
    }


    /**
     * The key is compared ignoring case. The "login_fragment" path differs from the other path
     * only by skipping addToBackStack(key). When a fragment with this tag already exists, the
     * passed fragment is not used.
     */
    public void showFragment(Fragment fragment, String key) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (key.equalsIgnoreCase("login_fragment")) {
            transaction.setCustomAnimations(
                    R.anim.enter_from_left, R.anim.exit_to_right,
                    R.anim.enter_from_right, R.anim.exit_to_left);
            // replace tags the fragment with key, so a later call with the same key finds this
            // fragment and only shows it.
            if (getSupportFragmentManager().findFragmentByTag(key) == null) {
                transaction.replace(R.id.il_fragment_container, fragment, key);
                transaction.commit();
            } else {
                transaction.show(getSupportFragmentManager().findFragmentByTag(key)).commit();
            }
        } else {
            transaction.setCustomAnimations(
                    R.anim.enter_from_left, R.anim.exit_to_right,
                    R.anim.enter_from_right, R.anim.exit_to_left);
            if (getSupportFragmentManager().findFragmentByTag(key) == null) {
                transaction.replace(R.id.il_fragment_container, fragment, key);
                // The back stack entry is named by the key; popping it reverses this replace and
                // brings back the previous fragment.
                transaction.addToBackStack(key);
                transaction.commit();
            } else {
                transaction.show(getSupportFragmentManager().findFragmentByTag(key)).commit();
            }
        }
    }
}
