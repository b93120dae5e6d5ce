/*
 * Tracks user inactivity with one timestamp in seconds, shared by all the static methods. logout
 * either starts or refreshes the timestamp, or reports that 120 seconds or more have passed.
 */
package sk.talnebex.dochodok.ApplicationSpecifics;

import android.content.Context;
import android.widget.Toast;

public class LogoutTimer {

    private static long lLastTimestamp;

    public LogoutTimer() {
    }

    public static void setTimestamp() {
        lLastTimestamp = System.currentTimeMillis() / 1000L;
    }

    public static long getTimestamp() {
        return lLastTimestamp;
    }

    public static void resetTimestamp() {
        lLastTimestamp = 0;
    }

    public static boolean logout(Context context) {
        boolean bLogout = false;

        if (getTimestamp() == 0L) {
            setTimestamp();
        } else {
            // With a stamp of 1000, a call at 1119 refreshes it, but a call at 1120 logs out.
            // After a logout the stamp stays as it is until resetTimestamp is called.
            if (getTimestamp() + 120 > System.currentTimeMillis() / 1000L) {
                setTimestamp();
            } else {
                bLogout = true;
                Toast.makeText(context, "Z dôvodu nečinnosti bola aplikácia ukončená.", Toast.LENGTH_SHORT).show();
            }
        }

        return bLogout;
    }
}
