/*
 * Holds an error string and a list of result items; unlike the similar list responses here, both
 * can be replaced through setters.
 */
package com.brilalia.navayeavval.model;

import java.util.List;

public class MusicList {

    private String error;
    private List<ItemResultModel> result;

    public String getError() {
        return error;
    }

    public List<ItemResultModel> getResult() {
        return result;
    }

    public void setResult(List<ItemResultModel> result) {
        this.result = result;
    }

    public void setError(String error) {
        this.error = error;
    }
}
