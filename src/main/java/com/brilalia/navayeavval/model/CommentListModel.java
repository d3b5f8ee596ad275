/*
 * Holds a comment list response: an error string and a list of CommentDataModel entries, each a
 * read-only record of id, name, comment text, image and servertime.
 */
package com.brilalia.navayeavval.model;

import java.util.List;

public class CommentListModel {

    String error;

    List<CommentDataModel> result;

    public String getError() {
        return error;
    }

    public List<CommentDataModel> getResult() {
        return result;
    }

    /**
     * Inner non-static class, so each instance is tied to an enclosing CommentListModel.
     */
    public class CommentDataModel {

        int id;
        String name;
        String comment;
        String image;
        String servertime;


        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getComment() {
            return comment;
        }

        public String getImage() {
            return image;
        }

        public String getServertime() {
            return servertime;
        }
    }
}
