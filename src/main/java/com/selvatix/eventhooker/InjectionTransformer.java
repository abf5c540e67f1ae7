package com.selvatix.eventhooker;

import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.HashMap;

import net.minecraft.launchwrapper.IClassTransformer;

import org.apache.logging.log4j.Level;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class InjectionTransformer implements IClassTransformer {
	
	/**
	 * Keyed by slash-separated internal class name, and each value lists the hooks to install in
	 * that class. It is filled during setup and read on every class load.
	 */
	private static HashMap<String, ArrayList<MethodProfile>> injectionsToPerform = new HashMap<String, ArrayList<MethodProfile>>();
	
	
	/**
	 * Injects an event that is executed when the method is finished compiling on the client. 
	 * Useful for tick events where you're not changing anything. Very lightweight.
	 * Events can also be registered to the method if the injection failed (i.e. if another mod cancels injections of that method's event).
	 * 
	 * @param  classToInject The full name of the class (with .'s instead of /'s) to inject into.
	 * @param  methodName    The non-obfuscated name of the method to inject at the end of.
	 * @param  returnType    The class of the method's return type (should be Void.TYPE for void methods).
	 * @param  eventHandler  the event to add to the method's hook.
	 * @param  params        The list of non-obfuscated parameters this method takes. Just use (classname).class (i.e. String.class, Integer.class, ReentrantLock.class).
	 * @return               True if the event hook was successfully added, false if the hook does not exist.
	 */
	public static <T> boolean registerInjectedEventHandler(String classToInject, String methodName, Class<T> returnType, InjectedEventHandler eventHandler, Class<?>... params) {
		String[] paramStrings = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			paramStrings[i] = Type.getDescriptor(params[i]);
		}
		// A null class falls back to "V", and Void.TYPE also gives "V". Primitive parameters need
		// int.class and the like, because Integer.class gives Ljava/lang/Integer;.
		return registerInjectedEventHandler(classToInject, methodName, returnType != null ? Type.getDescriptor(returnType) : "V", eventHandler, paramStrings);
	}
	
	/**
	 * Injects an event that is executed when the method is finished compiling on the client. 
	 * Useful for tick events where you're not changing anything. Very lightweight.
	 * Events can also be registered to the method if the injection failed (i.e. if another mod cancels injections of that method's event).
	 * 
	 * @param  classToInject The full name of the class (with .'s instead of /'s) to inject into.
	 * @param  methodName    The non-obfuscated name of the method to inject at the end of.
	 * @param  returnType    The literal return type as a JVM signature (should be null for void methods).
	 * @param  eventHandler  the event to add to the method's hook.
	 * @param  params        The list of non-obfuscated parameters this method takes as JVM signatures.
	 * @return               True if the event hook was successfully added, false if the hook does not exist.
	 */
	public static boolean registerInjectedEventHandler(String classToInject, String methodName, String returnType, InjectedEventHandler eventHandler, String... params) {
		String methodSignature = "(" + String.join("", params) + ")" + (returnType != null ? returnType : "V");
		StrippedMethodProfile method = new StrippedMethodProfile(classToInject, methodName, methodSignature);
		if (InjectionVisitor.injectedMethodIDs.containsKey(method)) {
			int id = InjectionVisitor.injectedMethodIDs.get(method);
			InjectionVisitor.eventHandlers.get(id).addHandler(eventHandler);
			return true;
		}
		return false;
	}
	
	/**
	 * Injects a method cancellation event. If any handlers registered tell the method to cancel, then the method will not evaluate.
	 * 
	 * @param  classToInject The full name of the class (with .'s instead of /'s) to inject into.
	 * @param  methodName    The non-obfuscated name of the method to inject at the end of.
	 * @param  returnType    The class of the method's return type (should be Void.TYPE for void methods). Also the cancel return value.
	 * @param  eventHandler  the event to add to the method's hook.
	 * @param  params        The list of non-obfuscated parameters this method takes. Just use (classname).class (i.e. String.class, Integer.class, ReentrantLock.class).
	 * @return               True if the event hook was successfully added, false if the hook does not exist.
	 */
	public static <T> boolean registerInjectedCancelableEventHandler(String classToInject, String methodName, Class<T> returnType, InjectedCancelableEventHandler eventHandler, T cancelReturnValue, Class<?>... params) {
		String[] paramStrings = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			paramStrings[i] = Type.getDescriptor(params[i]);
		}
		// Same descriptor conversion as the Class overload. cancelReturnValue is passed on
		// untyped.
		return registerInjectedCancelableEventHandler(classToInject, methodName, returnType != null ? Type.getDescriptor(returnType) : "V", eventHandler, cancelReturnValue, paramStrings);
	}
	
	/**
	 * Injects a method cancellation event. If any handlers registered tell the method to cancel, then the method will not evaluate.
	 * 
	 * @param  classToInject The full name of the class (with .'s instead of /'s) to inject into.
	 * @param  methodName    The non-obfuscated name of the method to inject at the end of.
	 * @param  returnType    The literal return type as a JVM signature (should be null for void methods). Also the type of the cancel return value.
	 * @param  eventHandler  the event to add to the method's hook.
	 * @param  params        The list of non-obfuscated parameters this method takes as JVM signatures.
	 * @return               True if the event hook was successfully added, false if the hook does not exist.
	 */
	public static boolean registerInjectedCancelableEventHandler(String classToInject, String methodName, String returnType, InjectedCancelableEventHandler eventHandler, Object cancelReturnValue, String... params) {
		String methodSignature = "(" + String.join("", params) + ")" + (returnType != null ? returnType : "V");
		StrippedMethodProfile method = new StrippedMethodProfile(classToInject, methodName, methodSignature);
		// Looks in the returning-hook table, so a cancelable handler only attaches to methods
		// listed with the returning flag set to true.
		if (InjectionVisitor.injectedReturningMethodIDs.containsKey(method)) {
			int id = InjectionVisitor.injectedReturningMethodIDs.get(method);
			// The wrapper turns a true cancel result into return data that carries
			// cancelReturnValue.
			InjectionVisitor.returningEventHandlers.get(id).addHandler(new InjectedCancelableEventHandlerWrapper(eventHandler, cancelReturnValue));
			return true;
		}
		return false;
	}
	
	/**
	 * Injects a method return event. If any handlers return data, then the method will return with the specified data.
	 * 
	 * @param  classToInject The full name of the class (with .'s instead of /'s) to inject into.
	 * @param  methodName    The non-obfuscated name of the method to inject at the end of.
	 * @param  returnType    The class of the method's return type (should be Void.TYPE for void methods).
	 * @param  eventHandler  the event to add to the method's hook.
	 * @param  params        The list of non-obfuscated parameters this method takes. Just use (classname).class (i.e. String.class, Integer.class, ReentrantLock.class).
	 * @return               True if the event hook was successfully added, false if the hook does not exist.
	 */
	public static <T> boolean registerInjectedReturningEventHandler(String classToInject, String methodName, Class<T> returnType, InjectedReturningEventHandler eventHandler, Class<?>... params) {
		String[] paramStrings = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			paramStrings[i] = Type.getDescriptor(params[i]);
		}
		return registerInjectedReturningEventHandler(classToInject, methodName, returnType != null ? Type.getDescriptor(returnType) : "V", eventHandler, paramStrings);
	}
	
	/**
	 * Injects a method return event. If any handlers return data, then the method will return with the specified data.
	 * 
	 * @param  classToInject The full name of the class (with .'s instead of /'s) to inject into.
	 * @param  methodName    The non-obfuscated name of the method to inject at the end of.
	 * @param  returnType    The literal return type as a JVM signature (should be null for void methods).
	 * @param  eventHandler  the event to add to the method's hook.
	 * @param  params        The list of non-obfuscated parameters this method takes as JVM signatures.
	 * @return               True if the event hook was successfully added, false if the hook does not exist.
	 */
	public static boolean registerInjectedReturningEventHandler(String classToInject, String methodName, String returnType, InjectedReturningEventHandler eventHandler, String... params) {
		String methodSignature = "(" + String.join("", params) + ")" + (returnType != null ? returnType : "V");
		StrippedMethodProfile method = new StrippedMethodProfile(classToInject, methodName, methodSignature);
		// Needs a hook registered through registerReturningMethodToInject, because plain hooks are
		// not looked up here.
		if (InjectionVisitor.injectedReturningMethodIDs.containsKey(method)) {
			int id = InjectionVisitor.injectedReturningMethodIDs.get(method);
			InjectionVisitor.returningEventHandlers.get(id).addHandler(eventHandler);
			return true;
		}
		return false;
	}
	
	/**
	 * Used to cause a hook to be installed on a method.
	 *  
	 * @param classToInject The full name of the class (with /'s instead of .'s)
	 * @param methodName The non-obfuscated name of the method to inject at the end of.
	 * @param returnType The literal return type as a JVM signature.
	 * @param params The list of non-obfuscated parameters this method takes as JVM signatures.
	 */
	protected static void registerMethodToInject(String classToInject, String methodName, String returnType, String... params) {
		// Backslashes become slashes, so file entries may use either separator. Dotted names never
		// match, because transform compares slash forms.
		classToInject = classToInject.replace('\\', '/');
		String methodSignature = "(" + String.join("", params) + ")" + (returnType != null ? returnType : "V");
		if (!injectionsToPerform.containsKey(classToInject)) {
			injectionsToPerform.put(classToInject, new ArrayList<MethodProfile>());
		}
		// Each registration gets its own router. Registering the same method twice adds a second
		// profile rather than merging them.
		injectionsToPerform.get(classToInject).add(new MethodProfile(new RoutingInjectedEventHandler(), methodName, methodSignature));
	}
	
	/**
	 * Used to cause a hook to be installed on a method.
	 *  
	 * @param classToInject The full name of the class (with /'s instead of .'s)
	 * @param methodName The non-obfuscated name of the method to inject at the end of.
	 * @param returnType The literal return type as a JVM signature.
	 * @param params The list of non-obfuscated parameters this method takes as JVM signatures.
	 */
	protected static void registerReturningMethodToInject(String classToInject, String methodName, String returnType, String... params) {
		classToInject = classToInject.replace('\\', '/');
		String methodSignature = "(" + String.join("", params) + ")" + (returnType != null ? returnType : "V");
		if (!injectionsToPerform.containsKey(classToInject)) {
			injectionsToPerform.put(classToInject, new ArrayList<MethodProfile>());
		}
		// The return type descriptor is stored again as returnType for the visitor.
		injectionsToPerform.get(classToInject).add(new ReturningMethodProfile(new RoutingInjectedReturningEventHandler(), methodName, methodSignature, returnType));
	}
	
	/**
	 * Called everytime a class is about to be loaded. 
	 * At this point you can modify the byte code before it is initialized and loaded by the JVM.
	 * 
	 *  @param  name 		   The original name of the class to load.
	 *  @param  transformedName  The altered name of the class to load.
	 *  @param  basicClass     The byte representation of the class to be loaded.
	 *  @return 			   The byte code that represents the actual class after transformation. (Should be returned, even when not transformed)
	 */
	@Override
	public byte[] transform(String name, String transformedName, byte[] basicClass) {
		// transformedName is dotted, so converting it lets it match the slash-keyed map.
		String filteredName = transformedName.replace('.', '/');
		// Null or empty bytes, and classes with no hooks, are returned untouched.
		if (basicClass != null && basicClass.length != 0 && injectionsToPerform.containsKey(filteredName)) {
			int count;
			EventHooker.logger.log(Level.INFO, "Attempting to inject " + (count = injectionsToPerform.get(filteredName).size()) + " Event Hook" + (count != 1 ? "s" : "") + " Into " + filteredName);
			ClassReader reader = new ClassReader(basicClass);
			// With flags 0, ASM computes neither max stack/locals nor stack map frames, so the
			// visitor's output is written exactly as emitted.
			ClassWriter writer = new ClassWriter(0);
			
			// The visitor is built at ASM4 API level and receives a snapshot array of this class's
			// hook profiles.
			InjectionVisitor visitor = new InjectionVisitor(Opcodes.ASM4, writer, injectionsToPerform.get(filteredName).toArray(new MethodProfile[injectionsToPerform.get(filteredName).size()]));
			// Parse flags 0 keep debug info and frames, which are passed through to the writer.
			reader.accept(visitor, 0);
			
			return writer.toByteArray();
		}
		return basicClass;
	}
	
	
	/**
	 * A plain hook holds the target method's name and descriptor plus the router that receives its
	 * events.
	 */
	static class MethodProfile {
		public final RoutingInjectedEventHandler eventHandler;
		public final String name;
		public final String descriptor;
		
		public MethodProfile(RoutingInjectedEventHandler eventHandler, String name, String descriptor) {
			this.eventHandler = eventHandler;
			this.name = name;
			this.descriptor = descriptor;
		}
	}
	
	static class ReturningMethodProfile extends MethodProfile {
		/**
		 * This hides the base eventHandler, which is set to null for this subclass. Read the
		 * handler through a ReturningMethodProfile reference.
		 */
		public final RoutingInjectedReturningEventHandler eventHandler;
		public final String returnType;
		
		public ReturningMethodProfile(RoutingInjectedReturningEventHandler eventHandler, String name, String descriptor, String returnType) {
			super(null, name, descriptor);
			this.eventHandler = eventHandler;
			this.returnType = returnType;
		}
	}
	
	/**
	 * Lookup key for registered handlers. Equality uses class, name and descriptor only, so the
	 * handler and the hook kind play no part.
	 */
	static class StrippedMethodProfile {
		public final String clazz;
		public final String name;
		public final String descriptor;
		
		public StrippedMethodProfile(String clazz, String name, String descriptor) {
			// Hooks are recorded under the slash form, and callers may give the dotted one.
			this.clazz = clazz.replace('.', '/');
			this.name = name;
			this.descriptor = descriptor;
		}
		
		/**
		 * Copies name and descriptor from a profile and pairs them with the given class.
		 */
		public StrippedMethodProfile(String clazz, MethodProfile profile) {
			this.clazz = clazz;
			this.name = profile.name;
			this.descriptor = profile.descriptor;
		}
		
		@Override
		public int hashCode() {
			// Hashes the same three fields that equals compares, so equal keys land in the same
			// bucket.
			return Objects.hashCode(clazz, name, descriptor);
		}
		
		@Override
		public boolean equals(Object other) {
			if (other instanceof StrippedMethodProfile) {
				StrippedMethodProfile otherProfile = (StrippedMethodProfile) other;
				return clazz.equals(otherProfile.clazz) && name.equals(otherProfile.name) && descriptor.equals(otherProfile.descriptor);
			}
			// Objects that are not profiles fall back to identity equality.
			return super.equals(other);
		}
	}
	
}
