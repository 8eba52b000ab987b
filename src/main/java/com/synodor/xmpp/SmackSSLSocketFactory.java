/*
 * Wraps the platform default SSL socket factory and hands out its sockets with a read timeout
 * already set. Each createSocket overload forwards to the matching overload of the wrapped
 * factory, then sets the same timeout before returning the socket.
 */
package com.synodor.xmpp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory used by the Smack library to create the SSL connection socket.
 * 
 */
public class SmackSSLSocketFactory extends SocketFactory {

    /**
     * In milliseconds, so 30 seconds; a blocking read with no data for that long throws
     * SocketTimeoutException instead of waiting forever.
     */
    private static final int DATA_TIMEOUT = 30000;
	private SocketFactory socketFactory;
    

    public SmackSSLSocketFactory() {
      socketFactory = SSLSocketFactory.getDefault();
    }


	@Override
	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {

		Socket soc = socketFactory.createSocket(host, port);
        soc.setSoTimeout(DATA_TIMEOUT);
        return soc;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException, UnknownHostException {
		Socket soc = socketFactory.createSocket(host, port, localHost, localPort);
        soc.setSoTimeout(DATA_TIMEOUT);
        return soc;
		
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		Socket soc = socketFactory.createSocket(host, port);
        soc.setSoTimeout(DATA_TIMEOUT);
        return soc;
	}

	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		Socket soc = socketFactory.createSocket(address, port, localAddress,
				localPort);
        soc.setSoTimeout(DATA_TIMEOUT);
        return soc;
	}

	@Override
	public Socket createSocket() throws IOException {
		// This socket is not yet connected; the timeout is kept and applies to reads after
		// connect, but it does not bound the connect call, which takes its own timeout argument.
		Socket soc = socketFactory.createSocket();
        soc.setSoTimeout(DATA_TIMEOUT);
        return soc;
	}

	

	
}
