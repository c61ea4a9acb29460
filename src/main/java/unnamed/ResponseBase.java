package unnamed;

/** A response: status code, the request it answers, its headers. */
public abstract class ResponseBase {
    public abstract Integer getStatusCode();

    public abstract BoolProvider getRequest();

    public abstract HeaderMap getHeaders();
}
