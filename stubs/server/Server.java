/*
 * Starts an HTTPS server, an HTTP server and a CONNECT listener on loopback ports the system
 * picks, once per JVM, and only then points the JVM's proxy properties at the listener and the
 * HTTP server. Each request reaching either server goes to the first call group that returns an
 * answer, then to a file under the host's data folder, else gets 404. A throw before the headers
 * go out ends in 500.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The replacement of the app's servers (its hosts under .example, and the net disk's pan.baidu.com and
 * d.pcs.baidu.com), which can't be had here: a small HTTPS server and HTTP server on free loopback
 * ports, and a CONNECT tunnel to the HTTPS server. Starting it points the JVM's proxy properties at
 * them, so the app's own URLs reach it unchanged. Each request goes to the calls listed below in turn,
 * then to the files under stubs/server/data/<host>/, else 404. The certificate is the key store that
 * the build makes with keytool (target/server.p12), which the test JVM trusts.
 */
public class Server {

    /** The app's calls, one group a line. */
    private static final Calls[] CALLS = {
            new StartCalls(),
            new UpdateCalls(),
            new UserCalls(),
            new StorageCalls(),
            new AppCalls(),
            new VisionCalls(),
            new NetdiskCalls(),
            new PanCalls(),
            new ResourceCalls(),
            new TemplateCalls(),
            new FeedCalls(),
            new WenanCalls(),
            new ProducerCalls(),
    };

    private static Server running;

    private HttpsServer https;
    private HttpServer http;
    private ServerSocket tunnel;

    public static synchronized Server start() {
        if (running == null) {
            Server server = new Server();
            // threads inherit being daemons from the thread that makes them
            Thread starter = new Thread(() -> {
                try {
                    server.open();
                } catch (Exception e) {
                    throw new IllegalStateException("server: " + e, e);
                }
            }, "server-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (server.tunnel == null) {
                throw new IllegalStateException("server did not start");
            }
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.tunnel.getLocalPort()));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
            running = server;
        }
        return running;
    }

    private void open() throws Exception {
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        https = HttpsServer.create(loopback, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool(Server::daemon));
        https.start();
        http = HttpServer.create(loopback, 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(Server::daemon));
        http.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(this::tunnel, "server-tunnel").start();
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore", "target/server.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) {
        try {
            Request request = new Request(exchange);
            Answer answer = answer(request);
            if (answer.status == 404) {
                System.err.println("server: 404 " + request.method() + " " + request.host() + exchange.getRequestURI().getRawPath());
            }
            exchange.getResponseHeaders().set("Content-Type", answer.type);
            exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            exchange.getResponseBody().write(answer.body);
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the headers were sent already
            }
        } finally {
            exchange.close();
        }
    }

    private static Answer answer(Request request) throws IOException {
        for (Calls calls : CALLS) {
            Answer answer = calls.answer(request);
            if (answer != null) {
                return answer;
            }
        }
        if ("GET".equals(request.method())) {
            Path folder = Data.root().resolve(request.host()).normalize();
            Path file = folder.resolve(request.path().substring(1)).normalize();
            if (file.startsWith(folder) && Files.isRegularFile(file)) {
                return Answer.file(file);
            }
        }
        return Answer.notFound();
    }

    private static Thread daemon(Runnable job) {
        Thread thread = new Thread(job, "server");
        thread.setDaemon(true);
        return thread;
    }

    /** Each CONNECT is piped to the HTTPS server. */
    private void tunnel() {
        while (true) {
            try {
                Socket client = tunnel.accept();
                new Thread(() -> connect(client), "server-connect").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void connect(Socket client) {
        // A proxy following HTTP's CONNECT method opens the tunnel to the host and port the
        // request names. This listener ignores the named target and pipes every tunnel to the
        // local HTTPS server, which then answers for any host. A request other than CONNECT gets
        // 405 instead of being forwarded.
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            OutputStream out = c.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread up = new Thread(() -> pipe(in, server), "server-pipe");
            up.start();
            pipe(server.getInputStream(), c);
            up.join();
        } catch (Exception e) {
            // the app closed the connection
        }
    }

    private static void pipe(InputStream from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            OutputStream out = to.getOutputStream();
            for (int n; (n = from.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }
}
