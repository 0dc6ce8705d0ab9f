/*
 * Every check first clears the field's error and only sets a new one when it fails and returns
 * false, so the message shown matches the latest check. The email and phone checks go through
 * isValid. isValid trims the text and demands it only when required is true. It then tests
 * non-empty text against a regex, so an empty optional field passes.
 */
package com.jalvotra.hotel.util;

import android.widget.EditText;

import java.util.regex.Pattern;

/* The form checks: each marks the field with an error message when it fails. */
public class Validation {
    private static final String EMAIL_REGEX = "^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * An optional leading '+' then 8 to 15 digits: "12345678" passes, while "0812-345" fails on
     * the dash.
     */
    private static final String PHONE_REGEX = "^\\+?[0-9]{8,15}$";
    private static final String REQUIRED_MSG = "required";

    public static boolean isEmailAddress(EditText editText, boolean required) {
        return isValid(editText, EMAIL_REGEX, "invalid email", required);
    }

    public static boolean isPhoneNumber(EditText editText, boolean required) {
        return isValid(editText, PHONE_REGEX, "invalid phone number", required);
    }

    public static boolean hasText(EditText editText) {
        editText.setError(null);
        // Text made only of whitespace counts as empty.
        if (editText.getText().toString().trim().length() == 0) {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }

    public static boolean minLength(EditText editText, int length) {
        editText.setError(null);
        // Length is measured without trimming, so spaces count: with length 6, "abc   " passes.
        if (editText.getText().toString().length() < length) {
            editText.setError("at least " + length + " characters");
            return false;
        }
        return true;
    }

    private static boolean isValid(EditText editText, String regex, String errMsg, boolean required) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        // hasText clears the error again and sets "required" itself when the field is empty.
        if (required && !hasText(editText)) return false;
        // Matching uses the trimmed text, so spaces around a valid value don't fail it.
        if (text.length() > 0 && !Pattern.matches(regex, text)) {
            editText.setError(errMsg);
            return false;
        }
        return true;
    }
}
