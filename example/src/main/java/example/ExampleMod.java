/*
 * Attaches one handler of each kind to the furnace's injected hooks, then calls the hooked methods
 * and prints what each call returns. Each register call reports whether a matching hook was
 * injected. The handlers must be attached before the calls they should see. The furnace is created
 * first only so that its class loads and receives its hooks.
 */
package example;

import com.selvatix.eventhooker.InjectedCancelableEventHandler;
import com.selvatix.eventhooker.InjectedEventHandler;
import com.selvatix.eventhooker.InjectedEventReturnData;
import com.selvatix.eventhooker.InjectedMethodBlocker;
import com.selvatix.eventhooker.InjectedReturningEventHandler;
import com.selvatix.eventhooker.InjectionTransformer;

/**
 * An example mod: it attaches handlers to the hooks that its injector_methods.txt declares on the
 * game's Furnace, then calls the hooked methods.
 */
public class ExampleMod {
	
	public static void main(String[] args) {
		// Hooks are injected when the class loads, so the handlers attach after that.
		Furnace furnace = new Furnace();
		
		// This is a plain handler: it sees each call's instance and boxed arguments but lets the
		// method run, so smelted still counts both calls below.
		System.out.println("smelt handler attached: " + InjectionTransformer.registerInjectedEventHandler("example.Furnace", "smelt", Void.TYPE, new InjectedEventHandler() {
			@Override
			public void onEvent(Object classInstance, Object[] parameters) {
				// parameters[0] arrives as a boxed Long and parameters[1] as a boxed Double, for
				// example 200 and 1.5 for the first call.
				System.out.println("  handler saw smelt(" + parameters[0] + ", " + parameters[1] + ") on " + (classInstance == furnace ? "the furnace" : classInstance));
			}
		}, long.class, double.class));
		System.out.println("output handler attached: " + InjectionTransformer.registerInjectedReturningEventHandler("example.Furnace", "output", String.class, new InjectedReturningEventHandler() {
			@Override
			public InjectedEventReturnData onEvent(Object classInstance, Object[] parameters) {
				// A null return lets output run as usual, so only "gold" gets a replaced result
				// and "iron" still yields "iron ingot".
				return "gold".equals(parameters[0]) ? new InjectedEventReturnData("fool's gold") : null;
			}
		}, String.class));
		// -1 is what light returns when this handler cancels the call; the trailing int.class is
		// light's one parameter type.
		System.out.println("light handler attached: " + InjectionTransformer.registerInjectedCancelableEventHandler("example.Furnace", "light", int.class, new InjectedCancelableEventHandler() {
			@Override
			public boolean onEvent(Object classInstance, Object[] parameters) {
				return (Integer) parameters[0] < 0;
			}
		}, -1, int.class));
		// explode returns nothing, so its cancel value is null and no parameter types follow.
		System.out.println("explode blocker attached: " + InjectionTransformer.registerInjectedCancelableEventHandler("example.Furnace", "explode", Void.TYPE, new InjectedMethodBlocker(), null));
		
		furnace.smelt(200L, 1.5);
		furnace.smelt(40L, 0.25);
		System.out.println("smelt ran " + furnace.smelted + " times");
		System.out.println("output(\"iron\") returned " + furnace.output("iron"));
		System.out.println("output(\"gold\") returned " + furnace.output("gold") + " (the handler's value)");
		System.out.println("light(3) returned " + furnace.light(3));
		// 8 doubles to 16, which light caps at 10; only negative fuel cancels.
		System.out.println("light(8) returned " + furnace.light(8));
		System.out.println("light(-2) returned " + furnace.light(-2) + " (canceled)");
		Furnace.explode();
		// The blocker skips explode's body, so exploded stays false.
		System.out.println("explode() ran: " + Furnace.exploded + " (blocked)");
	}
	
}
