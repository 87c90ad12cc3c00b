/*
 * Plays one music track at a time through an Android MediaPlayer held in player. setTrack or
 * replaceTrack stores the track number and variant, and calls loadTrack when asked; loadTrack
 * creates the player and points it at the asset. play then prepares and starts it. loop, setVolume
 * and stop act only while player is non-null; release stops, frees and nulls it, which is what
 * isReleased reports, and restart chains release, loadTrack and play.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class MusicPlayer {
  MediaPlayer player = null;
  private byte trackId;
  private byte variant;
  public static final String[] mimeTypes = new String[] {"audio/x-wav", "audio/midi", "audio/mpeg"};
  
  public void setTrack(byte soundtrackId, byte isMidiString, boolean autoPlay) {
    variant = isMidiString;
    trackId = soundtrackId;
    if (autoPlay) {
      loadTrack();
    }
  }
  
  public void onTick(int tick) {
  }
  
  public boolean isReleased() {
    return player == null ;
  }
  
  public void replaceTrack(byte streamId, byte ext, boolean autoPlay) {
    variant = ext;
    trackId = streamId;
    if (autoPlay) {
      loadTrack();
    }
  }
  
  public void loadTrack() {
    String suffix = "";
    // Only variant 1 adds AudioConfig.MUSIC_EXTENSION; any other value leaves the path as
    // musicPath followed by the track number in decimal.
    switch (variant) {
      case 1:
        suffix = AudioConfig.MUSIC_EXTENSION;
        break; default: break;
    }
    
    AssetFileDescriptor afd = null;
    
    try {
      // The new player is assigned before the asset is opened. If opening fails, player stays
      // non-null without a data source, and a later play() meets an exception that it catches and
      // prints.
      player = new MediaPlayer();
      Log.v("mymusic", "" +ResourcePaths.musicPath+(int)trackId+suffix+"...yn" );
      afd = ContextHolder.getContext().getAssets().openFd(FileNames.resolvePath(ResourcePaths.musicPath+(int)trackId+suffix));
      player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    } catch (IllegalArgumentException e) {
      // Each failure closes the descriptor if it was opened and prints the trace; nothing is
      // rethrown to the caller.
      try {
        if (afd != null) {
          afd.close();
        }
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      e.printStackTrace();
    } catch (IllegalStateException e) {
      try {
        if (afd != null) {
          afd.close();
        }
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      e.printStackTrace();
    } catch (IOException e) {
      try {
        if (afd != null) {
          afd.close();
        }
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      e.printStackTrace();
    }
  }
  
  public void play() {
    if (player != null) {
      try {
        // prepare() has to finish before start(). It runs synchronously on the calling thread.
        player.prepare();
        player.start();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  
  public void restart() {
    this.release();
    // Freeing the old player first means only one MediaPlayer is held when loadTrack builds the
    // next.
    System.gc();
    this.loadTrack();
    this.play();
  }
  
  public void loop() {
    if (player != null) {
      player.setLooping(true);
    }
  }
  
  public void setVolume(byte level) {
    if (player != null) {
      // The level counts down from full volume: 0 gives 1.0, 1 about 0.67, 2 about 0.33 and 3
      // silence, on both channels.
      player.setVolume((3 - level) / 3f, (3 - level) / 3f);
    }
  }
  
  public void stop() {
    if (player != null) {
      player.stop();
    }
  }
  
  public void release() {
    if (player != null) {
      // stop() runs before release(). player ends up null in every case, even if it was null
      // already.
      player.stop();
      player.release();
    }
    player = null;
  }
}
