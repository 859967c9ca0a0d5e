// Stand-in for the host platform's API: the context of the current request (the signed-in user).
// Whoever starts the host sets it.
package kd.bos.context;

public class RequestContext {

    private static volatile RequestContext current;

    private final long userId;
    private final String loginIP;

    public RequestContext(long userId, String loginIP) {
        this.userId = userId;
        this.loginIP = loginIP;
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public String getLoginIP() {
        return loginIP;
    }
}
