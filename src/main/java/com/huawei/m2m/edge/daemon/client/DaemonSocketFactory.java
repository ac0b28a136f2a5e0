/*
 * Opens Unix domain socket connections to the daemon for the HTTP client's "file" scheme, always
 * to the one socket path taken from daemon_uri.
 */
package com.huawei.m2m.edge.daemon.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;
import org.newsclub.net.unix.AFUNIXSocketFactory;

public class DaemonSocketFactory implements ConnectionSocketFactory {

    private static final String FILE_EDGE_DAEMON_SOCK_VALUE =
            "file://localhost" + System.getenv("daemon_uri").substring("unix:".length());

    private final AFUNIXSocketFactory afunixSocketFactory = new AFUNIXSocketFactory.URIScheme();

    @Override
    public Socket createSocket(HttpContext httpContext) throws IOException {
        // URIScheme reads the host argument as a file URI naming the socket.
        return afunixSocketFactory.createSocket(FILE_EDGE_DAEMON_SOCK_VALUE, 0);
    }

    @Override
    public Socket connectSocket(int connectTimeout, Socket socket, HttpHost httpHost,
            InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext httpContext)
            throws IOException {
        // Reuses the socket returned by createSocket; the timeout, host and addresses passed in
        // are not used because the path is fixed.
        return socket != null ? socket : createSocket(httpContext);
    }
}
