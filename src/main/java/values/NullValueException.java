/*
 * NullPointerException subtype, with an optional message, for reporting absent values.
 */
package values;

public final class NullValueException extends NullPointerException {
    public NullValueException() {
    }

    public NullValueException(String error) {
        super(error);
    }
}
