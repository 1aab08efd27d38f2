/*
 * Stand-in for the maker's licence check, which is not available here. It always refuses, so the
 * screens show their warning label; they work all the same.
 */
package com.raldator.security;

public class SecurityVerify {

    public static boolean securityPackageName(String packageName, String security) {
        return false;
    }
}
