package com.selvatix.eventhooker;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.logging.log4j.Level;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import com.selvatix.eventhooker.InjectionTransformer.MethodProfile;
import com.selvatix.eventhooker.InjectionTransformer.ReturningMethodProfile;
import com.selvatix.eventhooker.InjectionTransformer.StrippedMethodProfile;

/**
 * Class visitor that wraps each method matching a MethodProfile by name and descriptor, adding
 * code at its start that calls a registered event handler.
 */
public class InjectionVisitor extends ClassVisitor{
	
	/**
	 * Injected bytecode reads these lists by class and field name through GETSTATIC and indexes
	 * them by the id fixed at injection, so entries must never be removed or reordered and the
	 * fields must not be renamed.
	 */
	public static final ArrayList<RoutingInjectedEventHandler> eventHandlers = new ArrayList<RoutingInjectedEventHandler>();
	public static final ArrayList<RoutingInjectedReturningEventHandler> returningEventHandlers = new ArrayList<RoutingInjectedReturningEventHandler>();
	/**
	 * Each new key gets the map's size before the put as its id, so ids count up from 0 in
	 * injection order.
	 */
	protected static final HashMap<StrippedMethodProfile, Integer> injectedMethodIDs = new HashMap<StrippedMethodProfile, Integer>();
	protected static final HashMap<StrippedMethodProfile, Integer> injectedReturningMethodIDs = new HashMap<StrippedMethodProfile,Integer>();
	
	private MethodProfile[] methodsToInject;
	private String clazz;
	
	public InjectionVisitor(int api, ClassVisitor cv, MethodProfile[] methodsToInject) {
		super(api, cv);
		this.methodsToInject = methodsToInject;
	}
	
	@Override
	public void visit(int version, int access, String name, String signature,
			String superName, String[] interfaces) {
		super.visit(version, access, name, signature, superName, interfaces);
		// ASM calls visit before any visitMethod, so clazz holds the owning class's internal name
		// when ids are recorded.
		this.clazz = name;
	}
	
	@Override
	public MethodVisitor visitMethod(int access, String name, String descriptor, String generics, String[] exceptions) {
		MethodProfile method = null;
		MethodProfile returningMethod = null;
		ArrayList<String> params = new ArrayList<String>();
		ArrayList<String> returningParams = new ArrayList<String>();
		// If several profiles match, the last plain one and the last returning one win, so at most
		// one of each kind is applied.
		for(int i = 0; i < methodsToInject.length; i++)
			if(methodsToInject[i].name.equals(name) && methodsToInject[i].descriptor.equals(descriptor)) {
				ArrayList<String> tempParams = new ArrayList<String>();
				StringBuilder buildingParam = null;
				boolean isProcessingType = false;

				// Splits the parameter list into one descriptor per parameter and ignores the
				// return type. For example, "(I[JLjava/lang/String;)V" gives "I", "[J",
				// "Ljava/lang/String;".
				for(char c : descriptor.toCharArray())
					if(c == '(')
						continue;
					else if(c == ')')
						break;
					else {
						if(buildingParam == null)
							buildingParam = new StringBuilder(""+c);
						else
							buildingParam.append(c);
						// An 'L' only opens an object type when outside one, so letters inside a
						// class name do not restart it.
						if(!isProcessingType && c == 'L')
							isProcessingType = true;
						if(isProcessingType && c == ';')
							isProcessingType = false;
						// A '[' stays pending so the array prefix joins its element type.
						if(!isProcessingType && c != '[') {
							tempParams.add(buildingParam.toString());
							buildingParam = null;
						}
					}
				if(buildingParam != null)
					tempParams.add(buildingParam.toString());
				if(methodsToInject[i] instanceof ReturningMethodProfile) {
					returningParams = tempParams;
					returningMethod = methodsToInject[i]; 
				} else {
					params = tempParams;
					method = methodsToInject[i]; 
				}
			}
		// With both hooks, the returning injector wraps the plain one. The plain handler's code is
		// emitted and runs first, then the returning handler may end the method early.
		if(method != null)
			if(returningMethod != null) {
				injectedMethodIDs.put(new StrippedMethodProfile(this.clazz, method), injectedMethodIDs.size());
				injectedReturningMethodIDs.put(new StrippedMethodProfile(this.clazz, returningMethod), injectedReturningMethodIDs.size());
				EventHooker.logger.log(Level.INFO, "Injected event hook into "+name);
				EventHooker.logger.log(Level.INFO, "Injected returning event hook into "+name);
				// The ACC_STATIC bit decides whether local 0 holds this or the first parameter.
				return new ReturningMethodInjector(((ReturningMethodProfile)returningMethod).eventHandler, (access & Opcodes.ACC_STATIC) != 0, returningParams.toArray(new String[returningParams.size()]), ((ReturningMethodProfile)returningMethod).returnType, new MethodInjector(method.eventHandler, (access & Opcodes.ACC_STATIC) != 0, params.toArray(new String[params.size()]), super.visitMethod(access, name, descriptor, generics, exceptions)));
			} else {
				injectedMethodIDs.put(new StrippedMethodProfile(this.clazz, method), injectedMethodIDs.size());
				EventHooker.logger.log(Level.INFO, "Injected event hook into "+name);
				return new MethodInjector(method.eventHandler, (access & Opcodes.ACC_STATIC) != 0, params.toArray(new String[params.size()]), super.visitMethod(access, name, descriptor, generics, exceptions));
			}
		else if(returningMethod != null) {
			injectedReturningMethodIDs.put(new StrippedMethodProfile(this.clazz, returningMethod), injectedReturningMethodIDs.size());
			EventHooker.logger.log(Level.INFO, "Injected returning event hook into "+name);
			return new ReturningMethodInjector(((ReturningMethodProfile)returningMethod).eventHandler, (access & Opcodes.ACC_STATIC) != 0, returningParams.toArray(new String[returningParams.size()]), ((ReturningMethodProfile)returningMethod).returnType, super.visitMethod(access, name, descriptor, generics, exceptions));
		} else
			return super.visitMethod(access, name, descriptor, generics, exceptions);
	}
	
	/**
	 * The local slot of parameter i (after this, unless static), or the first slot after the
	 * parameters when i is their count. A long or a double takes two slots.
	 */
	static int localIndex(boolean isStatic, String[] params, int i) {
		int local = isStatic ? 0 : 1;
		for(int j = 0; j < i; j++)
			local += params[j].equals("J") || params[j].equals("D") ? 2 : 1;
		return local;
	}
	
	/**
	 * Adds code that packs the method's arguments into an Object[] and passes them, with this or
	 * null, to the handler registered at construction.
	 */
	class MethodInjector extends MethodVisitor {

		private final boolean isStatic;
		private final String[] params;
		private final int id;
		private final ArrayList<Label> lineLabels = new ArrayList<Label>();
		private boolean madeLineNumbers = false;
		
		public MethodInjector(RoutingInjectedEventHandler eventHandler, boolean isStatic, String[] params, MethodVisitor mv) {
			super(InjectionVisitor.this.api, mv);
			this.isStatic = isStatic;
			this.params = params;
			// The id is the handler's index in eventHandlers, and the generated code looks it up
			// by this index at run time.
			this.id = eventHandlers.size();
			eventHandlers.add(eventHandler);
		}
		
		@Override
		public void visitCode() {
			super.visitCode();
			int p = this.params.length;
			// The array goes in the first local after the parameters. For example, an instance
			// method (II)V has this in 0 and its parameters in 1 and 2, so the array uses 3.
			int arraySlot = localIndex(this.isStatic, this.params, p);
			// Labels are kept so visitLineNumber can give the injected code a line number.
			Label l0 = new Label();
			this.visitLabel(l0);
			lineLabels.add(l0);
			this.visitIntInsn(Opcodes.BIPUSH, p); // Push int
			this.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object"); // Initialize array of size p
			this.visitVarInsn(Opcodes.ASTORE, arraySlot); // Save object array
			for(int i = 0; i < p; i++) {
				Label ln = new Label();
				this.visitLabel(ln);
				this.lineLabels.add(ln);
				this.visitVarInsn(Opcodes.ALOAD, arraySlot); // Load object array
				this.visitIntInsn(Opcodes.BIPUSH, i); // Push index
				String param = this.params[i];
				// Primitives are boxed so they fit in the Object[]. Any other descriptor,
				// including arrays, is stored as the reference itself.
				if(param.equals("I")) { // int
					this.visitVarInsn(Opcodes.ILOAD, localIndex(this.isStatic, this.params, i)); // Push parameter
					this.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false); // Box to java/lang/Integer
				} else if(param.equals("S")) { // short
					this.visitVarInsn(Opcodes.ILOAD, localIndex(this.isStatic, this.params, i)); // Push parameter
					this.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Short", "valueOf", "(S)Ljava/lang/Short;", false); // Box to java/lang/Short
				} else if(param.equals("B")) { // byte
					this.visitVarInsn(Opcodes.ILOAD, localIndex(this.isStatic, this.params, i)); // Push parameter
					this.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Byte", "valueOf", "(B)Ljava/lang/Byte;", false); // Box to java/lang/Byte
				} else if(param.equals("C")) { // char
					this.visitVarInsn(Opcodes.ILOAD, localIndex(this.isStatic, this.params, i)); // Push parameter
					this.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Character", "valueOf", "(C)Ljava/lang/Character;", false); // Box to java/lang/Character
				} else if(param.equals("Z")) { // boolean
					this.visitVarInsn(Opcodes.ILOAD, localIndex(this.isStatic, this.params, i)); // Push parameter
					this.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Boolean", "valueOf", "(Z)Ljava/lang/Boolean;", false); // Box to java/lang/Boolean
				} else if(param.equals("F")) { // float
					this.visitVarInsn(Opcodes.FLOAD, localIndex(this.isStatic, this.params, i)); // Push parameter
					this.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Float", "valueOf", "(F)Ljava/lang/Float;", false); // Box to java/lang/Float
				} else if(param.equals("D")) { // double
					this.visitVarInsn(Opcodes.DLOAD, localIndex(this.isStatic, this.params, i)); // Push parameter
					this.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Double", "valueOf", "(D)Ljava/lang/Double;", false); // Box to java/lang/Double
				} else if(param.equals("J")) { // long
					this.visitVarInsn(Opcodes.LLOAD, localIndex(this.isStatic, this.params, i)); // Push parameter
					this.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Long", "valueOf", "(J)Ljava/lang/Long;", false); // Box to java/lang/Long
				} else
					this.visitVarInsn(Opcodes.ALOAD, localIndex(this.isStatic, this.params, i)); // Push parameter
				this.visitInsn(Opcodes.AASTORE); // Place into object array
			}
			Label ln2 = new Label();
			this.visitLabel(ln2);
			this.lineLabels.add(ln2);
			this.visitFieldInsn(Opcodes.GETSTATIC, "com/selvatix/eventhooker/InjectionVisitor", "eventHandlers", "Ljava/util/ArrayList;"); // Push the ArrayList of event handlers
			this.visitLdcInsn(id); // Push the index of the one we injected
			this.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/ArrayList", "get", "(I)Ljava/lang/Object;", false); // Retrieve that handler
			this.visitTypeInsn(Opcodes.CHECKCAST, "com/selvatix/eventhooker/InjectedEventHandler"); // Cast it to its actual class
			if(this.isStatic)
				this.visitInsn(Opcodes.ACONST_NULL); // Push null for a class instance, since static methods don't have one
			else
				this.visitVarInsn(Opcodes.ALOAD, 0); // Push this
			this.visitVarInsn(Opcodes.ALOAD, arraySlot); // Push the object array of parameters
			this.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "com/selvatix/eventhooker/InjectedEventHandler", "onEvent", "(Ljava/lang/Object;[Ljava/lang/Object;)V", false); // Call InjectedEventHandler.onEvent(Object, Object[])
		}
		
		@Override
		public void visitMaxs(int maxStack, int maxLocals) {
			super.visitMaxs(Math.max(maxStack, 4), Math.max(maxLocals, localIndex(this.isStatic, this.params, this.params.length) + 1)); // Visit the max stack and locals size, ensuring that the array object and parameters (plus this, if not static) will fit
		}
		
		@Override
		public void visitLineNumber(int line, Label start) {
			// The first line number of the original code is also given to every injected label,
			// once, so injected instructions report that line in stack traces.
			if(!this.madeLineNumbers) {
				for(Label l : this.lineLabels)
					super.visitLineNumber(line, l);
				this.madeLineNumbers = true;
			}
			super.visitLineNumber(line, start);
		}
		
	}

	/**
	 * Works like MethodInjector, but the handler returns InjectedEventReturnData. Null lets the
	 * original body run, and non-null makes the method return that data's value at once.
	 */
	class ReturningMethodInjector extends MethodVisitor {

		private final boolean isStatic;
		private final String[] params;
		private final String returnType;
		private final int id;
		private final ArrayList<Label> lineLabels = new ArrayList<Label>();
		private boolean madeLineNumbers = false;
		
		public ReturningMethodInjector(RoutingInjectedReturningEventHandler eventHandler, boolean isStatic, String[] params, String returnType, MethodVisitor mv) {
			super(InjectionVisitor.this.api, mv);
			this.isStatic = isStatic;
			this.params = params;
			this.returnType = returnType;
			// This is the index into returningEventHandlers that the generated lookup uses.
			this.id = returningEventHandlers.size();
			returningEventHandlers.add(eventHandler);
		}
		
		@Override
		public void visitCode() {
			super.visitCode();
			int p = this.params.length;
			int arraySlot = localIndex(this.isStatic, this.params, p);
			Label l0 = new Label();
			this.visitLabel(l0);
			lineLabels.add(l0);
			this.visitIntInsn(Opcodes.BIPUSH, p); // Push int
			this.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object"); // Initialize array of size p
			this.visitVarInsn(Opcodes.ASTORE, arraySlot); // Save object array
			for(int i = 0; i < p; i++) {
				Label ln = new Label();
				this.visitLabel(ln);
				this.lineLabels.add(ln);
				this.visitVarInsn(Opcodes.ALOAD, arraySlot); // Load object array
				this.visitIntInsn(Opcodes.BIPUSH, i); // Push index
				String param = this.params[i];
				if(param.equals("I")) { // int
					this.visitVarInsn(Opcodes.ILOAD, localIndex(this.isStatic, this.params, i)); // Push parameter
					this.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false); // Box to java/lang/Integer
				} else if(param.equals("S")) { // short
					this.visitVarInsn(Opcodes.ILOAD, localIndex(this.isStatic, this.params, i)); // Push parameter
					this.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Short", "valueOf", "(S)Ljava/lang/Short;", false); // Box to java/lang/Short
				} else if(param.equals("B")) { // byte
					this.visitVarInsn(Opcodes.ILOAD, localIndex(this.isStatic, this.params, i)); // Push parameter
					this.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Byte", "valueOf", "(B)Ljava/lang/Byte;", false); // Box to java/lang/Byte
				} else if(param.equals("C")) { // char
					this.visitVarInsn(Opcodes.ILOAD, localIndex(this.isStatic, this.params, i)); // Push parameter
					this.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Character", "valueOf", "(C)Ljava/lang/Character;", false); // Box to java/lang/Character
				} else if(param.equals("Z")) { // boolean
					this.visitVarInsn(Opcodes.ILOAD, localIndex(this.isStatic, this.params, i)); // Push parameter
					this.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Boolean", "valueOf", "(Z)Ljava/lang/Boolean;", false); // Box to java/lang/Boolean
				} else if(param.equals("F")) { // float
					this.visitVarInsn(Opcodes.FLOAD, localIndex(this.isStatic, this.params, i)); // Push parameter
					this.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Float", "valueOf", "(F)Ljava/lang/Float;", false); // Box to java/lang/Float
				} else if(param.equals("D")) { // double
					this.visitVarInsn(Opcodes.DLOAD, localIndex(this.isStatic, this.params, i)); // Push parameter
					this.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Double", "valueOf", "(D)Ljava/lang/Double;", false); // Box to java/lang/Double
				} else if(param.equals("J")) { // long
					this.visitVarInsn(Opcodes.LLOAD, localIndex(this.isStatic, this.params, i)); // Push parameter
					this.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Long", "valueOf", "(J)Ljava/lang/Long;", false); // Box to java/lang/Long
				} else
					this.visitVarInsn(Opcodes.ALOAD, localIndex(this.isStatic, this.params, i)); // Push parameter
				this.visitInsn(Opcodes.AASTORE); // Place into object array
			}
			Label ln2 = new Label();
			this.visitLabel(ln2);
			this.lineLabels.add(ln2);
			this.visitFieldInsn(Opcodes.GETSTATIC, "com/selvatix/eventhooker/InjectionVisitor", "returningEventHandlers", "Ljava/util/ArrayList;"); // Push the ArrayList of returning event handlers
			this.visitLdcInsn(id); // Push the index of the one we injected
			this.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/ArrayList", "get", "(I)Ljava/lang/Object;", false); // Retrieve that handler
			this.visitTypeInsn(Opcodes.CHECKCAST, "com/selvatix/eventhooker/InjectedReturningEventHandler"); // Cast it to its actual class
			if(this.isStatic)
				this.visitInsn(Opcodes.ACONST_NULL); // Push null for a class instance, since static methods don't have one
			else
				this.visitVarInsn(Opcodes.ALOAD, 0); // Push this
			this.visitVarInsn(Opcodes.ALOAD, arraySlot); // Push the object array of parameters
			this.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "com/selvatix/eventhooker/InjectedReturningEventHandler", "onEvent", "(Ljava/lang/Object;[Ljava/lang/Object;)Lcom/selvatix/eventhooker/InjectedEventReturnData;", false); // Call InjectedReturningEventHandler.onEvent(Object, Object[])
			// The return data lives one slot past the argument array, and visitMaxs reserves both
			// slots.
			this.visitVarInsn(Opcodes.ASTORE,  arraySlot + 1); // Save InjectedEventReturnData
			Label lCheck = new Label();
			this.visitLabel(lCheck);
			this.lineLabels.add(lCheck);
			Label lOriginal = new Label();
			// The appended locals are listed in slot order: the argument array, then the return
			// data.
			this.visitFrame(Opcodes.F_APPEND, 2, new Object[] { "[Ljava/lang/Object;", "com/selvatix/eventhooker/InjectedEventReturnData"}, 0, null);
			this.visitVarInsn(Opcodes.ALOAD,  arraySlot + 1); // Restore InjectedEventReturnData
			this.visitJumpInsn(Opcodes.IFNULL, lOriginal); // If no handler returned data, continue with the original method
			// A null or "V" return type emits a bare RETURN and ignores getReturnValue.
			if(this.returnType != null && !this.returnType.equals("V")) {
				this.visitVarInsn(Opcodes.ALOAD,  arraySlot + 1); // Restore InjectedEventReturnData
				this.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "com/selvatix/eventhooker/InjectedEventReturnData", "getReturnValue", "()Ljava/lang/Object;", false); // Get the return value
				// Each CHECKCAST must match the method's return descriptor. A wrong boxed type
				// throws ClassCastException and a null value throws NullPointerException on
				// unboxing, both inside the hooked method.
				if(this.returnType.equals("I")) { // int
					this.visitTypeInsn(Opcodes.CHECKCAST, "java/lang/Integer"); // Ensure the correct datatype
					this.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Integer", "intValue", "()I", false); // Unbox it into an int
					this.visitInsn(Opcodes.IRETURN);
				} else if(this.returnType.equals("S")) { // short
					this.visitTypeInsn(Opcodes.CHECKCAST, "java/lang/Short"); // Ensure the correct datatype
					this.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Short", "shortValue", "()S", false); // Unbox it into a short
					this.visitInsn(Opcodes.IRETURN);
				} else if(this.returnType.equals("B")) { // byte
					this.visitTypeInsn(Opcodes.CHECKCAST, "java/lang/Byte"); // Ensure the correct datatype
					this.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Byte", "byteValue", "()B", false); // Unbox it into a byte
					this.visitInsn(Opcodes.IRETURN);
				} else if(this.returnType.equals("C")) { // char
					this.visitTypeInsn(Opcodes.CHECKCAST, "java/lang/Character"); // Ensure the correct datatype
					this.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Character", "charValue", "()C", false); // Unbox it into a char
					this.visitInsn(Opcodes.IRETURN);
				} else if(this.returnType.equals("Z")) { // boolean
					this.visitTypeInsn(Opcodes.CHECKCAST, "java/lang/Boolean"); // Ensure the correct datatype
					this.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Boolean", "booleanValue", "()Z", false); // Unbox it into a boolean
					this.visitInsn(Opcodes.IRETURN);
				} else if(this.returnType.equals("F")) { // float
					this.visitTypeInsn(Opcodes.CHECKCAST, "java/lang/Float"); // Ensure the correct datatype
					this.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Float", "floatValue", "()F", false); // Unbox it into a float
					this.visitInsn(Opcodes.FRETURN);
				} else if(this.returnType.equals("D")) { // double
					this.visitTypeInsn(Opcodes.CHECKCAST, "java/lang/Double"); // Ensure the correct datatype
					this.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Double", "doubleValue", "()D", false); // Unbox it into a double
					this.visitInsn(Opcodes.DRETURN);
				} else if(this.returnType.equals("J")) { // long
					this.visitTypeInsn(Opcodes.CHECKCAST, "java/lang/Long"); // Ensure the correct datatype
					this.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Long", "longValue", "()J", false); // Unbox it into a long
					this.visitInsn(Opcodes.LRETURN);
				} else { // Object or array
					this.visitTypeInsn(Opcodes.CHECKCAST, Type.getType(this.returnType).getInternalName()); // Ensure the correct datatype
					this.visitInsn(Opcodes.ARETURN);
				}
			} else // void method
				this.visitInsn(Opcodes.RETURN); // Return to calling method as normal.
			// Back to the method's entry locals, so its own relative frames start from them.
			this.visitFrame(Opcodes.F_CHOP, 2, null, 0, null);
			// The original method body follows this label and is reached only when the handler
			// returned null.
			this.visitLabel(lOriginal);
		}
		
		@Override
		public void visitMaxs(int maxStack, int maxLocals) {
			super.visitMaxs(Math.max(maxStack, 4), Math.max(maxLocals, localIndex(this.isStatic, this.params, this.params.length) + 2)); // Visit the max stack and locals size, ensuring that the array object, the return data and parameters (plus this, if not static) will fit
		}
		
		@Override
		public void visitLineNumber(int line, Label start) {
			if(!this.madeLineNumbers) {
				for(Label l : this.lineLabels)
					super.visitLineNumber(line, l);
				this.madeLineNumbers = true;
			}
			super.visitLineNumber(line, start);
		}
		
	}
	
}
