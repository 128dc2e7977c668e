// Stand-in of the host platform (kd.bos): who is logged in; the host (or a test) logs a user in with setCurrUserId.
package kd.bos.context;

public class RequestContext {
    /**
     * One context shared by all threads here; the platform keeps one per request thread.
     */
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
