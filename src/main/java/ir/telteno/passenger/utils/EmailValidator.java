/*
 * Checks one email string against Android's built-in address pattern.
 */
package ir.telteno.passenger.utils;

import android.util.Patterns;

public class EmailValidator {

    private String email;

    public EmailValidator(String email) {
        this.email = email;
    }

    public boolean isValid() {

        // A null address is rejected here rather than passed to the matcher.
        if (email == null) {
            return false;
        }

        // matches() requires the whole string to fit the pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();

    }
}
