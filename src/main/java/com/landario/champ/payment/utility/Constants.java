/*
 * Holds the transaction endpoint URL and the "&" and "=" separators for joining key=value pairs.
 */
package com.landario.champ.payment.utility;

public class Constants {
    public static final String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";
    public static final String PARAMETER_SEP = "&";
    public static final String PARAMETER_EQUALS = "=";
}
