package com.ralvibex.glideutilities.services;

import android.content.Context;

import com.ralvibex.glideutilities.jackson.multisite.dashboard.MultisiteDashboardDetails;
import com.ralvibex.glideutilities.jackson.tenant.AccountLoginAssociated;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.HouseDetails;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.TenantDashboardDetails;

import java.io.IOException;
import java.util.Iterator;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SharedPreferencesService class provide the basic operations including
 * saving and reading, which correspond to the sharedPreferences.
 *
 */
public class SharedPreferencesService {

    public static SharedPreferencesService sharedPreferencesService = null;
    Context context;
    SharedPreferenceHelper helper;
    ObjectMapper mapper;

    //SHARED PREFERENCES FILE NAME
    public static final String FILE_APPLICATION_STATE = "FILE_APPLICATION_STATE";
    //KEYS
    public static final String KEY_APPLICATION_LOGIN_STATE = "IS_LOGGED";
    public static final String KEY_APPLICATION_COOKIE = "COOKIE";
    public static final String KEY_TENANT_DASHBOARD_DETAILS = "TENANT_DASHBOARD_DETAILS";
    public static final String KEY_TENANT_HOUSE_DETAILS = "TENANT_HOUSE_DETAILS";
    public static final String KEY_TENANT_MULTISITE_DASHBOARD_DETAILS = "TENANT_MULTISITE_DASHBOARD_DETAILS";
    public static final String KEY_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final String KEY_LOGGING_ASSOCISTED_JSON = "KEY_LOGGING_ASSOCISTED_JSON";
    public static final String KEY_ACCOUNT_SELECTED_SPINNER_POSITION = "ACCOUNT_SPINNER_POSITION";
    public static final String KEY_USER_NAME = "USER_NAME";
    public static final String KEY_USER_CONTACT_NUMBER = "USER_CONTACT_NUMBER";
    public static final String KEY_USERNAME_LAST_LOG = "KEY_USERNAME_LAST_LOG";
    public static final String KEY_IS_HOMELOADFROM_LOGGING = "HOME_LOAD_FROM_LOGGING";

    public static final String KEY_LOGIN_PASSWORD = "LOGIN_PASSWORD";
    public static final String KEY_DEFAULT_CARD_ID = "KEY_DEFAULT_CARD_ID";
    public static final String KEY_ACCOUNT_COUNT = "KEY_ACC_COUNT";
    public static final String KEY_BILLING_PERMISSION = "KEY_BILLING_PERMISSION";
    public static final String KEY_LAST_LOGGING_TIME = "KEY_LAST_LOGGING_TIME";
    public static final String KEY_IS_FB = "KEY_IS_FB";

    /**
     * private Constructor
     * @param context
     */
    private SharedPreferencesService(Context context){
        this.context = context;
        helper = new SharedPreferenceHelper(context);
        mapper = new ObjectMapper();
    }

    /**
     * This will return current instance of the object or create new object if null
     * @param context
     * @return
     */
    public static SharedPreferencesService getInstance(Context context){
        if(sharedPreferencesService == null){
            sharedPreferencesService = new SharedPreferencesService(context);
        }

        return sharedPreferencesService;
    }

    /**
     * will return true if successfully saved
     * @param loginState
     * @return
     */
    public boolean saveApplicationLoginState(boolean loginState){
        return helper.saveToPreferences(FILE_APPLICATION_STATE, KEY_APPLICATION_LOGIN_STATE, loginState);
    }

    /**
     * will return the cookie object from saved string in the SharedPreferences
     * @param defaultVal
     * @return
     */
    public Cookie getApplicationServiceCookie(Cookie defaultVal){
        Cookie cookie = new Cookie();
        String s_cookieStr = helper.getPreference(FILE_APPLICATION_STATE, KEY_APPLICATION_COOKIE, "");
        if(!s_cookieStr.equals("")){
            cookie.setCookie(s_cookieStr);
            return cookie;
        }

        return defaultVal;
    }

    /**
     * this will return boolean true if save is successful and you expect cookie as string only.
     * @param cookie
     * @return
     */
    public boolean saveApplicationServiceCookie(String cookie){
        return helper.saveToPreferences(FILE_APPLICATION_STATE, KEY_APPLICATION_COOKIE, cookie);
    }

    /**
     * This will return the current state of the application
     * @param defaultVal
     * @return
     */
    public boolean isApplicationLoggedIn(boolean defaultVal){
        return helper.getPreference(FILE_APPLICATION_STATE, KEY_APPLICATION_LOGIN_STATE, defaultVal);
    }

    /**
     * will return true if successfully saved
     * @param dashbordDetails
     * @return
     */
    public boolean saveDashboardDetails(String dashbordDetails){
        return helper.saveToPreferences(FILE_APPLICATION_STATE, KEY_TENANT_DASHBOARD_DETAILS, dashbordDetails);
    }

    /**
     * will return the TenantDashboardDetails parsed from the saved string, or from the default string if none is saved
     * @param defaultVal
     * @return
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     * @throws JSONException
     */
    public TenantDashboardDetails getDashboardDetails(String defaultVal)
            throws JsonParseException, JsonMappingException, IOException, JSONException{
        String s_jsonString = helper.getPreference(FILE_APPLICATION_STATE, KEY_TENANT_DASHBOARD_DETAILS, defaultVal);

        // turns a "tenants" object into an array of its values

        JSONObject jsonObject = new JSONObject(s_jsonString);
        Object tenants = jsonObject.get("tenants");
        if(tenants instanceof JSONObject){
            jsonObject.remove("tenants");

            JSONObject tempObject = (JSONObject)tenants;
            if(tempObject.has("outstandingSignups")){
                tempObject.remove("outstandingSignups");
            }

            Iterator<String> keys = tempObject.keys();

            JSONArray tmpArray = new JSONArray();

            while (keys.hasNext()){
                 String key = keys.next();
                JSONObject t_jsonObj = tempObject.getJSONObject(key);
                tmpArray.put(t_jsonObj);
            }

            jsonObject.accumulate("tenants", tmpArray);
        }

        s_jsonString = jsonObject.toString();

        TenantDashboardDetails tenantDashboardDetails = mapper.readValue(s_jsonString, TenantDashboardDetails.class);

        tenantDashboardDetails.setResponseText(s_jsonString);

        return tenantDashboardDetails;
    }

    /**
     * will return true if successfully saved
     * @param dashbordDetails
     * @return
     */
    public boolean saveMultisiteDashboardDetails(String dashbordDetails){
        return helper.saveToPreferences(FILE_APPLICATION_STATE, KEY_TENANT_MULTISITE_DASHBOARD_DETAILS, dashbordDetails);
    }

    /**
     * will return the MultisiteDashboardDetails parsed from the saved string, or from the default string if none is saved
     * @param defaultVal
     * @return
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    public MultisiteDashboardDetails getMultisiteDashboardDetails(String defaultVal)
            throws JsonParseException, JsonMappingException, IOException{
        String s_jsonString = helper.getPreference(FILE_APPLICATION_STATE, KEY_TENANT_MULTISITE_DASHBOARD_DETAILS, defaultVal);

               MultisiteDashboardDetails  multisiteDashboardDetails = mapper.readValue(s_jsonString, MultisiteDashboardDetails.class);
               multisiteDashboardDetails.setResponseText(s_jsonString);

        return multisiteDashboardDetails;
    }

    public boolean saveHouseDetailse(String houseDetailsJson){
        return helper.saveToPreferences(FILE_APPLICATION_STATE, KEY_TENANT_HOUSE_DETAILS, houseDetailsJson);
    }

    public HouseDetails getHousDetails(String defaultVal) throws JsonParseException, JsonMappingException, IOException{
        String s_response = helper.getPreference(FILE_APPLICATION_STATE, KEY_TENANT_HOUSE_DETAILS, defaultVal);

        HouseDetails houseDetails = mapper.readValue(s_response, HouseDetails.class);
        houseDetails.setResponseString(s_response);
        return houseDetails;
    }

    /**
     * will return true if successfully saved
     * @param accountLoginAssociated
     * @return
     */
    public boolean saveLoggingAssociated(String accountLoginAssociated){
        return helper.saveToPreferences(FILE_APPLICATION_STATE, KEY_LOGGING_ASSOCISTED_JSON, accountLoginAssociated);
    }

    /**
     * will return the AccountLoginAssociated parsed from the saved string, or from the default string if none is saved
     * @param defaultVal
     * @return
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    public AccountLoginAssociated getAccountLoginAssociated(String defaultVal)
            throws JsonParseException, JsonMappingException, IOException{
        String s_jsonString = helper.getPreference(FILE_APPLICATION_STATE, KEY_LOGGING_ASSOCISTED_JSON, defaultVal);
        AccountLoginAssociated accountLoginAssociated = mapper.readValue(s_jsonString, AccountLoginAssociated.class);
        return accountLoginAssociated;
    }

    /**
     * will return true if successfully saved
     * @param position
     * @return
     */
    public boolean saveAccountSelectedSpinnerPosition(int position){
        return helper.saveToPreferences(FILE_APPLICATION_STATE, KEY_ACCOUNT_SELECTED_SPINNER_POSITION, position);
    }

    /**
     * will return the integer value or default value
     * @param defaultVal
     * @return
     */
    public int getAccountSelectedSpinnerPosition(int defaultVal){
        return helper.getPreference(FILE_APPLICATION_STATE, KEY_ACCOUNT_SELECTED_SPINNER_POSITION, defaultVal);
    }

    /**
     * will return true if successfully saved
     * @param accType
     * @return
     */
    public boolean saveAccountType(String accType){
        return helper.saveToPreferences(FILE_APPLICATION_STATE, KEY_ACCOUNT_TYPE, accType);
    }

    /**
     * will return the string value or default value
     * @param defaultVal
     * @return
     */
    public String getAccountType(String defaultVal){
        return helper.getPreference(FILE_APPLICATION_STATE, KEY_ACCOUNT_TYPE, defaultVal);
    }

    /**
     * will return true if successfully saved
     * @param userName
     * @return
     */
    public boolean saveAccountUserName(String userName){
        return helper.saveToPreferences(FILE_APPLICATION_STATE, KEY_USER_NAME, userName);
    }

    /**
     * will return the string value or default value
     * @param defaultVal
     * @return
     */
    public String getUserName(String defaultVal){
        return helper.getPreference(FILE_APPLICATION_STATE, KEY_USER_NAME, defaultVal);
    }

    /**
     * will return true if successfully saved
     * @param contactNumber
     * @return
     */
    public boolean saveAccountUserContactNumber(String contactNumber){
        return helper.saveToPreferences(FILE_APPLICATION_STATE, KEY_USER_CONTACT_NUMBER, contactNumber);
    }

    /**
     * will return the string value or default value
     * @param defaultVal
     * @return
     */
    public String getAccountUserContactNumber(String defaultVal){
        return helper.getPreference(FILE_APPLICATION_STATE, KEY_USER_CONTACT_NUMBER, defaultVal);
    }

    /**
     * will return true if successfully saved
     * @param username
     * @return
     */
    public boolean saveLastLoginUserName(String username){
        return helper.saveToPreferences(FILE_APPLICATION_STATE, KEY_USERNAME_LAST_LOG, username);
    }

    /**
     * will return the string value or default value
     * @param defaultVal
     * @return
     */
    public String getLastLoginUserName(String defaultVal){
        return helper.getPreference(FILE_APPLICATION_STATE, KEY_USERNAME_LAST_LOG, defaultVal);
    }

    /**
     * will return true if successfully saved
     * @param homeLoadState
     * @return
     */
    public boolean saveIsHomeLoadingFromLogin(boolean homeLoadState){
        return helper.saveToPreferences(FILE_APPLICATION_STATE, KEY_IS_HOMELOADFROM_LOGGING, homeLoadState);
    }

    /**
     * will return the boolean value or default value
     * @param defaultVal
     * @return
     */
    public boolean isHomeLoadingFromLogin(boolean defaultVal){
        return helper.getPreference(FILE_APPLICATION_STATE, KEY_IS_HOMELOADFROM_LOGGING, defaultVal);
    }

    /**
     * keeps no password: nothing reads it back, so a stored one is removed instead of written in plain text
     * will return true if successfully removed
     * @param password
     * @return
     */
    public boolean savePassword(String password){
        return helper.removePreference(FILE_APPLICATION_STATE, KEY_LOGIN_PASSWORD);
    }

    /**
     * will return the string value or default value
     * @param defaultVal
     * @return
     */
    public String getSavedPassword(String defaultVal){
        return helper.getPreference(FILE_APPLICATION_STATE, KEY_LOGIN_PASSWORD, defaultVal);
    }

    /**
     * will return true if successfully saved
     * @param cardId
     * @return
     */
    public boolean saveDefaultCardID(String cardId){
        return helper.saveToPreferences(FILE_APPLICATION_STATE, KEY_DEFAULT_CARD_ID, cardId);
    }

    /**
     * will return the string value or default value
     * @param defaultVal
     * @return
     */
    public String getDefaultCardID(String defaultVal){
        return helper.getPreference(FILE_APPLICATION_STATE, KEY_DEFAULT_CARD_ID, defaultVal);
    }

    /**
     * will return true if successfully saved
     * @param accCount
     * @return
     */
    public boolean saveAccountCount(int accCount){
        return helper.saveToPreferences(FILE_APPLICATION_STATE, KEY_ACCOUNT_COUNT, accCount);
    }

    /**
     * will return the integer value or default value
     * @param defaultVal
     * @return
     */
    public int getAccountCount(int defaultVal){
        return helper.getPreference(FILE_APPLICATION_STATE, KEY_ACCOUNT_COUNT, defaultVal);
    }

    /**
     * will return true if successfully saved
     * @param billingPermission
     * @return
     */
    public boolean saveBillingPermission(boolean billingPermission){
        return helper.saveToPreferences(FILE_APPLICATION_STATE, KEY_BILLING_PERMISSION, billingPermission);
    }

    /**
     * will return the boolean value or default value
     * @param defaultVal
     * @return
     */
    public boolean getBillingPermission(boolean defaultVal){
        return helper.getPreference(FILE_APPLICATION_STATE, KEY_BILLING_PERMISSION, defaultVal);
    }

    /**
     * will return true if successfully saved
     * @param loginTime
     * @return
     */
    public boolean saveLastLoginTime(String loginTime){
        return helper.saveToPreferences(FILE_APPLICATION_STATE, KEY_LAST_LOGGING_TIME, loginTime);
    }

    /**
     * will return the string value or default value
     * @param defaultVal
     * @return
     */
    public String getLastLoginTime(String defaultVal){
        return helper.getPreference(FILE_APPLICATION_STATE, KEY_LAST_LOGGING_TIME, defaultVal);
    }


    /**
     * will return true if successfully saved
     * @param isfb
     * @return
     */
    public boolean saveIsLoggedTypeFb(boolean isfb){
        return helper.saveToPreferences(FILE_APPLICATION_STATE, KEY_IS_FB, isfb);
    }

    /**
     * will return the boolean value or default value
     * @param defaultVal
     * @return
     */
    public boolean IsLoggedTypeFb(boolean defaultVal){
        return helper.getPreference(FILE_APPLICATION_STATE, KEY_IS_FB, defaultVal);
    }
}
