// Stand-in for the proxy.local.cache library (not served): HTTP status codes.
package proxy.local.cache.tinyhttp.response;

public enum ResponseStatus {
    OK(200, "OK"), PARTIAL_CONTENT(206, "Partial Content"), NOT_FOUND(404, "Not Found"),
    BAD_GATEWAY(502, "Bad Gateway");

    public final int code;
    public final String reason;

    ResponseStatus(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }
}
