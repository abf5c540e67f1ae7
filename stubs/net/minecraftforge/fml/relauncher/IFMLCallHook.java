// Stand-in for the host (Minecraft Forge 1.12.2): only the members this mod uses, not packed into the mod jar.
package net.minecraftforge.fml.relauncher;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A coremod's setup class: given the host's data, then called once.
 */
public interface IFMLCallHook extends Callable<Void> {
	
	/**
	 * @param data Holds "mcLocation" (the game folder, a File) and "runtimeDeobfuscationEnabled"
	 *             (a Boolean, true in an obfuscated game).
	 */
	void injectData(Map<String, Object> data);
	
}
