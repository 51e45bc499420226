package values;

/**
 * Subclasses NullPointerException, so existing NPE handlers also catch it.
 */
public final class NullValueException extends java.lang.NullPointerException {
    public NullValueException() {
        super();
    }

    public NullValueException(String error) {
        super(error);
    }
}
