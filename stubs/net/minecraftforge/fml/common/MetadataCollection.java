// Stand-in for the host (Minecraft Forge 1.12.2): only the members this mod uses, not packed into the mod jar.
package net.minecraftforge.fml.common;

import java.util.Map;

/**
 * The metadata that the host knows of the mods in one jar. This stand-in reads no metadata file,
 * so nothing else is known of any id.
 */
public class MetadataCollection {
	
	/**
	 * @return The metadata for that id, made from the extra data's name and version.
	 */
	public ModMetadata getMetadataForId(String modId, Map<String, Object> extraData) {
		ModMetadata metadata = new ModMetadata();
		metadata.modId = modId;
		metadata.name = (String) extraData.get("name");
		metadata.version = (String) extraData.get("version");
		return metadata;
	}
	
}
