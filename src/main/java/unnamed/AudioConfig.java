/*
 * Picks platform-dependent constants once from ResourcePaths.platform: only platform 1 gets the
 * .mp3 music extension, while platforms 1 and 2 share the prefix, label and 32-pixel tile size.
 */
package unnamed;

public interface AudioConfig
{
    public static final String MUSIC_EXTENSION = (ResourcePaths.platform == 1) ? ".mp3" : ".mid";
    public static final String ASSET_PREFIX = (ResourcePaths.platform == 1 || ResourcePaths.platform == 2) ? "a_p" : "a_s";
    public static final String MAX_HP = (ResourcePaths.platform == 1 || ResourcePaths.platform == 2) ? "H" : "S";
    public static final String path = AudioConfig.ASSET_PREFIX;
    public static final byte TILE_SIZE = (byte)((ResourcePaths.platform == 1 || ResourcePaths.platform == 2) ? 32 : 16);
}
