/*
 * Stand-in for the platform's RequestContext: the current request's language and trace id,
 * set by the host part.
 */
package kd.bos.context;

public class RequestContext {
    private static RequestContext current;
    private final String lang;
    private final String traceId;

    public RequestContext(String lang, String traceId) {
        this.lang = lang;
        this.traceId = traceId;
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext rc) {
        current = rc;
    }

    /** Key of the multilingual name map, e.g. zh_CN. */
    public String getLang() {
        return lang;
    }

    public String getTraceId() {
        return traceId;
    }
}
