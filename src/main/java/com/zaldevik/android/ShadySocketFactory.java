package com.zaldevik.android;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Apache HttpClient socket factory that creates TLS sockets from one SSLContext, built on first
 * use and shared after that. The server's certificate must match the host name connected to.
 */
public class ShadySocketFactory implements SocketFactory, LayeredSocketFactory {

    public static String TAG = "rt:ShadySocketFactory";
    private SSLContext ssl;

    private SSLContext sslContext() throws IOException {
        // Locked so that concurrent first calls build the context only once.
        synchronized (this) {
            if (ssl == null) {
                try {
                    ssl = SSLContext.getInstance("TLS");
                    // default trust managers: certificates are validated by the platform
                    ssl.init(null, null, null);
                } catch (Exception e) {
                    Log.w(TAG, "wtf yo", e);
                }
            }
            return ssl;
        }
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams parms) throws IOException, UnknownHostException, ConnectTimeoutException {

        SSLSocket sock;
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);

        if (socket != null) {
            // A socket passed in must already be an SSLSocket, or the cast throws.
            sock = (SSLSocket) socket;
        } else {
            sock = (SSLSocket) this.createSocket();
        }

        // Binds only when a local address or a positive port is given.
        if (localAddress != null || localPort > 0) {
            // we need to bind explicitly
            if (localPort < 0) {
                localPort = 0; // indicates "any"
            }
            InetSocketAddress isa =
                    new InetSocketAddress(localAddress, localPort);
            sock.bind(isa);
        }

        // The connect timeout comes from params, and 0 means wait indefinitely. The read timeout
        // is applied only after connecting.
        sock.connect(remoteAddress, HttpConnectionParams.getConnectionTimeout(parms));

        sock.setSoTimeout(HttpConnectionParams.getSoTimeout(parms));

        verifyHost(host, sock);
        return sock;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext().getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over an existing connected socket. autoClose decides whether closing this
        // socket also closes the underlying one.
        SSLSocket sock = (SSLSocket) sslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        verifyHost(host, sock);
        return sock;
    }

    /**
     * Raw TLS sockets check no host name: the handshake's certificate must name the host, or the
     * socket is closed and the connection fails.
     */
    private void verifyHost(String host, SSLSocket sock) throws IOException {
        try {
            SSLSocketFactory.STRICT_HOSTNAME_VERIFIER.verify(host, sock);
        } catch (IOException e) {
            sock.close();
            throw e;
        }
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        // Every socket from this factory is TLS, so true is returned without inspecting the
        // argument.
        return true;
    }


}
