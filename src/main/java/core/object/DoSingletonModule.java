package core.object;

/**
 * A module with one instance in the app, reached by its type ID.
 */
public abstract class DoSingletonModule extends DoModule {
}
