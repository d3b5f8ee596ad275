package com.brilalia.navayeavval.model;

/**
 * The user's profile. birthDate is "yyyy/m/d" in the Persian calendar, sex is "1" or "2"; both
 * are "" when not set.
 */
public class ProfileModel {

    String error;
    ProfileResult result;

    public String getError() {
        return error;
    }

    public ProfileResult getResult() {
        return result;
    }

    public class ProfileResult {
        String mobile;
        String name;
        String email;
        String sex;
        String birthDate;
        String userImage;

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getSex() {
            return sex;
        }

        public String getBirthDate() {
            return birthDate;
        }

        public String getUserImage() {
            return userImage;
        }
    }
}
