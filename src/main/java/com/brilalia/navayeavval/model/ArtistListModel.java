/*
 * Holds an int error code and a list of result items, read through getters only.
 */
package com.brilalia.navayeavval.model;

import java.util.List;

public class ArtistListModel {

    private int error;
    private List<ItemResultModel> result;

    public int getError() {
        return error;
    }

    public List<ItemResultModel> getResult() {
        return result;
    }

}
