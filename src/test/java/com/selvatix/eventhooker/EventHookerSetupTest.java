/*
 * Writes hook lists into mod jars or a workspace resource file, runs the setup's injectData on a
 * game folder, then loads a game class through the transformer and asks which hooks it received. A
 * plain handler registers only where a plain hook was injected, so each registration result shows
 * whether a list line took effect. Each test hooks and loads a different game class.
 */
package com.selvatix.eventhooker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Hook lists read by the setup, checked by which hooks the transformer then injects.
 */
public class EventHookerSetupTest {
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	/**
	 * The jar holds a single entry, injector_methods.txt, which is the name the setup reads from
	 * each mod jar.
	 */
	private static void writeJar(File jar, String hooks) throws Exception {
		jar.getParentFile().mkdirs();
		try (JarOutputStream stream = new JarOutputStream(new FileOutputStream(jar))) {
			stream.putNextEntry(new ZipEntry("injector_methods.txt"));
			stream.write(hooks.getBytes(StandardCharsets.UTF_8));
		}
	}
	
	private static void writeHooks(File workspace, String hooks) throws Exception {
		File file = new File(workspace, "src/main/resources/injector_methods.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), hooks.getBytes(StandardCharsets.UTF_8));
	}
	
	/**
	 * Only injectData is called; the tests rely on it alone to read the lists before the class
	 * loads.
	 */
	private static void setup(File mcLocation, boolean obfuscated) throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("mcLocation", mcLocation);
		data.put("runtimeDeobfuscationEnabled", obfuscated);
		new EventHookerSetup().injectData(data);
	}
	
	/**
	 * The empty handler only probes: true means a plain hook for that method was injected.
	 */
	private static boolean hooked(String clazz, String method) {
		return InjectionTransformer.registerInjectedEventHandler(clazz, method, Void.TYPE, new InjectedEventHandler() {});
	}
	
	@Test
	public void obfuscatedGameReadsTheRuntimeNamesFromModJars() throws Exception {
		File workspace = folder.newFolder("workspace");
		File game = new File(workspace, "run");
		// Fields: the class, a development name, a runtime name, a returning flag and the
		// descriptors. With the runtime flag set, the third field names the hook, so craft is
		// hooked and devCraft is not. Jars under libs are read too.
		writeJar(new File(game, "libs/library.jar"), "game/Workshop, devCraft, craft, false, V\n");
		// The paint line has no descriptor field and adds no hook, as the paint check shows. The
		// blank line between CRLF endings does not stop the repair line from being read.
		writeJar(new File(game, "mods/mod.jar"), "game/Workshop, paint, paint, false\r\n\r\ngame/Workshop, devRepair, repair, false, V\n");
		// A jar in a version-named subfolder of mods is read as well, and its true flag declares a
		// returning hook.
		writeJar(new File(game, "mods/1.12.2/versioned.jar"), "game/Workshop, devSell, sell, true, V");
		// A file that is not a valid jar must not stop the other jars from being read.
		Files.write(new File(game, "mods/broken.jar").toPath(), "not a jar".getBytes(StandardCharsets.UTF_8));
		// The workspace hook list is read only in a development workspace.
		writeHooks(workspace, "game/Workshop, paint, paint, false, V");
		
		setup(new File(game, "."), true);
		InjectionTest.load("game.Workshop");
		
		assertTrue(hooked("game.Workshop", "craft"));
		assertFalse(hooked("game.Workshop", "devCraft"));
		assertTrue(hooked("game.Workshop", "repair"));
		assertFalse(hooked("game.Workshop", "paint"));
		assertTrue(InjectionTransformer.registerInjectedReturningEventHandler("game.Workshop", "sell", Void.TYPE, new InjectedReturningEventHandler() {}));
	}
	
	@Test
	public void workspaceReadsTheDevelopmentNames() throws Exception {
		File workspace = folder.newFolder("workspace");
		writeHooks(workspace, "game/Bench, build, b, false, V\n");
		
		// The game folder ends in ".", so the workspace is found as the parent of run. Its list
		// then supplies the second field, build, as the hooked name.
		setup(new File(workspace, "run/."), false);
		InjectionTest.load("game.Bench");
		
		assertTrue(hooked("game.Bench", "build"));
		assertFalse(hooked("game.Bench", "b"));
	}
	
}
