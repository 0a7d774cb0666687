// Stand-in for the client-log servers (not reachable here): an HTTPS proxy on 127.0.0.1 at a free
// port, which the code reaches through the settings https.proxyHost / https.proxyPort. It takes
// each CONNECT, ends the TLS itself with the given context, keeps each posted body with the host
// it was meant for, and answers with code.
package com.netease.ntunisdk.modules.clientlog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class LogServerStandIn {
    /** "host:port body" for each POST. */
    public final List<String> posts = new CopyOnWriteArrayList<>();
    public volatile int code = 200;
    private final ServerSocket socket;

    public LogServerStandIn(final SSLContext ssl) throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket plain = socket.accept()) {
                    String target = head(plain.getInputStream()).split(" ")[1];
                    plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(plain, null, plain.getPort(), false);
                    tls.setUseClientMode(false);
                    Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head(tls.getInputStream()));
                    byte[] body = new byte[length.find() ? Integer.parseInt(length.group(1)) : 0];
                    new DataInputStream(tls.getInputStream()).readFully(body);
                    posts.add(target + " " + new String(body, StandardCharsets.UTF_8));
                    tls.getOutputStream().write(("HTTP/1.1 " + code + " X\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    tls.close();
                } catch (IOException e) {
                    // a client that went away; the next one is served
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** Reads up to the blank line that ends a request head, byte by byte so nothing after it is taken. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; !out.toString("US-ASCII").endsWith("\r\n\r\n") && (b = in.read()) != -1; ) {
            out.write(b);
        }
        return out.toString("US-ASCII");
    }
}
