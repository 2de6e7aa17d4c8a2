/*
 * Keeps subscriptions in a copy-on-write list, so fireEvent can iterate while subscribe adds
 * entries without a concurrent modification.
 */
package core.object;

import core.interfaces.DoIScriptEngine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A module's events: each subscription calls a script callback back when its event fires.
 */
public class DoEventCenter {
	private static final class Subscription {
		final String eventName;
		final DoIScriptEngine scriptEngine;
		final String callbackName;

		Subscription(String eventName, DoIScriptEngine scriptEngine, String callbackName) {
			this.eventName = eventName;
			this.scriptEngine = scriptEngine;
			this.callbackName = callbackName;
		}
	}

	private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();

	/**
	 * Duplicates are kept, so subscribing the same callback twice makes each fire call it twice.
	 */
	public void subscribe(String eventName, DoIScriptEngine scriptEngine, String callbackName) {
		subscriptions.add(new Subscription(eventName, scriptEngine, callbackName));
	}

	public void fireEvent(String eventName, DoInvokeResult result) {
		for (Subscription subscription : subscriptions) {
			// Matching is by exact event name, and every matching subscription is called in the
			// order it was added.
			if (subscription.eventName.equals(eventName))
				subscription.scriptEngine.callback(subscription.callbackName, result);
		}
	}
}
