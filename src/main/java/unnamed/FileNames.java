package unnamed;

public class FileNames {
	public static Image lastFrame;

	// Asset paths have no leading "/"
	public static String resolvePath(String path) {
		return path.startsWith("/") ? path.substring(1) : path;
	}

	// Called once per finished frame; keeps it for inspection
	public static void present(Image frame) {
		lastFrame = frame;
	}
}
