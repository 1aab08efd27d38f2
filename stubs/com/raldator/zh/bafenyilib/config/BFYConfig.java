/*
 * Stand-in for the maker's remote configuration service, which is not available here: no remote
 * value is ever known, so every key answers its default.
 */
package com.raldator.zh.bafenyilib.config;

public class BFYConfig {

    public static String getOtherParamsForKey(String key, String defaultValue) {
        return defaultValue;
    }
}
