package com.ralvibex.glideutilities.services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each call opens the named file in MODE_PRIVATE. Saves use commit(), which writes synchronously
 * and returns whether it succeeded.
 */
public class SharedPreferenceHelper {
	// Fields
    Context context;

    // Constructor
    public SharedPreferenceHelper(Context context) {
        this.context = context;
    }

	/**
	 * Get preference as string
	 * @param key
	 * @return
	 */
	public String getPreference(String fileName, String key, String defValue) {
		SharedPreferences pref = getSharedPrefInstance(fileName);
		// Reading a key stored with a different type throws ClassCastException from
		// SharedPreferences.
		String value = pref.getString(key, defValue);
		return value;
	}

	/**
	 * Get preference as boolean
	 * @param key
	 * @return
	 */
	public boolean getPreference(String fileName, String key, boolean defValue) {
		SharedPreferences pref = getSharedPrefInstance(fileName);
		Boolean value = pref.getBoolean(key, defValue);
		return value;
	}

	/**
	 * Get preference as integer
	 * @param key
	 * @return
	 */
	public int getPreference(String fileName, String key, int defValue) {
		SharedPreferences pref = getSharedPrefInstance(fileName);
		int value = pref.getInt(key, defValue);
		return value;
	}

    /**
     * Save string key value pair
     * @param key
     * @param value
     * @return
     */
    public boolean saveToPreferences(String fileName, String key, String value) {
	    boolean isSuccess = false;
        // Refuses an empty key or a null value and returns false without writing anything.
        if (!Common.isNullOrEmpty(key) && !Common.isNull(value)) {
        	SharedPreferences pref = getSharedPrefInstance(fileName);
    		SharedPreferences.Editor editor = pref.edit();
    		editor.putString(key, value);
    		isSuccess = editor.commit();
        }
        return isSuccess;
    }

    /**
     * Save boolean key value pair
     * @param key
     * @param value
     * @return
     */
    public boolean saveToPreferences(String fileName, String key, boolean value) {
    	SharedPreferences pref = getSharedPrefInstance(fileName);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		return editor.commit();
    }

    /**
     * Save integer key value pair
     * @param key
     * @param value
     * @return
     */
    public boolean saveToPreferences(String fileName, String key, int value) {
    	 boolean isSuccess = false;
         if (!Common.isNullOrEmpty(key)) {
         	SharedPreferences pref = getSharedPrefInstance(fileName);
     		SharedPreferences.Editor editor = pref.edit();
     		editor.putInt(key, value);
     		isSuccess = editor.commit();
         }
         return isSuccess;
    }

    /**
     * Save float key value pair
     * @param key
     * @param value
     * @return
     */
    public boolean saveToPreferences(String fileName, String key, float value) {
	    boolean isSuccess = false;
        if (!Common.isNullOrEmpty(key)) {
        	SharedPreferences pref = getSharedPrefInstance(fileName);
    		SharedPreferences.Editor editor = pref.edit();
    		editor.putFloat(key, value);
    		isSuccess = editor.commit();
        }
        return isSuccess;
    }

    /**
     * Save double key value pair
     * @param key
     * @param value
     * @return
     */
    public boolean saveToPreferences(String fileName, String key, double value) {
	    boolean isSuccess = false;
        if (!Common.isNullOrEmpty(key)) {
        	SharedPreferences pref = getSharedPrefInstance(fileName);
    		SharedPreferences.Editor editor = pref.edit();
    	    // Editors used putLong() method to store double in "bits" format. 
    		editor.putLong(key, Double.doubleToRawLongBits(value));
    		isSuccess = editor.commit();
        }
        return isSuccess;
    }

    /**
     * Get double key value pair
     * @param key
     * @param value
     * @return
     */
    public double getPreference(String fileName, String key, double defValue) {
    	SharedPreferences pref = getSharedPrefInstance(fileName);
    	// The default is converted to bits too, so a missing key returns defValue exactly.
    	double value = Double.longBitsToDouble(pref.getLong(key, Double.doubleToLongBits(defValue)));  
		return value;
    }

    /**
     * Remove key value pair from SharedPreference
     * @param key
     * @return
     */
    public boolean removePreference(String fileName, String key) {
    	SharedPreferences pref = getSharedPrefInstance(fileName);
    	SharedPreferences.Editor prefEdit = pref.edit();
    	prefEdit.remove(key);
    	return prefEdit.commit();
    }

    /* Private methods start */
    /**
     * Retrive the instance of shared preference
     * @return
     */
    private SharedPreferences getSharedPrefInstance(String fileName) {
        // Android returns the same instance for a given name within the process, so repeated
        // lookups share state.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
    /* Private methods end */
}
