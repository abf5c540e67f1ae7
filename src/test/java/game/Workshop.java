package game;

/**
 * A game class that the hook lists of EventHookerSetupTest name.
 */
public class Workshop {
	
	public void craft() {}
	
	public void repair() {}
	
	public void paint() {}
	
	public void sell() {}
	
}
