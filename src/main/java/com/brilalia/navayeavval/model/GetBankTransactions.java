/*
 * Holds the bank-transaction reply as received: an error string and a list of Result rows. Every
 * value, amount and createdAt included, is kept as a String, so a screen must parse any number or
 * date itself.
 */
package com.brilalia.navayeavval.model;

import java.util.List;

/**
 * One page of the user's bank transactions.
 */
public class GetBankTransactions {

    String error;
    List<Result> result;

    public String getError() {
        return error;
    }

    /**
     * Returned with no empty-list fallback, so it may be null.
     */
    public List<Result> getResult() {
        return result;
    }

    public class Result {
        String status;
        String refrenceId;
        String createdAt;
        String transactiontype;
        String amount;

        public String getStatus() {
            return status;
        }

        public String getRefrenceId() {
            return refrenceId;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getTransactiontype() {
            return transactiontype;
        }

        public String getAmount() {
            return amount;
        }
    }
}
