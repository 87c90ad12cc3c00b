/*
 * Wraps a connected Socket as a Connection. It hands out data streams and maps numeric codes to
 * socket options and to shutting down one direction of the socket.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class SocketConnection extends Connection{
	/**
	 * Set to 0 in the constructor; being final, it never changes, and setMode does not touch it.
	 */
	public final byte mode;
	Socket socket;
	
	public SocketConnection(Socket socket){
		super();
		mode = 0;
		this.socket = socket;
	}
	
	public DataOutputStream openOutputStream() throws IOException{
		// Each call wraps the socket's stream in a new DataOutputStream.
		return new DataOutputStream(socket.getOutputStream());
	}
	
	/**
	 * Option codes 0 to 4 select TCP no-delay, linger, keep-alive, receive buffer size and send
	 * buffer size. For the first three any non-zero flag turns the option on, and for linger the
	 * flag is also the timeout in seconds. Other codes throw IllegalArgumentException.
	 */
	public final void setOption(byte option, int flag) throws SocketException{
		switch(option){
		case 0:
			if(flag == 0){
				socket.setTcpNoDelay(false);
			}else{
				socket.setTcpNoDelay(true);
			}
			break;
		case 1:
			if(flag == 0){
				socket.setSoLinger(false, flag);
			}else{
				socket.setSoLinger(true, flag);
			}
			break;
		case 2:
			if(flag == 0){
				socket.setKeepAlive(false);
			}else{
				socket.setKeepAlive(true);
			}
			break;
		case 3:
			socket.setReceiveBufferSize(flag);
			break;
		case 4:
			socket.setSendBufferSize(flag);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	public void setMode(int mode) throws IOException{
		// Mode 1 shuts output so the socket only reads, and mode 2 shuts input; other values do
		// nothing.
		switch(mode){
		case 1:
			socket.shutdownOutput();
			break;
		case 2:
			socket.shutdownInput();
			break;
		default:
		}
	}
	
	@Override
	public void setFlag(boolean NoThrow){
		
	}

	public void close() throws IOException{
		socket.close();
	}
	
	public DataInputStream openInputStream() throws IOException{
		return new DataInputStream(socket.getInputStream());
	}
}
