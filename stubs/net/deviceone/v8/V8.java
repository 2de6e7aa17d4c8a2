// Stand-in for the V8 engine, which these machines lack: a runtime that hands its scripts on to
// Rhino (org.mozilla:rhino) in interpreted mode, with the members that the JavaScript host calls.
package net.deviceone.v8;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * One script runtime: a global scope that keeps its variables from one script to the next.
 */
public class V8 {
	private ScriptableObject scope;

	private V8() {
		Context cx = enter();
		try {
			scope = cx.initStandardObjects();
		} finally {
			Context.exit();
		}
	}

	public static V8 createV8Runtime() {
		return new V8();
	}

	private static Context enter() {
		Context cx = Context.enter();
		cx.setOptimizationLevel(-1);
		cx.setLanguageVersion(Context.VERSION_ES6);
		return cx;
	}

	/**
	 * @return the script's value as a Java object, or null for undefined
	 */
	public Object executeScript(String script) {
		Context cx = enter();
		try {
			Object result = cx.evaluateString(scope, script, "script", 1, null);
			return result instanceof Undefined ? null : Context.jsToJava(result, Object.class);
		} finally {
			Context.exit();
		}
	}

	/**
	 * Calls the global function name with the given arguments.
	 */
	public void executeVoidFunction(String name, V8Array parameters) {
		Context cx = enter();
		try {
			Object function = ScriptableObject.getProperty(scope, name);
			if (!(function instanceof Function))
				throw new IllegalStateException("no function " + name);
			((Function) function).call(cx, scope, scope, parameters.values.toArray());
		} finally {
			Context.exit();
		}
	}

	public void registerJavaMethod(final JavaCallback callback, String name) {
		define(name, new BaseFunction() {
			@Override
			public Object call(Context cx, Scriptable s, Scriptable thisObj, Object[] args) {
				return callback.invoke(new V8Array(args));
			}
		});
	}

	public void registerJavaMethod(final JavaVoidCallback callback, String name) {
		define(name, new BaseFunction() {
			@Override
			public Object call(Context cx, Scriptable s, Scriptable thisObj, Object[] args) {
				callback.invoke(new V8Array(args));
				return Undefined.instance;
			}
		});
	}

	/**
	 * Binds jsName to the public method methodName(parameterTypes) of object; the script's
	 * arguments are converted to those types, and missing ones are null.
	 */
	public void registerJavaMethod(final Object object, String methodName, String jsName, final Class<?>[] parameterTypes) {
		final Method method;
		try {
			method = object.getClass().getMethod(methodName, parameterTypes);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(e);
		}
		define(jsName, new BaseFunction() {
			@Override
			public Object call(Context cx, Scriptable s, Scriptable thisObj, Object[] args) {
				Object[] values = new Object[parameterTypes.length];
				for (int i = 0; i < values.length && i < args.length; i++)
					values[i] = args[i] == null || args[i] instanceof Undefined ? null : Context.jsToJava(args[i], parameterTypes[i]);
				try {
					Object result = method.invoke(object, values);
					return result == null ? Undefined.instance : result;
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				} catch (InvocationTargetException e) {
					throw Context.throwAsScriptRuntimeEx(e.getCause());
				}
			}
		});
	}

	private void define(String name, BaseFunction function) {
		ScriptableObject.putProperty(scope, name, function);
	}

	/**
	 * Lets go of the runtime's scope; the runtime is not used after this.
	 */
	public void release(boolean reportMemoryLeaks) {
		scope = null;
	}
}
