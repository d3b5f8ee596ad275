/*
 * Holds the non-bank transaction reply as received: an error string and a list of Datum rows.
 * Price, credit, datetime and endtime are all kept as Strings, left for the screen to parse.
 */
package com.brilalia.navayeavval.model;

import java.util.List;

/**
 * One page of the user's non-bank transactions.
 */
public class GetNonBankTransactions {

    String error;
    List<Datum> result;

    public String getError() {
        return error;
    }

    public List<Datum> getResult() {
        return result;
    }

    public class Datum {
        String price;
        String credit;
        String datetime;
        String endtime;

        public String getPrice() {
            return price;
        }

        public String getCredit() {
            return credit;
        }

        public String getDatetime() {
            return datetime;
        }

        public String getEndtime() {
            return endtime;
        }
    }
}
