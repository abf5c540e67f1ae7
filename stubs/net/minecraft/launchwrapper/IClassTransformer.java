// Stand-in for the host (LaunchWrapper): only the members this mod uses, not packed into the mod jar.
package net.minecraft.launchwrapper;

/**
 * Rewrites a class's bytes before the game's class loader defines it.
 */
public interface IClassTransformer {
	
	/**
	 * @return The class's bytes, transformed or as they came.
	 */
	byte[] transform(String name, String transformedName, byte[] basicClass);
	
}
