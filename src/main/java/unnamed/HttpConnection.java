/*
 * Wraps an HttpURLConnection behind the Connection interface and exposes its streams, headers,
 * request method and response code. The wrapped connection is opened lazily by connect. After
 * close, the stream requests throw IOException. Setting an X-Online-Host header calls
 * openProxyConnection, which builds a separate HttpURLConnection to that host and routes it
 * through the system proxy on mobile networks.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpConnection extends Connection{
	String host = null;
	int port;
	HttpURLConnection connection;
	/**
	 * Set once connect has succeeded, so the wrapped connection is connected at most once through
	 * this path.
	 */
	private boolean connected;
	/**
	 * Set by close; both open-stream methods check it and throw IOException afterwards.
	 */
	private boolean closed;
	
	public HttpConnection(HttpURLConnection httpURLConnection){
		connection = httpURLConnection;
	}
	private void checkOnlineHost(String url){
		openProxyConnection(ContextHolder.getContext(), url);
	}
	
	private synchronized void connect() throws IOException{
		if(!connected){
			connection.connect();
			connected = true;
		}
	}
	
	public InputStream openInputStream() throws IOException{
		if(closed == true){
			throw new IOException();
		}else{
			return connection.getInputStream();
		}
	}
	
	/**
	 * Returns null when no network is active. An exception is printed, and it leaves the result
	 * null if it is raised before the connection is created.
	 */
	public HttpURLConnection openProxyConnection(Context context, String url){
		HttpURLConnection conn = null;
		ConnectivityManager connectivityManager;
		NetworkInfo networkInfo;
		URL url2 = null;

		try{
			url2 = new URL("http://" +url);
			
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfo = connectivityManager.getActiveNetworkInfo();
			
			if(networkInfo != null){
				if(connection.getURL().toString() != null){
					URL url4 = connection.getURL(); // its port may be left out, and a path may follow
					// Without an explicit port getPort gives -1, so the scheme's default port is
					// used, for example 80 for http.
					port = url4.getPort() != -1 ? url4.getPort() : url4.getDefaultPort();
					host = url4.getHost();
				}
				
				// on mobile networks go through the system proxy when one is set
				if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
					if(Proxy.getDefaultHost() != null){
						host = Proxy.getDefaultHost();
					}
					if(Proxy.getDefaultPort() != -1){
						port = Proxy.getDefaultPort();
					}
					
					if(host != null && port != -1){
						InetSocketAddress inetSocketAddress = new InetSocketAddress(host, port);
						// The proxy type is the target URL's protocol in upper case, so an http
						// URL yields Proxy.Type.HTTP.
						java.net.Proxy.Type type = java.net.Proxy.Type.valueOf(url2.getProtocol().toUpperCase());
						java.net.Proxy proxy = new java.net.Proxy(type, inetSocketAddress);
						
						conn = (HttpURLConnection) url2.openConnection(proxy);
					}else{
						conn = (HttpURLConnection) url2.openConnection();				
					}
				}else{
					conn = (HttpURLConnection)url2.openConnection();
				}
				
				// Timeouts are in milliseconds, so connecting and reading each give up after 30
				// seconds.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setDoInput(true);				
			}else{
				return null;
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(MalformedURLException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		
		return conn;
	}
	
	@Override
	public void setMode(int mode){
		switch(mode){
		case 1:
			connection.setDoOutput(false);
			connection.setDoInput(true);
			break;
		case 2:
			connection.setDoOutput(true);
			connection.setDoInput(false);
			break;
		case 3:
			connection.setDoOutput(true);
			connection.setDoInput(true);
			break;
		}
	}
	
	public void setMethod(String method) throws ProtocolException{
		if(connection != null){
			connection.setRequestMethod(method);
		}
	}
	
	public void setHeader(String key, String value){
		// The header name is matched case-insensitively, and the header is still set on the
		// wrapped connection afterwards.
		if(key.equalsIgnoreCase("X-Online-Host")){
			checkOnlineHost(value);
		}
		connection.setRequestProperty(key, value);
	}
	
	@Override
	public void setFlag(boolean NoThrow){
		
	}
	
	public OutputStream openOutputStream() throws IOException{
		if(closed == true){
			throw new IOException();
		}else{
			return connection.getOutputStream();
		}
	}
	
	public String getHeader(String key){
		return connection.getHeaderField(key);
	}
	
	public DataInputStream openDataInputStream() throws IOException{
		return new DataInputStream(openInputStream());
	}
	
	public int getResponseCode() throws IOException{
		// Connects on first use only, so repeated calls do not reconnect.
		connect();
		if(connection == null){
			return 410;
		}
		return connection.getResponseCode();
	}
	
	public void close() throws IOException{
		// Only later stream requests are blocked; getHeader and getResponseCode do not check this
		// flag.
		closed = true;
		connection.disconnect();
	}

}
