/*
 * Holds a parsed competition reply: an error string and a CompetitionResult with title, detail,
 * image, participation flag and the list of questions. The classes have getters only and no
 * setters. The inner classes are non-static, so each instance belongs to an enclosing
 * CompetitionQuestionsModel.
 */
package com.brilalia.navayeavval.model;

import java.util.List;

/**
 * A competition with its questions. participation is "1" when the user has already answered.
 * Each question has four choices, q1 to q4, and is answered under its qid.
 */
public class CompetitionQuestionsModel {

    String error;
    CompetitionResult result;

    public String getError() {
        return error;
    }

    public CompetitionResult getResult() {
        return result;
    }

    public class CompetitionResult {
        String title;
        String detail;
        String image;
        String participation;
        /**
         * The getter returns this field with no empty-list fallback, so it may be null.
         */
        List<Question> question;

        public String getTitle() {
            return title;
        }

        public String getDetail() {
            return detail;
        }

        public String getImage() {
            return image;
        }

        public String getParticipation() {
            return participation;
        }

        public List<Question> getQuestion() {
            return question;
        }
    }

    /**
     * Every value is kept as text, including qid.
     */
    public class Question {
        String qid;
        String title;
        String q1;
        String q2;
        String q3;
        String q4;

        public String getQid() {
            return qid;
        }

        public String getTitle() {
            return title;
        }

        public String getQ1() {
            return q1;
        }

        public String getQ2() {
            return q2;
        }

        public String getQ3() {
            return q3;
        }

        public String getQ4() {
            return q4;
        }
    }
}
