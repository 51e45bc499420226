/*
 * Stateless marker object with a shared INSTANCE whose toString returns a fixed type name.
 */
package values;

public final class EmptyValue {
   public static final EmptyValue INSTANCE = new EmptyValue();

   public EmptyValue() {
   }

   public String toString() {
      return "kotlin.Unit";
   }
}
