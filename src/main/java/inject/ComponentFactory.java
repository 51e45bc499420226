package inject;

/**
 * Builds a component from the dependencies it was set up with.
 */
public interface ComponentFactory {
    Object get();
}
