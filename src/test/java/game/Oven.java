package game;

/**
 * A game class for the injection tests: InjectionTest declares hooks on its methods before it
 * loads.
 */
public class Oven {
	
	public int heat = 0;
	
	public void warm(int amount) {
		heat += amount;
	}
	
	public static long sum(long a, int b) {
		return a + b;
	}
	
	public static double scale(double d) {
		return d * 2;
	}
	
	public static String mix(long a, double b, String c, int d) {
		return c + (a + b + d);
	}
	
	public String name(String item) {
		return "oven:" + item;
	}
	
	public int light(int x) {
		int y = x * 2;
		if (y > 10) {
			y = 10;
		}
		return y;
	}
	
	public void explode() {
		heat = -1;
	}
	
}
