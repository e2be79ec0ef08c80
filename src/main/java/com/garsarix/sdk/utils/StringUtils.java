package com.garsarix.sdk.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        // A string of only spaces is not empty.
        return text == null || text.length() == 0;
    }

    public static boolean isValidEmail(String email) {
        // Letters, digits and underscores, joined by "-" or "."; a plus sign fails.
        return email != null && email.matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    }
}
