/*
 * Returns the exception held by a Failure value, or null for any other value, null included.
 */
package values;

import java.io.Serializable;

public abstract class FailureKt implements Serializable {

   public static final Throwable failureOf(Object value) {
      return value instanceof Failure ? ((Failure)value).exception : null;
   }
}
