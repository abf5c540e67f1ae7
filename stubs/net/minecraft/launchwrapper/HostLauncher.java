// Stand-in for the host (Minecraft Forge 1.12.2 and LaunchWrapper): it loads a coremod as the game
// does and runs a main class through its transformers. Not packed into the mod jar.
package net.minecraft.launchwrapper;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import net.minecraftforge.fml.common.DummyModContainer;
import net.minecraftforge.fml.common.ModMetadata;
import net.minecraftforge.fml.relauncher.IFMLCallHook;
import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

public class HostLauncher {
	
	/**
	 * Arguments: the mod jar (also on the class path), the game folder, whether the game is
	 * obfuscated (true or false), the game's class path, its main class, then that class's
	 * arguments.
	 */
	public static void main(String[] args) throws Exception {
		// The host shows log lines from INFO up; log4j-api alone has only its simple logger.
		System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
		System.setProperty("org.apache.logging.log4j.simplelog.level", "INFO");
		
		String pluginClass;
		try (JarFile jar = new JarFile(args[0])) {
			pluginClass = jar.getManifest().getMainAttributes().getValue("FMLCorePlugin");
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("mcLocation", new File(args[1]));
		data.put("runtimeDeobfuscationEnabled", Boolean.parseBoolean(args[2]));
		IFMLLoadingPlugin plugin = (IFMLLoadingPlugin) Class.forName(pluginClass).newInstance();
		plugin.injectData(data);
		
		IFMLCallHook setup = (IFMLCallHook) Class.forName(plugin.getSetupClass()).newInstance();
		setup.injectData(data);
		setup.call();
		
		ModMetadata mod = ((DummyModContainer) Class.forName(plugin.getModContainerClass()).newInstance()).getMetadata();
		System.out.println("Mods list: " + mod.name + " (" + mod.modId + ") " + mod.version + " by " + mod.getAuthorList() + ": " + mod.description);
		
		List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();
		for (String transformer : plugin.getASMTransformerClass()) {
			transformers.add((IClassTransformer) Class.forName(transformer).newInstance());
		}
		IFMLLoadingPlugin.TransformerExclusions exclusions = plugin.getClass().getAnnotation(IFMLLoadingPlugin.TransformerExclusions.class);
		
		String[] gamePath = args[3].split(File.pathSeparator);
		URL[] urls = new URL[gamePath.length];
		for (int i = 0; i < gamePath.length; i++) {
			urls[i] = new File(gamePath[i]).toURI().toURL();
		}
		ClassLoader loader = new TransformingClassLoader(urls, exclusions != null ? exclusions.value() : new String[0], transformers);
		Class.forName(args[4], true, loader).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 5, args.length));
	}
	
	/**
	 * Defines the game's classes from its class path after passing their bytes through the
	 * transformers. Excluded classes, and all that the game's class path lacks (the JDK, the
	 * libraries and the coremod), come from the parent untouched.
	 */
	public static class TransformingClassLoader extends URLClassLoader {
		
		private final String[] exclusions;
		private final List<IClassTransformer> transformers;
		
		public TransformingClassLoader(URL[] urls, String[] exclusions, List<IClassTransformer> transformers) {
			super(urls, HostLauncher.class.getClassLoader());
			this.exclusions = exclusions;
			this.transformers = transformers;
		}
		
		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				if (loaded != null) {
					return loaded;
				}
				for (String exclusion : exclusions) {
					if (name.startsWith(exclusion)) {
						return super.loadClass(name, resolve);
					}
				}
				URL resource = findResource(name.replace('.', '/') + ".class");
				if (resource == null) {
					return super.loadClass(name, resolve);
				}
				byte[] bytes;
				try (InputStream stream = resource.openStream()) {
					bytes = ByteStreams.toByteArray(stream);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
				for (IClassTransformer transformer : transformers) {
					bytes = transformer.transform(name, name, bytes);
				}
				return defineClass(name, bytes, 0, bytes.length);
			}
		}
		
	}
	
}
