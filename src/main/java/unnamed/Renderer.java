package unnamed;

// Overlay hook run after each frame is drawn; nothing is overlaid.
public class Renderer {
	public Renderer() {
	}

	public void clear() {
	}

	public void render(Graphics g) {
	}
}
