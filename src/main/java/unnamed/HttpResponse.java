package unnamed;

/** An HTTP status code with the response body text. */
public final class HttpResponse {
    public final Integer code;
    public final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
