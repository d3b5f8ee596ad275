/*
 * Holds an error string and a boxed Float result, which can be null, unlike a plain float.
 */
package com.brilalia.navayeavval.model;

public class RatingModel {

    String error;
    Float result;

    public String getError() {
        return error;
    }

    public Float getResult() {
        return result;
    }
}
