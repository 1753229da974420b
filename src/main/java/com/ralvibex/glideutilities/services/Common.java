package com.ralvibex.glideutilities.services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Common {
    Debugger debugger = new Debugger(true);
    private Context context;

    public Common(Context context) {
        this.context = context;
    }

    /*** START OF GENERAL METHODS ***/

    public static boolean isNullOrEmpty (String value) {
        // A null string counts as empty, and so does "". Whitespace-only text does not.
        boolean result = false;
        if (value == null) {
            result = true;
        } else if(value.equals("")) {
            result = true;
        }
        return result;
    }

    public static boolean isListNullOrEmpty (ArrayList<?> list) {
        boolean result = false;
        if (list == null) {
            result = true;
        } else if(list.size() == 0) {
            result = true;
        }
        return result;
    }

    public static boolean isListNull (ArrayList<?> list) {
        boolean result = false;
        if (list == null) {
            result = true;
        }
        return result;
    }

    public static boolean isNull (String value) {
        boolean result = false;

        if(value == null) {
            result = true;
        }
        return result;
    }

    public static boolean isNullOrEmpty (ArrayList<String> list) {
        // Stays true unless at least one element is non-null and non-empty, so [null, ""] still
        // counts as empty.
        boolean result = true;

        if(list != null) {
            if(list.size() > 0) {
                for(String value : list) {
                    if(value != null && value.length() > 0) {
                        result = false;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Get md5 hash of a string
     * @param s
     * @return
     */
    public static String md5(String s) {
        // A null argument throws before the try. An empty string is only returned when MD5 is
        // unavailable.
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Masking with 0xFF stops sign extension, so the byte -1 is appended as "ff" and not
            // "ffffffff". Each byte takes two digits, so 0x0a is appended as "0a".
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Get Integer value of a String
     * @param stringValue
     * @return
     */
    public static int getStringAsInteger(String stringValue) {
        // Unparsable or null input gives -1, which cannot be told apart from a parsed "-1".
        int value = -1;

        try {
            value = Integer.parseInt(stringValue);
        } catch (NumberFormatException e) {}

        return value;
    }

    /**
     * Get Double value of a String
     * @param stringValue
     * @return
     */
    public static double getStringAsDouble(String stringValue) {
        // Unparsable text gives -1, so callers cannot tell it apart from a real -1.
        double value = -1;

        try {
            value = Double.parseDouble(stringValue);
        } catch (NumberFormatException e) {}

        return value;
    }

    /**
     * Get float value of a String
     * @param stringValue
     * @return
     */
    public static float getStringAsFloat(String stringValue) {
        // Unparsable text gives -1, so callers cannot tell it apart from a real -1.
        float value = -1;

        try {
            value = Float.parseFloat(stringValue);
        } catch (NumberFormatException e) {}

        return value;
    }

    /**
     * Convert date string to Calendar Object
     * @param sDate
     * @return
     */
    public static Calendar getDateStringAsCalendarObj(String sDate) {
        // Expects yyyy-MM-dd. This is a different layout from the MM/dd/yyyy produced by
        // createStringFromDateElements.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(sDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // If parsing fails, the Calendar keeps the current date and time instead of signalling an
        // error.
        Calendar calFromDate = Calendar.getInstance();
        if (date != null)
            calFromDate.setTime(date);

        return calFromDate;
    }

    /**
     * Pad 0 if require.
     * For example date have value 1 then convert it to 01
     * @param c
     * @return
     */
    public static String pad(int c) {
        // Single digits get a leading zero, e.g. 7 gives "07" and 12 stays "12".
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Create a string from the elements of date
     * @param year
     * @param monthOfYear
     * @param dayOfMonth
     * @return
     */
    public static String createStringFromDateElements(int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, as in Calendar, hence the +1. Month 0 and day 5 give "01/05/"
        // followed by the year.
        String sToDate = pad(monthOfYear + 1) + "/" + pad(dayOfMonth) + "/" + Integer.toString(year);
        return sToDate;
    }

    /**
     * Method will replace text you want to remove
     * @param text
     * @param regularExpression
     * @param replacementText
     * @return
     */
    public static String replaceString(String text, String regularExpression, String replacementText) {

        // regularExpression is a regex and replacementText treats $ and \ specially. Null or empty
        // text is returned unchanged.
        if (!isNullOrEmpty(text)) {
            text = text.replaceAll(regularExpression, replacementText);
        }

        return text;
    }

    /**
     * Return base url of full url
     * @param url
     * @return
     */
    public static String getBaseUrl(String url) {
        URL aURL = null;
        String baseUrl = "";
        try {
            aURL = new URL(url);
            baseUrl = aURL.getProtocol() + "://" + aURL.getHost();
            Debugger.print("baseUrl > " + baseUrl);
            Debugger.print("url.getPath() > " + aURL.getPath());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return baseUrl;
    }
    /*** END OF GENERAL METHODS ***/

    /*** START OF ANDROID SPECIFIC METHODS ***/

    /**
     * Check whether camera is available in the mobile device.
     * @return true if camera available otherwise return false
     */
    public boolean checkCameraHardware() {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Hide software keyboards
     * @param view
     */
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Show software keyboard
     */
    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Retrieve string value from intent
     * @param key
     * @return
     */
    public String getIntentData(Intent intent, String key) {
        String data = null;
        if (intent != null) {
            data = intent.getStringExtra(key);
        }
        return data;
    }

    /**
     * Retrieve integer value from intent
     * @param key
     * @return
     */
    public int getIntentDataAsInteger(Intent intent, String key) {
        // Returns 0 both for a null intent and for a missing key, so 0 cannot mean "absent".
        int data = 0;
        if (intent != null) {
            data = intent.getIntExtra(key, 0);
        }

        return data;
    }

    /**
     * Retrieve string value from bundle
     * @param key
     * @return
     */
    public String getBundleData(Bundle bundle, String key) {
        // Null if the bundle is null or the key is missing.
        String data = null;
        if (bundle != null) {
            data = bundle.getString(key);
        }

        return data;
    }

    /**
     * Convert miles to meters
     * @param radius
     * @return
     */
    public static double convertToMeteres(int radius) {
        // radius is in whole miles. For example, 5 miles gives 8046.7 meters.
        double meteresPerMile = 1609.34;
        double meterRadius = radius * meteresPerMile;
        return meterRadius;
    }

    /**
     * Convert object to byte array
     * @param obj
     * @return
     */
    public static byte[] serializeObject(Object obj) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        byte[] yourBytes = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            // Closing flushes the stream's internal buffer. Reading the bytes before close can
            // return an incomplete stream.
            out.close();

            // Get the bytes of the serialized object
            yourBytes = bos.toByteArray();
        } catch (IOException e) {
            // Any IOException, including a non-Serializable object, makes this return null.
            Debugger.print("IOException serialize>> " + e.getMessage());
        }

        return yourBytes;
    }

    /**
     * Convert byte array to object
     * @param b
     * @return
     */
    public static Object deserializeObject(byte[] b) {
        // Returns null if the class is not found or the bytes are not a valid stream.
        Object object = null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
            object = in.readObject();
            in.close();
        } catch (ClassNotFoundException cnfe) {
            Debugger.print("ClassNotFoundException deserializeObject>> " + cnfe.getMessage());
        } catch (IOException ioe) {
            Debugger.print("IOException deserializeObject>> " + ioe.getMessage());
        }

        return object;
    }

    /**
     * Method return true is sdk is post gingerbread
     * @return
     */
    public boolean isRuntimePostGingerbread() {
        // True for API level 11 (Honeycomb) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return true;
        }

        return false;
    }
    /*** END OF ANDROID SPECIFIC METHODS ***/
}
