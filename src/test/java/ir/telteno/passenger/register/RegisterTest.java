/*
 * Drives the register screen, which is reached by logging in with a number the backend does not
 * know. A full form with name, invite code and a birth date set in the date picker dialog should
 * reach the verification screen, with an SMS code issued by the backend. A missing name, a short
 * number and an already registered number each give their own toast and stay on the form.
 */
package ir.telteno.passenger.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.NumberPicker;

import ir.telteno.passenger.R;
import ir.telteno.passenger.intro.Intro;
import org.junit.Test;

public class RegisterTest extends SignInTestBase {

    /** Launches Intro and logs in with an unknown number, which opens the register screen. */
    private static Intro openRegister(String phone) {
        Intro intro = launch();
        logIn(intro, phone);
        waitFor(() -> shown(intro, "register_fragment") != null);
        return intro;
    }

    @Test
    public void registerWithBirthDateOpensVerification() {
        Intro intro = openRegister("09120000301");
        type(intro, R.id.rl_edt_name_input, "Sara");
        type(intro, R.id.rl_edt_invite_input, "TL1000");
        click(intro, R.id.rl_date_picker);
        waitFor(() -> shown(intro, "Datepickerdialog") != null);
        // The month picker is set to 5 but the field reads 1370/6/20, so the shown month is the
        // picker value plus one.
        DialogFragment picker = (DialogFragment) shown(intro, "Datepickerdialog");
        ((NumberPicker) picker.getView().findViewById(R.id.widgets_date_year)).setValue(1370);
        ((NumberPicker) picker.getView().findViewById(R.id.widgets_date_month)).setValue(5);
        ((NumberPicker) picker.getView().findViewById(R.id.widgets_date_day)).setValue(20);
        picker.getView().findViewById(R.id.widgets_date_ok).performClick();
        // Waiting for the tag to disappear, not just the view, makes sure the dialog was dismissed
        // before the field is read.
        waitFor(() -> intro.getSupportFragmentManager().findFragmentByTag("Datepickerdialog") == null);
        assertEquals("1370/6/20", ((EditText) intro.findViewById(R.id.rl_date_picker)).getText().toString());

        click(intro, R.id.rl_btn_register);
        waitFor(() -> shown(intro, "verification_code_fragment") != null);
        // A non-null SMS code for the number shows that the backend received the registration.
        assertNotNull(backend.smsCode("09120000301"));
        assertTrue(texts(shown(intro, "verification_code_fragment").getView()).contains("کد فعالسازی به شماره 09120000301"));
    }

    @Test
    public void missingNameBadNumberOrTakenNumberIsRefused() throws Exception {
        // 09120000303 is registered first so the last submit hits a taken number. The three
        // refusals are then checked in order on one screen: empty name, seven-digit number, taken
        // number.
        registerOnBackend("09120000303", "Reza");
        Intro intro = openRegister("09120000302");
        click(intro, R.id.rl_btn_register);
        waitFor(() -> "لطفا نام را وارد کنید".equals(toast()));
        type(intro, R.id.rl_edt_name_input, "Sara");
        type(intro, R.id.rl_edt_phone_number_input, "0912000");
        click(intro, R.id.rl_btn_register);
        waitFor(() -> intro.getString(R.string.err_wrong_number).equals(toast()));
        type(intro, R.id.rl_edt_phone_number_input, "09120000303");
        click(intro, R.id.rl_btn_register);
        waitFor(() -> "خطا در ثبت نام".equals(toast()));
        assertNull(shown(intro, "verification_code_fragment"));
    }
}
