/*
 * Resource path prefixes plus format and platform bytes, all public, static and non-final, so any
 * code can reassign them at runtime. Unlike the other directory prefixes, mapPath and tilesetPath
 * end without a slash.
 */
package unnamed;

public class ResourcePaths {
   public static String aniImagePath = "/sword/ani/imgs/";
   public static String weaponPath = "/sword/weapon/";
   public static String iconPath = "/sword/images/icon/";
   public static String uiPath = "/sword/images/ui/";
   public static String effectPath = "/sword/images/spe/";
   public static String aniPath = "/sword/ani/";
   public static String mapPath = "/map";
   public static String minimapPath = "/minimaps/";
   public static String tilesetPath = "/tilesets";
   public static String remotePath = "/remote.bin";
   public static String musicPath = "/music/";
   public static byte mapFormat = 3;
   public static byte platform = 0;
}
