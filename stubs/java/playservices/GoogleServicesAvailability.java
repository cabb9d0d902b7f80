// Stand-in for the Google Play services availability check behind Google sign-in. Play services
// cannot run here; the check answers 0 (available) so that the Google sign-in stand-in
// (app.google.GoogleAuthDelegate) can be reached from the auth screen.
package playservices;

import android.content.Context;

public class GoogleServicesAvailability {

    private static final GoogleServicesAvailability INSTANCE = new GoogleServicesAvailability();

    public static GoogleServicesAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 when Google sign-in can be offered. */
    public int checkAvailability(Context context) {
        return 0;
    }
}
