/*
 * Adapts a cancel-style handler to the returning-handler contract. A true answer becomes a fixed
 * InjectedEventReturnData holding the cancel value, and false becomes null, so the hooked method
 * runs on.
 */
package com.selvatix.eventhooker;

/**
 * A wrapper for an InjectedCancelableEventHandler to make it work like an InjectedReturningEventHandler.
 *
 */
class InjectedCancelableEventHandlerWrapper extends InjectedReturningEventHandler {
	
	private InjectedCancelableEventHandler handler;
	private InjectedEventReturnData data;
	
	InjectedCancelableEventHandlerWrapper(InjectedCancelableEventHandler handler, Object returnValue) {
		this.handler = handler;
		// Built once and reused for every cancel, since the cancel value never changes.
		data = new InjectedEventReturnData(returnValue);
	}
	
	@Override
	public InjectedEventReturnData onEvent(Object classInstance, Object[] parameters) {
		return handler.onEvent(classInstance, parameters) ? data : null;
	}
	
	@Override
	public InjectedEventReturnData apply(Object classInstance, Object[] parameters) {
		return handler.apply(classInstance, parameters) ? data : null;
	}

}
