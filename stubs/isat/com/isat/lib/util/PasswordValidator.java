/* Stand-in for the maker's unserved utility library (com.isat.lib): written from this app's calls only;
 * a password is 6 to 15 characters (the app's password page asks for that length). */
package com.isat.lib.util;

public class PasswordValidator {
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 15;
    }

    public static boolean validate(String password) {
        return isValidPassword(password);
    }
}
