/*
 * Unchecked exception with optional message and cause constructors, mirroring RuntimeException's.
 */
package values;

public final class AppRuntimeException extends RuntimeException {

    public AppRuntimeException() {
    }

    public AppRuntimeException(String message) {
        super(message);
    }

    public AppRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
