/*
 * Finds out, once at coremod setup, which methods should get hooks. injectData collects jars from
 * the libs, mods and mods/<game version> folders under mcLocation and reads each one's
 * injector_methods.txt entry. In a development run it also reads the workspace's
 * src/main/resources copy. Each line is split into class, two name columns, a returning flag,
 * return type and parameter types, then handed to InjectionTransformer so the hook exists before
 * the target class is transformed.
 */
package com.selvatix.eventhooker;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.minecraftforge.fml.relauncher.IFMLCallHook;
import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

import org.apache.logging.log4j.Level;

public class EventHookerSetup implements IFMLCallHook {
	
	/**
	 * Guards against a second injectData call, which would register every hook again.
	 */
	private boolean dataInjected = false;
	
	@Override
	public Void call() throws Exception { return null; }
	
	@Override
	public void injectData(Map<String, Object> data) {
		if (dataInjected) {
			return;
		}
		dataInjected = true;
		
		ArrayList<File> jars = new ArrayList<File>();
		File mcDir = (File) data.get("mcLocation");
		
		File libsDir = new File(mcDir, "libs");
		if (libsDir.exists()) {
			jars.addAll(Arrays.asList(libsDir.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					return pathname.getAbsolutePath().toLowerCase().endsWith(".jar");
				}
				
			})));
		}
		
		File modsDir = new File(mcDir, "mods");
		if (modsDir.exists()) {
			jars.addAll(Arrays.asList(modsDir.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					return pathname.getAbsolutePath().toLowerCase().endsWith(".jar");
				}
				
			})));
			
			// The folder name is the MCVersion annotation value on EventHooker, so with 1.12.2 it
			// is mods/1.12.2.
			File versionDir = new File(modsDir, EventHooker.class.getAnnotation(IFMLLoadingPlugin.MCVersion.class).value());
			if (versionDir.exists()) {
				jars.addAll(Arrays.asList(versionDir.listFiles(new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						return pathname.getAbsolutePath().toLowerCase().endsWith(".jar");
					}
					
				})));
			}
		}
		
		// When the runtime flag is true, deobf is false and column 2 of each line is used as the
		// method name; otherwise column 1 is used.
		boolean deobf = !(Boolean) data.get("runtimeDeobfuscationEnabled");
		
		for (File jarFile : jars) {
			// The try sits inside the loop, so an unreadable jar prints its stack trace and the
			// scan moves on to the next file.
			try(JarFile jar = new JarFile(jarFile)) {
				if (jar != null) {
					JarEntry entry = jar.getJarEntry("injector_methods.txt");
					if (entry != null) {
						try(InputStream stream = jar.getInputStream(entry)) {
							StringBuilder builder = new StringBuilder();
							int b;
							// Each byte becomes one char, so the file is read as single-byte text.
							while ((b = stream.read()) >= 0) {
								builder.append((char) b);
							}
							// Any run of CR/LF together with the whitespace around it is one
							// separator, so "a\r\n\r\n  b" gives ["a","b"]. An empty file gives
							// one empty line, which then fails the five-field check below.
							String[] methods = builder.toString().split("\\s*[\\n\\r][\\n\\r]*\\s*");
							EventHooker.logger.log(Level.INFO, "Found method" + (methods.length != 1 ? "s" : "") + " to inject from " + jar.getName() + ":");
							for (int i = 0; i < methods.length; i++) {
								EventHooker.logger.log(Level.INFO, " - " + methods[i]);
								String[] methodParams = methods[i].split("\\s*,\\s*");
								// Boolean.parseBoolean treats anything but "true" (any case) as
								// false. A line with exactly five fields has no parameter types.
								if (methodParams.length == 5) {
									registerMethodToInject(methodParams[0], methodParams[deobf ? 1 : 2], Boolean.parseBoolean(methodParams[3]), methodParams[4]);
								} else if (methodParams.length > 5) {
									registerMethodToInject(methodParams[0], methodParams[deobf ? 1 : 2], Boolean.parseBoolean(methodParams[3]), methodParams[4], Arrays.copyOfRange(methodParams, 5, methodParams.length));
								} else {
									EventHooker.logger.log(Level.WARN, " - Failed to inject: " + methods[i]);
									EventHooker.logger.log(Level.WARN, " - Incorrectly formated method signature.");
								}
							}
						}
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		File devFile;
		// The regex strips up to two trailing path segments, so "/ws/proj/run/." becomes
		// "/ws/proj" and "/ws/proj/run" becomes "/ws". The file is only looked for when deobf is
		// true.
		if (deobf && (devFile = new File(mcDir.getAbsolutePath().replaceAll("[\\\\\\/][\\w\\.]*[\\\\\\/]*[\\w\\.]*$", "") + "/src/main/resources/injector_methods.txt")).exists()) {
			try (InputStream stream = new FileInputStream(devFile)) {
				StringBuilder builder = new StringBuilder();
				int b;
				while ((b = stream.read()) >= 0) {
					builder.append((char) b);
				}
				String[] methods = builder.toString().split("\\s*[\\n\\r][\\n\\r]*\\s*");
				EventHooker.logger.log(Level.INFO, "Found methods to inject from workspace mod:");
				for (int i = 0; i < methods.length; i++) {
					EventHooker.logger.log(Level.INFO, " - " + methods[i]);
					String[] methodParams = methods[i].split("\\s*,\\s*");
					// Unlike the jar scan, lines with fewer than five fields are skipped here
					// without a warning.
					if (methodParams.length == 5) {
						registerMethodToInject(methodParams[0], methodParams[deobf ? 1 : 2], Boolean.parseBoolean(methodParams[3]), methodParams[4]);
					} else if (methodParams.length > 5) {
						registerMethodToInject(methodParams[0], methodParams[deobf ? 1 : 2], Boolean.parseBoolean(methodParams[3]), methodParams[4], Arrays.copyOfRange(methodParams, 5, methodParams.length));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The returning flag chooses which transformer registry gets the hook. When called with four
	 * arguments, paramTypes is an empty array.
	 */
	private void registerMethodToInject(String clazz, String methodName, boolean returning, String returnType, String... paramTypes) {
		if (returning) {
			InjectionTransformer.registerReturningMethodToInject(clazz, methodName, returnType, paramTypes);
		} else {
			InjectionTransformer.registerMethodToInject(clazz, methodName, returnType, paramTypes);
		}
	}
	
}
