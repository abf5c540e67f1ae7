package com.selvatix.eventhooker;

/**
 * Data used to store the return data from an InjectedReturningEventHandler
 *
 */
public class InjectedEventReturnData {
	
	private final Object returnValue;
	
	public InjectedEventReturnData(Object returnValue) {
		// May hold null. The reference never changes after construction.
		this.returnValue = returnValue;
	}
	
	public Object getReturnValue() {
		return returnValue;
	}
	
}
