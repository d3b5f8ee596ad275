package com.brilalia.navayeavval.model;

import java.util.List;

/**
 * A singer's page: the singer and the lists of its albums, musics and music videos. The getters
 * return the lists with no empty-list fallback, so any of them may be null.
 */
public class SingerProfileResultModel {

    int error;
    SingerProfileResult result;

    public int getError() {
        return error;
    }

    public SingerProfileResult getResult() {
        return result;
    }

    public class SingerProfileResult {
        Singer singer;
        List<ItemResultModel> album;
        List<ItemResultModel> music;
        List<ItemResultModel> musicvideo;

        public Singer getSinger() {
            return singer;
        }

        public List<ItemResultModel> getAlbum() {
            return album;
        }

        public List<ItemResultModel> getMusic() {
            return music;
        }

        public List<ItemResultModel> getMusicvideo() {
            return musicvideo;
        }
    }

    /**
     * bio is HTML.
     */
    public class Singer {
        String id;
        String title;
        String bio;
        String image;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getBio() {
            return bio;
        }

        public String getImage() {
            return image;
        }
    }
}
