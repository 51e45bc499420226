/*
 * Lazy holding an already computed value: isInitialized always returns true, getValue returns the
 * stored value, and toString prints it, giving "null" for a null value.
 */
package values;

import java.io.Serializable;

public final class LazyValue<T> implements Lazy<T>, Serializable {
   public final T value;

   public LazyValue(T value) {
      this.value = value;
   }

   @Override
   public final boolean isInitialized() {
      return true;
   }

   @Override
   public final String toString() {
      return String.valueOf(value);
   }

   @Override
   public final T getValue() {
      return value;
   }
}
