// Stand-in for the host (Minecraft Forge 1.12.2): only the members this mod uses, not packed into the mod jar.
package net.minecraftforge.fml.common;

/**
 * The host's mod loading state machine; this mod only receives it.
 */
public class LoadController {
	
}
