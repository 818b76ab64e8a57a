/*
 * Exercises the verification-code screen that follows logging in a registered number. Typing the
 * backend's SMS code should finish Intro, start MainActivity and store the name, id, token, invite
 * code and support phone. Wrong codes, the resend button's countdown and the change-number button
 * are checked on a single screen, with the stored values read through SignInTestBase.prefs().
 */
package ir.telteno.passenger.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import ir.telteno.passenger.MainPage.MainActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.intro.Intro;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class VerificationTest extends SignInTestBase {

    /** Logs a registered number in and waits for the verification screen. */
    private static Intro openVerification(String phone) throws Exception {
        registerOnBackend(phone, "Ali");
        Intro intro = launch();
        logIn(intro, phone);
        waitFor(() -> shown(intro, "verification_code_fragment") != null);
        return intro;
    }

    @Test
    public void rightCodeStoresProfileAndOpensMain() throws Exception {
        Intro intro = openVerification("09120000401");
        // No button is tapped, so typing the full code alone is expected to submit it. That is why
        // the test waits for Intro to finish.
        type(intro, R.id.verification_code_input, backend.smsCode("09120000401"));
        waitFor(intro::isFinishing);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, prefs().getRegisterState());
        assertEquals("Ali", prefs().getName());
        assertTrue(prefs().getId().startsWith("c"));
        assertTrue(prefs().getToken().length() > 0);
        assertTrue(prefs().getInviteCode().startsWith("TL"));
        // The support phone is read straight from the appData preferences file under its key.
        SharedPreferences raw = intro.getSharedPreferences("appData", Context.MODE_PRIVATE);
        assertEquals("02100000000", raw.getString("support_phone_number", null));
    }

    @Test
    public void wrongCodeResendAfterCountdownAndChangeNumber() throws Exception {
        Intro intro = openVerification("09120000402");
        TextView error = intro.findViewById(R.id.verification_code_page_error);
        // A two-digit code submitted with the send button gives the wrong-code resource text. A
        // full-length wrong code typed afterwards gives a different literal message, so both paths
        // are covered.
        type(intro, R.id.verification_code_input, "12");
        click(intro, R.id.verification_code_sendcode_btn);
        waitFor(() -> intro.getString(R.string.err_wrong_code).equals(error.getText().toString()));
        // Chooses 1111 or 0000, whichever differs from the real SMS code, so the typed code is
        // surely wrong.
        type(intro, R.id.verification_code_input, "0000".equals(backend.smsCode("09120000402")) ? "1111" : "0000");
        waitFor(() -> "کد فعالسازی اشتباه است".equals(error.getText().toString()));
        // After the failed check, no dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        View resend = intro.findViewById(R.id.verification_code_resend_code_btn);
        assertEquals(View.INVISIBLE, resend.getVisibility());
        // Advancing the main looper clock by 121 simulated seconds lets the countdown end. The
        // resend button is invisible before that and visible after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertTrue(texts(resend).contains("ارسال مجدد کد"));
        resend.performClick();
        // Tapping resend hides the button again, which starts a new wait.
        waitFor(() -> resend.getVisibility() == View.INVISIBLE);

        click(intro, R.id.verification_code_change_number_btn);
        waitFor(() -> shown(intro, "verification_code_fragment") == null && shown(intro, "login_fragment") != null);
        // Changing the number returns to login and clears the stored id.
        assertNull(prefs().getId());
    }
}
