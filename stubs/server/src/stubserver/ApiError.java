/*
 * Stand-in for the app's own server (stubs/server): a failed call, answered as {"error": text, "errorcode": code}.
 */
package stubserver;

public class ApiError extends RuntimeException {
    /** The client signs in again when it sees this code. */
    public static final int TOKEN_INVALID = 121;

    public final int code;

    public ApiError(String message, int code) {
        super(message);
        this.code = code;
    }
}
