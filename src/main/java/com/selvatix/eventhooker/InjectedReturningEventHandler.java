package com.selvatix.eventhooker;

import java.util.function.BiFunction;

import javax.annotation.Nullable;

/**
 * An event handler that stores data with a return value that can be used to force return.
 * If any one handler returns data, the first return value is used (after all the handlers are done).
 *
 */
public abstract class InjectedReturningEventHandler implements BiFunction<Object, Object[], InjectedEventReturnData> {
	
	/**
	 * Called when the event handler is invoked. 
	 * Return null is you don't want the method to return any value, or a InjectedEventReturnData if the method should return a value.
	 * This is an alias for {@link #apply(Object, Object[])}.
	 * If this method returns any data, the first of those returns will be used to return force return of the method.
	 * 
	 * @param  classInstance The instance of the class the hooked method is in.
	 * @return				 The null if the method should execute as normal, or a InjectedEventReturnData to force the method to return the specified data.
	 * @see {@link #apply(Object, Object[])}
	 */
	@Nullable
	public InjectedEventReturnData onEvent(Object classInstance, Object[] parameters) {
		// A subclass that overrides only onEvent is bypassed whenever a caller invokes apply
		// directly.
		return apply(classInstance, parameters);
	}
	
	@Override
	@Nullable
	public InjectedEventReturnData apply(Object classInstance, Object[] parameters) {
		// The default returns null, so the hooked method proceeds as normal.
		return null;
	}
	
}
