/*
 * Stand-in for the host platform's request context: one context for the process, holding the
 * current user and the trace id. The host (the example or a test) creates it and sets the user.
 */
package kd.bos.context;

import java.io.Serializable;
import java.util.UUID;

public class RequestContext implements Serializable {
    private static final long serialVersionUID = 1L;
    private static volatile RequestContext current;

    private long currUserId;
    private final String traceId = UUID.randomUUID().toString();

    public static RequestContext get() {
        return current;
    }

    public static synchronized RequestContext getOrCreate() {
        if (current == null) {
            current = new RequestContext();
        }
        return current;
    }

    public static void set(RequestContext rc) {
        current = rc;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getTraceId() {
        return traceId;
    }
}
