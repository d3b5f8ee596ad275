/*
 * Pairs an error string with a list of result items, read through getters; no setters are
 * declared.
 */
package com.brilalia.navayeavval.model;

import java.util.List;

public class CompetitionListModel {

    private String error;
    private List<ItemResultModel> result;

    public String getError() {
        return error;
    }

    public List<ItemResultModel> getResult() {
        return result;
    }

}
