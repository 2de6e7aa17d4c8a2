/*
 * Keeps one lazily created factory with a stack of V8 runtime wrappers. getJavaScript pops a
 * pooled one or creates a new one, and releaseJavaScript either clears and pushes it back or
 * disposes it, depending on its usage count.
 */
package melbevo;

import java.util.Stack;

public class DoV8EngineFactory {
	public static DoV8EngineFactory v8EngineFactory;
	private Stack<DoV8Object> pool;
	private DoV8Object currentObject;
	public static final int USAGE_COUNT = 50;

	private DoV8EngineFactory() {
		pool = new Stack<DoV8Object>();
	}

	public static DoV8EngineFactory getInstance() {
		if (v8EngineFactory == null) {
			v8EngineFactory = new DoV8EngineFactory();
		}
		return v8EngineFactory;
	}

	public DoV8Object getJavaScript() {
		if (pool.isEmpty()) {
			this.currentObject = new DoV8Object();
			currentObject.create();
		} else {
			this.currentObject = pool.pop();
			// A new runtime starts at count 0 and only reuses increment it, so the count equals
			// the number of times it was taken from the pool.
			currentObject.increaseCount();
		}
		return currentObject;
	}

	public void loadScriptsAsModule(DoV8Object object, String script, String module, String name) {
		if (object != null && object.getCount() == 0)
			object.loadScriptsAsModules(script, module, name, null);
	}

	// Runtimes are pooled for reuse until they reach USAGE_COUNT, then released
	public void releaseJavaScript(DoV8Object object) {
		// A runtime created and then reused 50 times reaches count 50 and is disposed on that
		// release, after 51 uses in all.
		if (object.getCount() < USAGE_COUNT) {
			object.clearScriptsVariables();
			pool.push(object);
		} else {
			pool.remove(object);
			object.dispose();
		}
	}

}
