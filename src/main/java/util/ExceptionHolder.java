package util;

import java.io.IOException;

/**
 * Keeps an IOException raised while reading, so it can be rethrown later; null when none was.
 */
public final class ExceptionHolder {
    public IOException exception;
}
