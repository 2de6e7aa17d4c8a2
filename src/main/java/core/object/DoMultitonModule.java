package core.object;

/**
 * A module that scripts create as many times as they need, held by a page or the app under its
 * unique key.
 */
public abstract class DoMultitonModule extends DoModule {
}
