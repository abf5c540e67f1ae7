/*
 * Checks the plugin as the host sees it: its annotations, the classes it names by string, and the
 * details it shows in the mods list. Each named class is created by reflection, as the host does,
 * so a wrong name or a class of the wrong type fails here.
 */
package com.selvatix.eventhooker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraftforge.fml.common.DummyModContainer;
import net.minecraftforge.fml.common.MetadataCollection;
import net.minecraftforge.fml.common.ModMetadata;
import net.minecraftforge.fml.relauncher.IFMLCallHook;
import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EventHookerTest {
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void forgeCreatesThePluginAndTheClassesItNames() throws Exception {
		Class<?> pluginClass = Class.forName("com.selvatix.eventhooker.EventHooker");
		// The exclusion covers the plugin's whole package, so the plugin's own classes are never
		// passed through the transformers.
		assertArrayEquals(new String[] { "com.selvatix.eventhooker" }, pluginClass.getAnnotation(IFMLLoadingPlugin.TransformerExclusions.class).value());
		assertEquals(1000001, pluginClass.getAnnotation(IFMLLoadingPlugin.SortingIndex.class).value());
		assertEquals("Event Hooker", pluginClass.getAnnotation(IFMLLoadingPlugin.Name.class).value());
		assertEquals("1.12.2", pluginClass.getAnnotation(IFMLLoadingPlugin.MCVersion.class).value());
		
		IFMLLoadingPlugin plugin = (IFMLLoadingPlugin) pluginClass.newInstance();
		// Every transformer name must resolve to a class with a no-argument constructor that
		// implements IClassTransformer.
		for (String transformer : plugin.getASMTransformerClass()) {
			assertTrue(Class.forName(transformer).newInstance() instanceof IClassTransformer);
		}
		assertTrue(Class.forName(plugin.getModContainerClass()).newInstance() instanceof DummyModContainer);
		IFMLCallHook setup = (IFMLCallHook) Class.forName(plugin.getSetupClass()).newInstance();
		Map<String, Object> data = new HashMap<String, Object>();
		// An empty game folder: the setup must get through injectData and call with no jars or
		// hook lists present.
		data.put("mcLocation", folder.newFolder("game"));
		data.put("runtimeDeobfuscationEnabled", true);
		setup.injectData(data);
		setup.call();
	}
	
	@Test
	public void modsListShowsTheModDetails() {
		EventHookerMod mod = new EventHookerMod();
		Map<String, String> descriptor = mod.getSharedModDescriptor();
		assertEquals("eventhooker", descriptor.get("id"));
		assertEquals("Event Hooker", descriptor.get("name"));
		assertEquals("1.1.6", descriptor.get("version"));
		assertEquals("ExampleAuthor", descriptor.get("authors"));
		assertNotNull(descriptor.get("description"));
		// Before binding, the mod builds its own metadata from the same details, description
		// included.
		ModMetadata generated = mod.getMetadata();
		assertEquals(descriptor.get("description"), generated.description);
		
		// This collection knows nothing else of the mod, so the bound metadata carries only the
		// id, name and version checked below. assertNotSame shows that binding replaces the
		// metadata object.
		mod.bindMetadata(new MetadataCollection());
		ModMetadata bound = mod.getMetadata();
		assertNotSame(generated, bound);
		assertEquals("eventhooker", bound.modId);
		assertEquals("Event Hooker", bound.name);
		assertEquals("1.1.6", bound.version);
	}
	
}
