/*
 * Holds an error string and a result string, each read through a getter.
 */
package com.brilalia.navayeavval.model;

public class RegistrationStepOneModel {

    String error;
    String result;

    public String getError() {
        return error;
    }

    public String getResult() {
        return result;
    }
}
