/*
 * Passes an event to each added handler in the order they were added; null handlers are skipped
 * when added.
 */
package com.selvatix.eventhooker;

import java.util.ArrayList;

public final class RoutingInjectedEventHandler extends InjectedEventHandler {

	private final ArrayList<InjectedEventHandler> handlers = new ArrayList<InjectedEventHandler>();
	
	@Override
	public void onEvent(Object classInstance, Object[] parameters) {
		// With no handlers added, the call does nothing.
		for(InjectedEventHandler handler : handlers)
			handler.onEvent(classInstance, parameters);
	}
	
	protected void addHandler(InjectedEventHandler handler) {
		if(handler != null)
			this.handlers.add(handler);
	}

}
