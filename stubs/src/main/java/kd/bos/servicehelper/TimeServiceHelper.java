// Stand-in for the host platform's API: the server time.
package kd.bos.servicehelper;

import java.util.Date;

public final class TimeServiceHelper {

    private TimeServiceHelper() {
    }

    public static Date now() {
        return new Date();
    }
}
