// Stand-in for the host (Minecraft Forge 1.12.2): only the members this mod uses, not packed into the mod jar.
package net.minecraftforge.fml.common;

import com.google.common.eventbus.EventBus;

import java.util.Map;

/**
 * A mod container for a mod that has no mod class of its own, such as a coremod.
 */
public abstract class DummyModContainer {
	
	public abstract String getModId();
	
	public abstract String getName();
	
	public abstract String getVersion();
	
	public abstract String getDisplayVersion();
	
	public abstract ModMetadata getMetadata();
	
	public abstract boolean registerBus(EventBus bus, LoadController controller);
	
	public abstract void bindMetadata(MetadataCollection mc);
	
	public abstract Map<String, String> getSharedModDescriptor();
	
}
