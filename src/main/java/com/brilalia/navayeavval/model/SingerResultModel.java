/*
 * Holds an int error code and one SingerListResultModel, which splits result items into separate
 * music and album lists. The result and either list may be null, since no getter supplies a
 * default.
 */
package com.brilalia.navayeavval.model;

import java.util.List;

public class SingerResultModel {

    int error;
    SingerListResultModel result;

    public int getError() {
        return error;
    }

    public SingerListResultModel getResult() {
        return result;
    }

    public class SingerListResultModel {
        List<ItemResultModel> music;
        List<ItemResultModel> album;

        public List<ItemResultModel> getMusic() {
            return music;
        }

        public List<ItemResultModel> getAlbum() {
            return album;
        }


    }
}
