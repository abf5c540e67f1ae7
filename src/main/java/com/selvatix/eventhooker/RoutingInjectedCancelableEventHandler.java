/*
 * Passes a cancelable event to each added handler in order and reports it canceled if any returns
 * true; null handlers are never stored.
 */
package com.selvatix.eventhooker;

import java.util.ArrayList;

public final class RoutingInjectedCancelableEventHandler extends InjectedCancelableEventHandler {

	private final ArrayList<InjectedCancelableEventHandler> handlers = new ArrayList<InjectedCancelableEventHandler>();
	
	@Override
	public boolean onEvent(Object classInstance, Object[] parameters) {
		boolean canceled = false;
		for(InjectedCancelableEventHandler handler : handlers)
			if(handler.onEvent(classInstance, parameters))
				canceled = true;
		return canceled;
	}
	
	protected void addHandler(InjectedCancelableEventHandler handler) {
		if(handler != null)
			this.handlers.add(handler);
	}

}
