// Stand-in for a class of the game (Minecraft is not here): the example mod hooks its methods.
package example;

/**
 * A furnace that the example mod's hook list names.
 */
public class Furnace {
	
	public static boolean exploded = false;
	
	public int smelted = 0;
	
	public void smelt(long ticks, double heat) {
		smelted++;
	}
	
	public String output(String input) {
		return input + " ingot";
	}
	
	public int light(int fuel) {
		int flame = fuel * 2;
		if (flame > 10) {
			flame = 10;
		}
		return flame;
	}
	
	public static void explode() {
		exploded = true;
	}
	
}
