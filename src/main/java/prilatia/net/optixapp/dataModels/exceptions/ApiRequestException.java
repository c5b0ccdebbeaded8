/*
 * An unchecked error that carries the API's numeric code and a detail text beside the message.
 * getErrorMessage returns that message unchanged.
 */
package prilatia.net.optixapp.dataModels.exceptions;

public class ApiRequestException extends RuntimeException {
    public final int code;
    public final String detail;

    public ApiRequestException(int code, String message, String detail) {
        super(message);
        this.code = code;
        this.detail = detail;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
