/*
 * Holds an error string and a result string, read through getters only.
 */
package com.brilalia.navayeavval.model;

public class LoginModel {

    String error;
    String result;

    public String getError() {
        return error;
    }

    public String getResult() {
        return result;
    }
}
