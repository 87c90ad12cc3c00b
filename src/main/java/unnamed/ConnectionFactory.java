/*
 * Turns a URL string into a Connection subclass chosen by the text before the first colon. The
 * socket scheme opens a TCP socket right away, http wraps a not yet connected HttpURLConnection,
 * and sms builds an SmsConnection from the address. The three-argument open then applies mode and
 * flag to whatever was created.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

public class ConnectionFactory{
	public static Connection open(String url) throws IOException{
		int index = url.indexOf(':');
		if(index != -1){
			String method = url.substring(0, index);
			if(method.equals("socket")){
				// the part after the scheme is "//host:port"
				String url2 = url.substring(index + 1);
				int index2 = url2.lastIndexOf(':');
				int port = Integer.parseInt(url2.substring(index2 + 1));
				String host = url2.substring(2, index2);

				InetAddress inetAddress = InetAddress.getByName(host);
				Socket socket = new Socket(inetAddress, port);
				return new SocketConnection(socket);
			}else if(method.equals("http")){
				URL url2 = new URL(url);
				HttpURLConnection httpUrlConnection = null;
				
				httpUrlConnection = (HttpURLConnection) url2.openConnection();
				
				return new HttpConnection(httpUrlConnection);
			}else if(method.equals("sms")){
				String address = url.substring(index + 3);
				SmsConnection sms = new SmsConnection(address);
				return sms;
			}
		}
		
		// Reached when the string has no colon or the scheme is none of the three above.
		return null;
	}
	
	public static Connection open(String url, int mode, boolean NoThrow) throws IOException{
		Connection connection = open(url);
		if(connection != null){ // null for a scheme not handled here, as callers expect
			connection.setMode(mode);
			connection.setFlag(NoThrow);
		}
		return connection;
	}
}
