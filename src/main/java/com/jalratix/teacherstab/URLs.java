/*
 * Builds the server endpoint strings used across the app from one base address, and form-encodes
 * query values. Each URL_ constant is that base, then the API script path, then an apicall name.
 * All of them are static finals computed when the class loads, so changing the property afterwards
 * does not affect them.
 */
package com.jalratix.teacherstab;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLs {
    //the school server's base address, set by the system property teacherstab.server
    public static final String SERVER = System.getProperty("teacherstab.server", "https://www.schoolportal.example");
    /**
     * Private prefix that ends in "apicall=" so each constant only appends a call name; for
     * example, URL_STAFFLOGIN ends in "registrationapi.php?apicall=stafflogin".
     */
    private static final String ROOT_URL = SERVER + "/android/registrationapi.php?apicall=";
    public static final String URL_PRODUCT = ROOT_URL + "product";
    public static final String URL_PARTY = ROOT_URL + "party";
    public static final String URL_EXPORTDATA = ROOT_URL + "exportdata";
    public static final String URL_CHANGEPASSWORD = ROOT_URL + "passupdate";
    public static final String URL_STUDENTLEAVEREQUEST = ROOT_URL + "studentleaverequest";
    public static final String URL_STAFFLOGIN = ROOT_URL + "stafflogin";
    public static final String URL_STAFFLEAVEREQUEST = ROOT_URL + "staffleaverequest";
    public static final String URL_UPDATEATTENDANCE = ROOT_URL + "updateattendance";
    public static final String URL_UPDATEGST = ROOT_URL + "gstupdate";
    public static final String URL_PAYIDUPDATE = ROOT_URL + "payidupdate";
    public static final String URL_CHANGESTAFFPASSWORD = ROOT_URL + "staffpassupdate";
    public static final String URL_CHANGESTUDENTPASSWORD = ROOT_URL + "studentpassupdate";
    public static final String URL_CHANGEPROFILE = ROOT_URL + "profileupdate";
    public static final String URL_FORGETPASSWORD = ROOT_URL + "forgetpassword";
    public static final String URL_CONTACTUS = ROOT_URL + "contactus";
    public static final String URL_RESETPASSWORD = ROOT_URL + "resetpassword";
    public static final String URL_ADDSTUDENT = ROOT_URL + "addstudent";
    public static final String URL_REGISTER = ROOT_URL + "signup";

    /**
     * Form-encodes a query value in UTF-8, e.g. "Class 1" becomes "Class+1". UTF-8 is a standard
     * Java charset, so the fallback to the raw value does not occur in practice.
     */
    public static String encode(String value) {
        try {
            // value must not be null: URLEncoder.encode throws NullPointerException for null, and
            // only the charset exception is caught here.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
