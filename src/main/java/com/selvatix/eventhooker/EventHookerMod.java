/*
 * Gives the coremod its mod-list entry: a fixed id, name and version, plus metadata from the
 * loader's metadata collection or, if none was bound before first use, from built-in defaults.
 * Returning true from registerBus without subscribing to anything keeps the container in loading
 * while it handles no lifecycle events.
 */
package com.selvatix.eventhooker;

import com.google.common.collect.Maps;
import com.google.common.eventbus.EventBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.fml.common.DummyModContainer;
import net.minecraftforge.fml.common.LoadController;
import net.minecraftforge.fml.common.MetadataCollection;
import net.minecraftforge.fml.common.ModMetadata;

/**
 * Just a mod to display the mod's details in the mods list
 */
public class EventHookerMod extends DummyModContainer {
	
	public static final String MODID = "eventhooker";
	public static final String NAME = "Event Hooker";
	public static final String VERSION = "1.1.6";
	
	/**
	 * Static and filled lazily, so whichever of bindMetadata or the first getter call runs first
	 * decides its value; a later bindMetadata replaces the default.
	 */
	private static ModMetadata metaData;
	
	@Override
	public String getModId() { return MODID; }
	
	@Override
	public String getName() { return NAME; }
	
	@Override
	public String getVersion() { return VERSION; }
	
	@Override
	public String getDisplayVersion() { return VERSION; }
	
	@Override
	public String toString() { return MODID; }
	
	@Override
	public ModMetadata getMetadata() {
		// Falls back to the built-in defaults when bindMetadata has not run yet.
		if (metaData == null) {
			metaData = generateMetadata();
		}
		return metaData;
	}
	
	@Override
	public boolean registerBus(EventBus bus, LoadController controller) { return true; }
	
	@Override
	public void bindMetadata(MetadataCollection mc) {
		HashMap<String, Object> extraData = new HashMap<String, Object>();
		extraData.put("name", NAME);
		extraData.put("version", VERSION);
		// The extra map supplies the name and version for the entry looked up under MODID.
		metaData = mc.getMetadataForId(MODID, extraData);
	}
	
	@Override
	public Map<String, String> getSharedModDescriptor() {
		Map<String, String> descriptor = Maps.newHashMap();
		
		descriptor.put("modsystem", "FML");
		descriptor.put("id", getModId());
		descriptor.put("version", getDisplayVersion());
		descriptor.put("name", getName());
		
		// The same lazy fallback as getMetadata, so the url, authors and description below are
		// never read from a null object.
		if (metaData == null) {
			metaData = generateMetadata();
		}
		
		descriptor.put("url", metaData.url);
		descriptor.put("authors", metaData.getAuthorList());
		descriptor.put("description", metaData.description);

		return descriptor;
	}
	
	/**
	 * Leaves the url field unset, so the shared descriptor's url is null whenever these defaults
	 * are used.
	 */
	private ModMetadata generateMetadata() {
		ModMetadata dummy = new ModMetadata();
		
		dummy.modId = MODID;
		dummy.name = NAME;
		dummy.version = VERSION;
		dummy.description = "A coremod that allows for easily injecting event hooks into existing methods.";
		dummy.authorList = Arrays.asList("ExampleAuthor");
		dummy.credits = "Nobody but yours truly ;)";
		
		return dummy;
	}
	
}
