package game;

/**
 * A game class that the workspace hook list of EventHookerSetupTest names.
 */
public class Bench {
	
	public void build() {}
	
	public void b() {}
	
}
