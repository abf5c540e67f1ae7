/*
 * Declares hooks on game.Oven once for the class, loads it through a transforming class loader,
 * then each test attaches handlers and calls the transformed methods by reflection. Declarations
 * and handlers go through static methods of InjectionTransformer and persist across tests. Each
 * test hooks different Oven methods, so the order in which tests run does not change results.
 * Plain hooks get the instance and boxed arguments, returning hooks may replace the result, and
 * cancelable hooks may skip the body and return a fixed value.
 */
package com.selvatix.eventhooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.launchwrapper.HostLauncher;
import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

import org.junit.BeforeClass;
import org.junit.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Hooks declared on game.Oven, injected as it loads, with handlers attached afterwards.
 */
public class InjectionTest {
	
	private static Class<?> oven;
	
	/**
	 * Loads a test class through the transformer, as the host loads the game's classes. Each
	 * class may load only once, since injecting a hook again would register it again.
	 */
	static Class<?> load(String name) throws Exception {
		// The loader reads class files from the test output folder, so it defines its own
		// transformed copy rather than reusing the copy the test's loader already has.
		URL testClasses = InjectionTest.class.getProtectionDomain().getCodeSource().getLocation();
		String[] exclusions = EventHooker.class.getAnnotation(IFMLLoadingPlugin.TransformerExclusions.class).value();
		// Each call builds a new loader and transformer; earlier declarations still apply because
		// they were made through static methods, not on this transformer instance.
		return new HostLauncher.TransformingClassLoader(new URL[] { testClasses }, exclusions, Arrays.<IClassTransformer>asList(new InjectionTransformer())).loadClass(name);
	}
	
	@BeforeClass
	public static void loadOven() throws Exception {
		// A mill with 200 hooked methods is transformed first, so the oven's hook ids no longer fit in a byte.
		ClassWriter mill = new ClassWriter(0);
		// ClassWriter(0) computes no frames or sizes, which these methods do not need because each
		// only returns.
		mill.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, "game/Mill", null, "java/lang/Object", null);
		for (int i = 0; i < 200; i++) {
			InjectionTransformer.registerMethodToInject("game/Mill", "turn" + i, "V");
			InjectionTransformer.registerReturningMethodToInject("game/Mill", "turn" + i, "V");
			MethodVisitor turn = mill.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "turn" + i, "()V", null, null);
			turn.visitCode();
			turn.visitInsn(Opcodes.RETURN);
			turn.visitMaxs(0, 0);
		}
		// The mill's bytes are only transformed, never defined; what matters is that its hooks are
		// numbered before the oven's.
		new InjectionTransformer().transform("game.Mill", "game.Mill", mill.toByteArray());
		// Descriptors follow the method name in JVM form: the return type first, then each
		// parameter. mix gets both a plain and a returning hook.
		InjectionTransformer.registerMethodToInject("game/Oven", "warm", "V", "I");
		InjectionTransformer.registerMethodToInject("game/Oven", "sum", "J", "J", "I");
		InjectionTransformer.registerMethodToInject("game/Oven", "mix", "Ljava/lang/String;", "J", "D", "Ljava/lang/String;", "I");
		InjectionTransformer.registerReturningMethodToInject("game/Oven", "mix", "Ljava/lang/String;", "J", "D", "Ljava/lang/String;", "I");
		InjectionTransformer.registerReturningMethodToInject("game/Oven", "scale", "D", "D");
		InjectionTransformer.registerReturningMethodToInject("game/Oven", "name", "Ljava/lang/String;", "Ljava/lang/String;");
		InjectionTransformer.registerReturningMethodToInject("game/Oven", "light", "I", "I");
		InjectionTransformer.registerReturningMethodToInject("game/Oven", "explode", "V");
		// Every declaration must come before this load, since hooks are added only while the class
		// is transformed.
		oven = load("game.Oven");
	}
	
	/**
	 * Reflection is needed because the transformed Oven is a different class from the game.Oven
	 * this test compiles against. The first method with the name is used, which is enough because
	 * Oven has no overloads. A null instance calls a static method.
	 */
	private static Object call(Object instance, String name, Object... args) throws Exception {
		for (Method method : oven.getMethods()) {
			if (method.getName().equals(name)) {
				return method.invoke(instance, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
	
	/**
	 * A handler that adds the instance and the arguments of each call to seen.
	 */
	private static InjectedEventHandler recorder(final List<Object> seen) {
		return new InjectedEventHandler() {
			@Override
			public void onEvent(Object classInstance, Object[] parameters) {
				seen.add(classInstance);
				seen.addAll(Arrays.asList(parameters));
			}
		};
	}
	
	/**
	 * A handler that counts its calls in ran and returns value when the first argument equals
	 * trigger.
	 */
	private static InjectedReturningEventHandler returning(final Object trigger, final Object value, final List<Object> ran) {
		return new InjectedReturningEventHandler() {
			@Override
			public InjectedEventReturnData onEvent(Object classInstance, Object[] parameters) {
				// Every call is recorded, whether or not it returns data, so ran shows that each
				// handler ran.
				ran.add(value);
				return parameters[0].equals(trigger) ? new InjectedEventReturnData(value) : null;
			}
		};
	}
	
	@Test
	public void plainHooksGetTheInstanceAndTheBoxedArguments() throws Exception {
		List<Object> seen = new ArrayList<Object>();
		assertTrue(InjectionTransformer.registerInjectedEventHandler("game.Oven", "warm", Void.TYPE, recorder(seen), int.class));
		// The slash class name with descriptor strings registers just as the Class form does.
		assertTrue(InjectionTransformer.registerInjectedEventHandler("game/Oven", "sum", "J", recorder(seen), "J", "I"));
		// name has only a returning hook, and cook none at all.
		assertFalse(InjectionTransformer.registerInjectedEventHandler("game.Oven", "name", String.class, recorder(seen), String.class));
		// cook has no declared hook at all.
		assertFalse(InjectionTransformer.registerInjectedEventHandler("game.Oven", "cook", Void.TYPE, recorder(seen)));
		
		Object instance = oven.newInstance();
		call(instance, "warm", 5);
		// sum is static, so the recorder sees a null instance; 3 + 4 = 7 shows that a plain hook
		// leaves the result unchanged.
		assertEquals(7L, call(null, "sum", 3L, 4));
		assertEquals(Arrays.asList(instance, 5, null, 3L, 4), seen);
		// heat 5 shows warm's body still ran after its hook.
		assertEquals(5, oven.getField("heat").get(instance));
	}
	
	@Test
	public void returningHooksReturnTheFirstDataOrRunAsBefore() throws Exception {
		List<Object> ran = new ArrayList<Object>();
		assertTrue(InjectionTransformer.registerInjectedReturningEventHandler("game.Oven", "name", String.class, returning("coal", "first", ran), String.class));
		assertTrue(InjectionTransformer.registerInjectedReturningEventHandler("game/Oven", "name", "Ljava/lang/String;", returning("coal", "second", ran), "Ljava/lang/String;"));
		
		Object instance = oven.newInstance();
		// For "coal" both handlers run (ran gets first, second), and the data from the first
		// registered handler is returned.
		assertEquals("first", call(instance, "name", "coal"));
		// For "bread" both handlers return null, so name runs as before and returns "oven:bread".
		assertEquals("oven:bread", call(instance, "name", "bread"));
		assertEquals(Arrays.asList("first", "second", "first", "second"), ran);
	}
	
	@Test
	public void longAndDoubleParametersAreBoxedAndReturned() throws Exception {
		List<Object> seen = new ArrayList<Object>();
		List<Object> ran = new ArrayList<Object>();
		assertTrue(InjectionTransformer.registerInjectedEventHandler("game.Oven", "mix", String.class, recorder(seen), long.class, double.class, String.class, int.class));
		assertTrue(InjectionTransformer.registerInjectedReturningEventHandler("game.Oven", "mix", String.class, returning(9L, "nine", ran), long.class, double.class, String.class, int.class));
		assertTrue(InjectionTransformer.registerInjectedReturningEventHandler("game.Oven", "scale", double.class, returning(-1.0, 0.5, ran), double.class));
		
		// No handler triggers for 2, so mix gives "x" + (2 + 0.5 + 5) = "x7.5".
		assertEquals("x7.5", call(null, "mix", 2L, 0.5, "x", 5));
		// parameters[0] is a boxed Long 9, which equals 9L, so "nine" replaces the result; the
		// plain recorder still ran first.
		assertEquals("nine", call(null, "mix", 9L, 0.5, "x", 5));
		assertEquals(Arrays.asList(null, 2L, 0.5, "x", 5, null, 9L, 0.5, "x", 5), seen);
		// 2.0 doubles to 4.0; for -1.0 the handler's 0.5 is returned instead of -2.0.
		assertEquals(4.0, call(null, "scale", 2.0));
		assertEquals(0.5, call(null, "scale", -1.0));
	}
	
	@Test
	public void cancelableHooksReturnTheCancelValue() throws Exception {
		InjectedCancelableEventHandler belowZero = new InjectedCancelableEventHandler() {
			@Override
			public boolean onEvent(Object classInstance, Object[] parameters) {
				return (Integer) parameters[0] < 0;
			}
		};
		assertTrue(InjectionTransformer.registerInjectedCancelableEventHandler("game.Oven", "light", int.class, belowZero, -1, int.class));
		assertTrue(InjectionTransformer.registerInjectedCancelableEventHandler("game.Oven", "explode", Void.TYPE, new InjectedMethodBlocker(), null));
		// warm has only a plain hook.
		assertFalse(InjectionTransformer.registerInjectedCancelableEventHandler("game.Oven", "warm", Void.TYPE, new InjectedMethodBlocker(), null, int.class));
		
		Object instance = oven.newInstance();
		// -3 cancels and returns the cancel value -1; 3 gives 6, and 9 gives 18, which is capped
		// at 10.
		assertEquals(-1, call(instance, "light", -3));
		assertEquals(6, call(instance, "light", 3));
		assertEquals(10, call(instance, "light", 9));
		call(instance, "explode");
		// explode was blocked, so heat stays 0 instead of becoming -1.
		assertEquals(0, oven.getField("heat").get(instance));
	}
	
}
