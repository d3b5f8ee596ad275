/*
 * Holds one page of lottery codes or an error text, each code with its title and date, read only
 * through getters.
 */
package com.brilalia.navayeavval.model;

import java.util.List;

/**
 * One page of the user's lottery codes.
 */
public class UserLotteryCodes {

    String error;
    List<Datum> result;

    public String getError() {
        return error;
    }

    public List<Datum> getResult() {
        return result;
    }

    /**
     * A non-static inner class, so each Datum belongs to an enclosing UserLotteryCodes instance.
     */
    public class Datum {
        String title;
        String code;
        String date;

        public String getTitle() {
            return title;
        }

        public String getCode() {
            return code;
        }

        public String getDate() {
            return date;
        }
    }
}
