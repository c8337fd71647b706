/*
 * Supplies a fixed base address for the REST service as a string.
 */
package com.landario.champ;

public class bindurl {
    public String Geturl() {
        return "http://203.0.113.10/Mycp_Restdemo/Service1.svc/";
    }

}
