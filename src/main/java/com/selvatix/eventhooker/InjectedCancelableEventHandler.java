package com.selvatix.eventhooker;

import java.util.function.BiFunction;

/**
 * An Injected Event Handler that can cancel the method execution by returning true.
 * If event handling is not to cancel the method, then nothing will happen.
 * If any one handler returns true, then the method will be canceled.
 *
 */
public abstract class InjectedCancelableEventHandler implements BiFunction<Object, Object[], Boolean> {

	/**
	 * Called when the event handler is invoked. 
	 * Should return true if the method should be canceled, or false if the method should execute as normal.
	 * This is an alias for {@link #apply(Object, Object[])}
	 * 
	 * @param  classInstance The instance of the class the hooked method is in.
	 * @return				 Whether or not to cancel the method.
	 * @see {@link #apply}
	 */
	public boolean onEvent(Object classInstance, Object[] parameters) {
		// A subclass that overrides only onEvent is bypassed whenever a caller invokes apply
		// directly.
		return apply(classInstance, parameters);
	}
	
	@Override
	public Boolean apply(Object classInstance, Object[] parameters) {
		// The default never cancels, so a subclass that overrides nothing leaves the method
		// running.
		return false;
	}
	
}
