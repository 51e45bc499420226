package persistence;

/**
 * The time source a Cache is built with.
 */
public interface Clock {
}
