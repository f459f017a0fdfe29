/*
 * Holds shared constants in nested classes: a notification sender identifier and two request codes
 * for activity results.
 */
package Utils;

public class Constants {

    public static class APP {
        public static String NOTIFICATION_SENDER_ID = "YOUR_SENDER_ID";
    }

    public static class ACTIVITY_RESULTS {
        public static final int ESITO_CALL = 1;
        public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 2;
    }

}
