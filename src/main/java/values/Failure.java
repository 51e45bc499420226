package values;

import java.io.Serializable;

/**
 * A failed result that carries its exception.
 */
public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
