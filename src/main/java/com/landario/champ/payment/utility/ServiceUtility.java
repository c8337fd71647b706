package com.landario.champ.payment.utility;

import java.util.Random;

/**
 * Small helpers for the payment screens: null-safe field values, a random number, and the
 * key=value& pairs of a gateway request.
 */
public class ServiceUtility {

    private static final Random RANDOM = new Random();

    /**
     * Returns "" for null, else the object itself, so callers can take toString() safely.
     */
    public static Object chkNull(Object pData) {
        return (pData == null) ? "" : pData;
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randInt(int min, int max) {
        // For example, randInt(1, 6) takes nextInt(6), giving 0..5, then adds 1 to give 1..6. max
        // must not be below min, or nextInt throws.
        return RANDOM.nextInt((max - min) + 1) + min;
    }

    /**
     * Gives "key=value&" with Constants' separators, or "" when the value is null. Callers join the
     * pairs and drop the last "&".
     */
    public static String addToPostParams(String paramKey, String paramValue) {
        // A null value leaves the pair out entirely. An empty value still gives "key=&".
        if (paramValue == null) {
            return "";
        }
        return paramKey + Constants.PARAMETER_EQUALS + paramValue + Constants.PARAMETER_SEP;
    }
}
