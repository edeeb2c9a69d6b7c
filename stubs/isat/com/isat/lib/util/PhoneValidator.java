/* Stand-in for the maker's unserved utility library (com.isat.lib): written from this app's calls only;
 * a mainland mobile number is 11 digits starting with 1. The app calls the same check under four names. */
package com.isat.lib.util;

public class PhoneValidator {
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isValid(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isMobile(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isPhoneNumber(String phone) {
        return isValidPhone(phone);
    }
}
