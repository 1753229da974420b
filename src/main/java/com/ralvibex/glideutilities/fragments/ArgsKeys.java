/*
 * Groups public static final String constants that give fixed text names such as "tenantId" or
 * "email" to values passed between screens. Because they are compile-time constants, any code
 * using them gets the literal text. Renaming a constant is therefore harmless, but changing its
 * text breaks any match with entries already written under the old text.
 */
package com.ralvibex.glideutilities.fragments;

public class ArgsKeys {

	public final static String HOME_LOGIN_ACCOUNT_RESPONSE = "loginResponseString";
	public final static String NO_OF_TENANTS = "noOfTenants";
	public final static String PAKAGE_NAME = "packageName";
	public final static String PAKAGE_SERVICES = "package_services";
	public final static String TOTAL_PAYMENT_PER_TENAT = "totalPaymentPerTenant";
	public final static String CLIENT_ID = "clientId";

	public final static String HOME_DASHBOARD_TYPE = "home_dashboard_type";
	
	public final static String FB_USER_ID = "fb_user_id";
	/**
	 * The value "access_code" does not match the constant's name, so readers must use the constant
	 * and not a guessed string.
	 */
	public final static String FB_ACCESS_TOKEN = "access_code";
	public final static String EMAIL_ADDRESS = "email";
	
	public final static String SIGNUP_WITH_FB = "signup_with_fb";
	public final static String INVITED_TENANT_STATE= "invitedTenant";
	public final static String INVITED_TENANT_CODE= "invited_tenant_code";
	
	
	public final static String MY_HOUSE_SERVICE_TYPE_ID ="myhouseServiceTypeId";
	public final static String TENANT_LIST="tentsList";
	public static final String ACC_ID = "acc_id";
	public static final String ACCOUNT_TYPE = "accountType";
	public static final String ADDRESS1 = "address1";
	public static final String ADDRESS2 = "address2";
	public static final String AGENT_NAME = "agentName";
	public static final String BIRTH_DAY = "birthDay";
	public static final String BROADBAND_TYPE = "broadbandType";
	/**
	 * Stored under the short text "dob".
	 */
	public static final String DATE_OF_BIRTH = "dob";
	public static final String FIRST_NAME = "firstName";
	public static final String LAST_NAME = "lastName";
	public static final String MIN_TERMS = "minTerms";
	public static final String MY_HOUSE_SELECTED_ACCOUNT_INDEX = "my_house_selected_acc";
	public static final String PASSWORD = "password";
	public static final String PASSWORD_REPEAT = "passwordRepeat";
	public static final String POROPERTY_ADDRESS = "propertAddress";
	public static final String POSTCODE = "postcode";
	public static final String START_DATE = "startDate";
	public static final String STREET = "street";
	
	/**
	 * Stored under "mobile", the same text any reader must use.
	 */
	public static final String TELEPHONE_NUMBER = "mobile";
	public static final String TENANT_ID = "tenantId";
	
	
	public static final String TOWN = "town";
	public static final String UDPRN = "udprn";

}
