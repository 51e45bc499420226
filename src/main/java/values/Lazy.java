/*
 * Contract for a value holder that reports whether its value is ready and hands it out through
 * getValue.
 */
package values;

public interface Lazy<T> {
       boolean isInitialized();

       T getValue();
}
