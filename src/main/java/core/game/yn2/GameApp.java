/*
 * Runs the game through the MIDlet lifecycle. The first startApp builds and starts the GameMain
 * canvas, a later startApp after pauseApp resumes it, and destroyApp saves the time. Pausing and
 * resuming both clear the key state and the idle flag. musicStopped remembers that music was
 * playing at pause time, so resuming restarts only music that had been stopped.
 */
package core.game.yn2;

import javax.microedition.midlet.MIDlet;

import unnamed.Displayable;
import unnamed.GameMain;
import unnamed.SaveData;

public class GameApp extends MIDlet {
   private GameMain gameCanvas;
   private boolean musicStopped;

   public static void showBox(Displayable displayable, String text, short lines) {
   }

   public static void showBoxTimed(Displayable displayable, String text, short lines, int duration) {
   }

   public static void showBoxOnce(Displayable displayable, String text, short lines) {
   }

   @Override
   public void pauseApp() {
      if (gameCanvas != null) {
         GameMain.gamePaused = true;
         gameCanvas.keyState = 0;
         GameMain.idleFlag = false;
         if (GameMain.musicOn) {
            if (GameMain.musicPlayer != null) {
               GameMain.musicPlayer.stop();
            }

            // Normally the flag is still false from the last resume here, so musicOn drops to
            // false and the flag then records that music must be restarted.
            GameMain.musicOn = musicStopped;
            musicStopped = true;
         }
      }
   }

   @Override
   public void destroyApp(boolean unconditional) {
      SaveData.saveTime();
   }

   @Override
   public void startApp() {
      if (GameMain.gamePaused && gameCanvas != null) {
         GameMain.gamePaused = false;
         gameCanvas.keyState = 0;
         GameMain.idleFlag = false;
         gameCanvas.clearInput();
         if (musicStopped) {
            if (GameMain.musicPlayer != null) {
               GameMain.musicPlayer.play();
            }

            // Assigns the flag's current value, true, to restore musicOn before the flag is
            // cleared.
            GameMain.musicOn = musicStopped;
            musicStopped = false;
         }
      } else if (gameCanvas == null) {
         GameMain.gamePaused = false; // a new activity in the same process: the last one left it paused
         gameCanvas = new GameMain(this);
         gameCanvas.start();
      }
   }
}
