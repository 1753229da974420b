/*
 * Checks the static validators of SystemApplicationServices, AgeCalculation's whole-year age
 * around a birthday, the hex form of Common.md5, and SharedPreferenceHelper's refusals and
 * defaults, each against fixed inputs in a Robolectric environment. The phone and postcode checks
 * return true for a bad input, so assertFalse here means the input was accepted.
 */
package com.ralvibex.glideutilities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The validation, age and preference rules that the sign-up, account and login screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    @Test
    public void ukPhoneNumbersAreFlaggedOnlyWhenWrong() {
        // Spaces, dashes and brackets are removed first, so this becomes "07700900123": a 0, then
        // a 7 and nine digits.
        assertFalse(SystemApplicationServices.validateUkPhoneNumber("07700 900123"));
        assertFalse(SystemApplicationServices.validateUkPhoneNumber("+447700900123"));
        assertFalse(SystemApplicationServices.validateUkPhoneNumber("020 7946 0018"));
        assertFalse(SystemApplicationServices.validateUkPhoneNumber("01632 960123"));
        // After the 0 only eight digits follow the 7, one short of a mobile number, and a leading
        // 7 rules out the landline form.
        assertTrue(SystemApplicationServices.validateUkPhoneNumber("0770090012"));
        assertTrue(SystemApplicationServices.validateUkPhoneNumber("+33612345678"));
        assertTrue(SystemApplicationServices.validateUkPhoneNumber("phone"));
    }

    @Test
    public void postcodesAreFlaggedOnlyWhenWrong() {
        assertFalse(SystemApplicationServices.validatePostcode("SW1A 1AA"));
        // Case is ignored and the space is optional, so m, 1, 1, ae fits letter, digit, optional
        // digit, then digit and two letters.
        assertFalse(SystemApplicationServices.validatePostcode("m11ae"));
        assertTrue(SystemApplicationServices.validatePostcode("12345"));
        // The last part needs a digit followed by two letters, and only one letter is given.
        assertTrue(SystemApplicationServices.validatePostcode("SW1A 1A"));
    }

    @Test
    public void emailsAndNamesAreValidWhenWellFormed() {
        assertTrue(SystemApplicationServices.validEmail("jane.doe@example.co.uk"));
        assertFalse(SystemApplicationServices.validEmail("jane.doe@"));
        assertTrue(SystemApplicationServices.validateUserNames("Mary-Jane O'Neil"));
        assertFalse(SystemApplicationServices.validateUserNames("R2D2"));
    }

    @Test
    public void ageTurnsOnTheBirthday() {
        Calendar today = Calendar.getInstance();
        AgeCalculation age = new AgeCalculation();
        age.setCurrentDate();
        // Born exactly 18 years ago today, the birthday has come, so the age is 18; born 18 years
        // ago tomorrow, it gives 17.
        age.setDateOfBirth(today.get(Calendar.YEAR) - 18, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        age.calcualteYear();
        assertEquals(18, age.getResYear());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        age.setDateOfBirth(tomorrow.get(Calendar.YEAR) - 18, tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        age.calcualteYear();
        assertEquals(17, age.getResYear());
    }

    @Test
    public void md5HasTwoHexDigitsForEachByte() {
        // Every digest byte is written as two hex digits, so a zero byte shows as "00" and the
        // result has 32 characters.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Common.md5(""));
    }

    @Test
    public void preferencesRefuseAnEmptyKeyOrNullValueAndKeepDoubles() {
        SharedPreferenceHelper helper = new SharedPreferenceHelper(RuntimeEnvironment.getApplication());
        // A refused save stores nothing, so the read below gets its default.
        assertFalse(helper.saveToPreferences("file", "", "value"));
        assertFalse(helper.saveToPreferences("file", "key", (String) null));
        assertEquals("none", helper.getPreference("file", "key", "none"));

        assertTrue(helper.saveToPreferences("file", "balance", 12.34));
        // A delta of 0.0 asks for the exact double back.
        assertEquals(12.34, helper.getPreference("file", "balance", 0.0), 0.0);
        assertEquals(-1.5, helper.getPreference("file", "missing", -1.5), 0.0);
    }
}
