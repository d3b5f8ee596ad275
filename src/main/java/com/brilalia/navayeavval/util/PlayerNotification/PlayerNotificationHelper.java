package com.brilalia.navayeavval.util.PlayerNotification;

/**
 * Names shared by the player notification and NotificationService.
 */
public class PlayerNotificationHelper {

    public static class Constants {
        public static final String MAIN_ACTION = "com.brilalia.navayeavval.action.main";
        public static final String PREV_ACTION = "com.brilalia.navayeavval.action.prev";
        public static final String PLAY_ACTION = "com.brilalia.navayeavval.action.play";
        public static final String NEXT_ACTION = "com.brilalia.navayeavval.action.next";
        public static final String STARTFOREGROUND_ACTION = "com.brilalia.navayeavval.action.startforeground";
        public static final String STOPFOREGROUND_ACTION = "com.brilalia.navayeavval.action.stopforeground";
        /**
         * The id of the player notification while the service runs in the foreground.
         */
        public static final int FOREGROUND_SERVICE = 101;
    }
}
