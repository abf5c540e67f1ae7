// Stand-in for the host (Minecraft Forge 1.12.2): only the members this mod uses, not packed into the mod jar.
package net.minecraftforge.fml.relauncher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;

/**
 * A coremod's loading plugin, created by name from the FMLCorePlugin attribute of its jar.
 */
public interface IFMLLoadingPlugin {
	
	/**
	 * @return The class names of the transformers that every loaded class is passed through.
	 */
	String[] getASMTransformerClass();
	
	/**
	 * @return The class name of the mod container that stands for the coremod in the mods list.
	 */
	String getModContainerClass();
	
	/**
	 * @return The class name of an IFMLCallHook run once before the game's classes load.
	 */
	String getSetupClass();
	
	void injectData(Map<String, Object> data);
	
	String getAccessTransformerClass();
	
	/**
	 * Package prefixes whose classes are never passed through the transformers.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	@interface TransformerExclusions {
		String[] value();
	}
	
	/**
	 * The plugin's place among the coremods.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	@interface SortingIndex {
		int value();
	}
	
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	@interface Name {
		String value();
	}
	
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	@interface MCVersion {
		String value();
	}
	
}
