/*
 * Computes an age in whole years in three calls: setCurrentDate, setDateOfBirth, then
 * calcualteYear, after which getResYear returns the result. Calling calcualteYear before both
 * setters throws NullPointerException.
 */
package com.ralvibex.glideutilities.services;

import java.util.Calendar;

/**
 * Whole years between a date of birth and today. Months are zero-based, as in Calendar and DatePicker.
 */
public class AgeCalculation {
    private Calendar currentDate;
    private Calendar dateOfBirth;
    private int resYear;

    public void setCurrentDate() {
        currentDate = Calendar.getInstance();
    }

    public void setDateOfBirth(int year, int month, int day) {
        dateOfBirth = Calendar.getInstance();
        dateOfBirth.clear();
        dateOfBirth.set(year, month, day);
    }

    public void calcualteYear() {
        resYear = currentDate.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);
        int currentMonth = currentDate.get(Calendar.MONTH);
        int birthMonth = dateOfBirth.get(Calendar.MONTH);
        // Subtracts one while the birthday is still ahead this year: born month 5 day 15, today
        // month 5 day 10 of a year 24 later, gives 24 and then 23.
        if (currentMonth < birthMonth
                || (currentMonth == birthMonth && currentDate.get(Calendar.DAY_OF_MONTH) < dateOfBirth.get(Calendar.DAY_OF_MONTH))) {
            resYear--;
        }
    }

    public int getResYear() {
        return resYear;
    }
}
