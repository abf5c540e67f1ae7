package com.selvatix.eventhooker;

import java.util.function.BiConsumer;

/**
 * An event that doesn't do anything, but still triggers the method to be hooked for injection.
 * This is useful if you want to do things before the method executes, except the injection happens at the last possible line
 *
 */
public abstract class InjectedEventHandler implements BiConsumer<Object, Object[]> {
	
	/**
	 * Called when the event handler is invoked. 
	 * This is an alias for {@link #accept}
	 * 
	 * @param  classInstance The instance of the class the hooked method is in.
	 * @see {@link #accept}
	 */
	public void onEvent(Object classInstance, Object[] parameters) {
		// Overriding only onEvent or only accept affects only callers of that same method.
		accept(classInstance, parameters);
	}
	
	@Override
	public void accept(Object classInstance, Object[] parameters) {
		// The default does nothing, so an unmodified handler has no effect when run.
		return;
	}

}
