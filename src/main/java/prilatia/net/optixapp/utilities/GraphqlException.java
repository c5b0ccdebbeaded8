package prilatia.net.optixapp.utilities;

/**
 * An error answer of a GraphQL operation, with the code, message and detail shown to the user.
 */
public class GraphqlException extends Exception {
    public final int code;
    public final String detail;

    public GraphqlException(int code, String message, String detail) {
        super(message);
        this.code = code;
        this.detail = detail;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
