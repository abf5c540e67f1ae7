/*
 * Registers the coremod with Forge's loading plugin system by naming three classes as strings: the
 * class transformer that rewrites hooked methods, the mod container for the mod list, and the
 * setup hook that reads hook definitions. It has no access transformer and ignores the injected
 * data.
 */
package com.selvatix.eventhooker;

import java.util.Map;

import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Excluding this package keeps the plugin's own classes from passing through class transformers.
 */
@IFMLLoadingPlugin.TransformerExclusions("com.selvatix.eventhooker")
@IFMLLoadingPlugin.SortingIndex(1000001)
@IFMLLoadingPlugin.Name(EventHookerMod.NAME)
@IFMLLoadingPlugin.MCVersion("1.12.2")
public class EventHooker implements IFMLLoadingPlugin {
	
	/**
	 * Shared by the setup hook and the transformer for their hook and injection messages.
	 */
	public static final Logger logger = LogManager.getLogger(EventHookerMod.NAME);
	
	@Override
	public String[] getASMTransformerClass() {
		return new String[] { "com.selvatix.eventhooker.InjectionTransformer" };
	}
	
	@Override
	public String getModContainerClass() {
		return "com.selvatix.eventhooker.EventHookerMod";
	}
	
	@Override
	public String getSetupClass() {
		return "com.selvatix.eventhooker.EventHookerSetup";
	}
	
	@Override
	public void injectData(Map<String, Object> data) {}
	
	@Override
	public String getAccessTransformerClass() {
		return null;
	}
	
}
