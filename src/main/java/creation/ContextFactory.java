package creation;

/**
 * Makes the contexts that a metadata Factory hands out.
 */
public interface ContextFactory {
}
