// Stand-in for the V8 engine's Java binding (not its code): see V8.
package net.deviceone.v8;

/**
 * A Java function that scripts call and that returns a value to them.
 */
public interface JavaCallback {
	Object invoke(V8Array parameters);
}
