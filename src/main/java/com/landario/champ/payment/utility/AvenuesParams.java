/*
 * Defines the literal key names used for payment request and result fields as string constants.
 * Only the quoted text matters at runtime, so renaming a constant is harmless, but editing its
 * value changes the key that is written or looked up. No code here reads or checks these keys.
 */
package com.landario.champ.payment.utility;

public class AvenuesParams {
    public static final String ACCESS_CODE = "access_code";
    public static final String MERCHANT_ID = "merchant_id";
    public static final String ORDER_ID = "order_id";
    public static final String REDIRECT_URL = "redirect_url";
    public static final String CANCEL_URL = "cancel_url";
    public static final String AMOUNT = "amount";
    public static final String COMMAND = "command";
    public static final String CURRENCY = "currency";
    public static final String RSA_KEY_URL = "rsa_key_url";
    public static final String ENC_VAL = "enc_val";


    /**
     * The text of these constants is not always derived from the constant name. For example,
     * billcountryAP holds "billing_country".
     */
    public static final String orderidAP = "orderid";
    public static final String RecAmtAP = "RecAmt";
    public static final String feetypeAP = "feetype";
    public static final String merparamAP = "merparam";
    public static final String tidAP = "tid";
    public static final String merchantidAP = "merchantid";
    public static final String billingnameAP = "billing_name";
    public static final String billingaddressAP = "billing_address";
    public static final String billcountryAP = "billing_country";
    public static final String billcityAP = "billing_city";
    public static final String billingzipAP = "billing_zip";
    public static final String billemailAP  = "billing_email";
    public static final String billtelAP  = "billing_tel";
    public static final String stuidAP = "stuid";
    public static final String stuclassAP = "stuclass";
    public static final String deptidAP = "deptid";
    public static final String ayidAP = "ayid";
    public static final String accesscodeAP  = "accesscode";
    public static final String customeridAP = "customerid";
    public static final String insidAP ="insid";
    /**
     * These three keys differ only in the trailing number of the shared merchant_param prefix.
     * Swapping two of them silently moves a value into another slot.
     */
    public static final String StuDeptIns3AP = "merchant_param1";
    public static final String cl_dbAP ="merchant_param2";
    public static final String recnohAP ="merchant_param3";
    public static final String submerchantidAP = "sub_account_id";
}
