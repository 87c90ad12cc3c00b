/*
 * Named colours with 0–255 channels, plus static helpers that pack channels into a 32-bit ARGB
 * int.
 */
package unnamed;

public class RgbaColor {
    public static final RgbaColor WHITE = new RgbaColor(255,255,255);
    public static final RgbaColor SILVER = new RgbaColor(192,192,192);
    public static final RgbaColor GRAY = new RgbaColor(128,128,128);
    public static final RgbaColor DARK_GRAY = new RgbaColor(64,64,64);
    public static final RgbaColor BLACK = new RgbaColor(0,0,0);
    public static final RgbaColor RED = new RgbaColor(255,0,0);
    public static final RgbaColor PINK = new RgbaColor(255,175,175);
    public static final RgbaColor ORANGE = new RgbaColor(255,200,0);
    public static final RgbaColor YELLOW = new RgbaColor(255,255,0);
    public static final RgbaColor GREEN = new RgbaColor(0,255,0);
    public static final RgbaColor MAGENTA = new RgbaColor(255,0,255);
    public static final RgbaColor CYAN = new RgbaColor(0,255,255);
    public static final RgbaColor BLUE = new RgbaColor(0,0,255);
    private int red;
    private int green;
    private int blue;
    private int alpha;
    /**
     * Holds r, g, b and a in that order, set at construction.
     */
    private int[] components;

    public RgbaColor(int r, int g, int b) {
        this(r, g, b, 255);
    }

    public RgbaColor(int r, int g, int b, int a) {
        this.red = r;
        this.green = g;
        this.blue = b;
        this.alpha = a;
        this.components = new int[]{r, g, b, a};
    }

    /**
     * Keeps the low 24 bits and forces alpha to 255, so 0x12345678 becomes 0xFF345678.
     */
    public static int packRgb(int value) {
        int r = value >> 16 & 255;
        int g = value >> 8 & 255;
        int b = value & 255;
        return packRgb(r, g, b);
    }

    public static int packRgb(int r, int g, int b) {
        return packArgb(r, g, b, 255);
    }

    /**
     * Channels are shifted but not masked, so each must be 0 to 255 or it spills into its
     * neighbour's bits.
     */
    public static int packArgb(int r, int g, int b, int a) {
        return a << 24 | r << 16 | g << 8 | b;
    }
}
