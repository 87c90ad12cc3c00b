package unnamed;

// Logical canvas size the game draws at.
public class Config {
	public int width = 240;
	public int height = 320;

	public Config() {
	}
}
