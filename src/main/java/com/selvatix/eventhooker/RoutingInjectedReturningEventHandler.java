package com.selvatix.eventhooker;

import java.util.ArrayList;

/**
 * Calls every handler in order, and the first non-null result wins. It returns null if all handlers
 * return null.
 */
public final class RoutingInjectedReturningEventHandler extends InjectedReturningEventHandler {

	private final ArrayList<InjectedReturningEventHandler> handlers = new ArrayList<InjectedReturningEventHandler>();
	
	@Override
	public InjectedEventReturnData onEvent(Object classInstance, Object[] parameters) {
		InjectedEventReturnData returnData = null;
		for(InjectedReturningEventHandler handler : handlers) {
			InjectedEventReturnData newData = handler.onEvent(classInstance, parameters);
			if(newData != null && returnData == null)
				returnData = newData;
		}
		return returnData;
	}
	
	protected void addHandler(InjectedReturningEventHandler handler) {
		if(handler != null)
			this.handlers.add(handler);
	}

}
