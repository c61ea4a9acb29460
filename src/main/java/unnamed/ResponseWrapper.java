/*
 * Immutable response value that bundles request, session, headers and status code, and exposes all
 * but the session through the ResponseBase getters.
 */
package unnamed;

public final class ResponseWrapper extends ResponseBase {

    public final RequestData request;

    public final SessionData session;

    public final HeaderMap headers;

    /**
     * Boxed, so a response can carry no status at all, in which case getStatusCode returns null.
     */
    public final Integer statusCode;

    public ResponseWrapper(RequestData request, SessionData session, HeaderMap headerMap, Integer statusCode) {
        this.request = request;
        this.session = session;
        this.headers = headerMap;
        this.statusCode = statusCode;
    }

    @Override
    public final Integer getStatusCode() {
        return this.statusCode;
    }

    @Override
    public final BoolProvider getRequest() {
        return this.request;
    }

    @Override
    public final HeaderMap getHeaders() {
        return this.headers;
    }
}
