/*
 * Fetches one resource by HTTP GET through a proxy, whose host and port come from the game.proxy
 * system property with a built-in default, naming the target host in the X-Online-Host header. The
 * body is read byte by byte into the shared GameMain.textBuffer, decoded as UTF-8 at end of
 * stream, and sent to the game session as packet 4512 together with the player name. On any error
 * the trace is printed and no packet is sent.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class OnlineFetchThread extends Thread {

   final String path;
   final String host;

   OnlineFetchThread(String path, String host) {
      this.path = path;
      this.host = host;
   }

   @Override
   public void run() {
      HttpConnection conn = null;
      InputStream is = null;

      try {
         String url = "http://" + System.getProperty("game.proxy", "10.0.0.172:80") + this.path;
         conn = (HttpConnection)ConnectionFactory.open(url, 3, true);
         conn.setHeader("X-Online-Host", this.host);
         conn.setHeader("Accept", "*");
         conn.setMethod("GET");
         conn.getHeader("Set-Cookie");
         is = conn.openInputStream();
         // Clearing first keeps text left from an earlier use out of the packet.
         GameMain.resetTextBuffer();

         while(true) {
            int ch = is.read();
            if(ch == -1) {
               // The bytes were collected as Latin-1 chars; re-decode them as UTF-8
               String text = new String(GameMain.textBuffer.toString().getBytes("ISO8859-1"), "UTF-8");
               ByteArrayOutputStream packet = GameMain.session.beginPacket(4512);
               GameMain.session.writeString(packet, SaveData.playerName);
               GameMain.session.writeString(packet, text);
               GameMain.session.flushPacket(packet);
               return;
            }

            GameMain.textBuffer.append((char)ch);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // Streams are closed only when a connection was opened.
         if(conn != null) {
            try {
               if(is != null) {
                  is.close();
               }
               conn.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }

   }
}
