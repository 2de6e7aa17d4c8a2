package core.object;

/**
 * A multiton module that a page shows; its unique key is its address, "page ID.id".
 */
public abstract class DoUIModule extends DoMultitonModule {
}
