// Stand-in for the V8 engine's Java binding (not its code): see V8.
package net.deviceone.v8;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Undefined;

/**
 * The arguments of a call between Java and a script.
 */
public class V8Array {
	final List<Object> values;

	public V8Array(V8 runtime) {
		values = new ArrayList<Object>();
	}

	V8Array(Object[] values) {
		this.values = Arrays.asList(values);
	}

	public V8Array push(String value) {
		values.add(value);
		return this;
	}

	/**
	 * @return the argument as text, or null when it is missing, null or undefined
	 */
	public String getString(int index) {
		Object value = index < values.size() ? values.get(index) : null;
		return value == null || value instanceof Undefined ? null : Context.toString(value);
	}

	/**
	 * @return the string argument's bytes in the platform's default charset
	 */
	public byte[] getBytes(int index) {
		return getString(index).getBytes();
	}
}
