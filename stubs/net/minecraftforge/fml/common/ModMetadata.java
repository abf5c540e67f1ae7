// Stand-in for the host (Minecraft Forge 1.12.2): only the members this mod uses, not packed into the mod jar.
package net.minecraftforge.fml.common;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

/**
 * A mod's details as the mods list shows them.
 */
public class ModMetadata {
	
	public String modId;
	public String name;
	public String version;
	public String description;
	public String url;
	public String credits;
	public List<String> authorList = new ArrayList<String>();
	
	/**
	 * @return The authors, joined with commas.
	 */
	public String getAuthorList() {
		return Joiner.on(", ").join(authorList);
	}
	
}
