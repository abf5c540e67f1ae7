package com.selvatix.eventhooker;

/**
 * An Injected Event Handler that blocks the hooked method from executing
 *
 */
public class InjectedMethodBlocker extends InjectedCancelableEventHandler {
	
	@Override
	public boolean onEvent(Object classInstance, Object[] parameters) {
		// Cancels on every onEvent call, while apply still returns the inherited false.
		return true;
	}

}
