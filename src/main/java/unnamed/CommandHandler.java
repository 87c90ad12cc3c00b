/*
 * Exposes the game's screen height as a shared interface constant.
 */
package unnamed;

public interface CommandHandler
{
    public static final int height = GameMain.screenHeight;
}
