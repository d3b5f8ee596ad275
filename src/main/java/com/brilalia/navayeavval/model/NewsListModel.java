/*
 * Holds a news list response: an int error code and NewsModel entries with id, title, description,
 * image and link, all read-only. Each entry also carries an expanded flag that the constructor
 * sets to false; it is the only field with a setter.
 */
package com.brilalia.navayeavval.model;

import java.util.List;

public class NewsListModel {

    int error;
    List<NewsModel> result;

    public int getError() {
        return error;
    }

    public List<NewsModel> getResult() {
        return result;
    }

    /**
     * Inner non-static class, so instances need an enclosing NewsListModel.
     */
    public class NewsModel {

        int newsId;
        String NewsTitle;
        String newsDesc;
        String newsImage;
        String newsLink;
        boolean expanded;

        public NewsModel() {
            expanded=false;
        }

        public int getNewsId() {
            return newsId;
        }

        public String getNewsTitle() {
            return NewsTitle;
        }

        public String getNewsDesc() {
            return newsDesc;
        }

        public String getNewsImage() {
            return newsImage;
        }

        public String getNewsLink() {
            return newsLink;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }
}
