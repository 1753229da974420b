package com.ralvibex.glideutilities.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Input validators and device checks shared by the screens.
 * validateUkPhoneNumber and validatePostcode return true when the input is NOT valid,
 * as all their callers read them.
 */
public class SystemApplicationServices {

    // Mobile 07xxx xxxxxx and landlines 01/02/03, with 0, +44 or 0044 in front.
    private static final Pattern UK_PHONE = Pattern.compile("^(?:0|\\+44|0044)(?:7\\d{9}|[123]\\d{8,9})$");
    private static final Pattern UK_POSTCODE = Pattern.compile("^[A-Z]{1,2}[0-9][A-Z0-9]? ?[0-9][A-Z]{2}$", Pattern.CASE_INSENSITIVE);
    private static final Pattern USER_NAME = Pattern.compile("^\\p{L}[\\p{L} '\\-]*$");

    public static boolean validEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean validateUserNames(String name) {
        return name != null && USER_NAME.matcher(name.trim()).matches();
    }

    public static boolean validateUkPhoneNumber(String number) {
        return number == null || !UK_PHONE.matcher(number.replaceAll("[\\s\\-()]", "")).matches();
    }

    public static boolean validatePostcode(String postcode) {
        return postcode == null || !UK_POSTCODE.matcher(postcode.trim()).matches();
    }

    public static boolean checkInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
