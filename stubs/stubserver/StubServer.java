package stubserver;

/*
 * Stands in for the forum server (and, once added, the maker's web services), which can't be
 * had: the JDK's HTTP server on a loopback port, answering XML-RPC POSTs at
 * /mobiquo/mobiquo.php through Apache xmlrpc-server from a ForumState seeded from forum.txt.
 * Start it with `StubServer <port>`; tests call StubServer.start(port) and stop() it.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    private ServiceHandler services;
    private FollowHandler people;
    private SearchHandler search;
    private BrowserCheck browserCheck;

    public static final String SESSION_COOKIE = "stub_session";

    private final HttpServer server;
    private final ExecutorService executor;
    private final ForumState state;

    private StubServer(HttpServer server, ExecutorService executor, ForumState state) {
        this.server = server;
        this.executor = executor;
        this.state = state;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer stub = start(port);
        System.out.println("Forum stand-in serving " + stub.getUrl() + " (XML-RPC at " + stub.getUrl()
                + "/mobiquo/mobiquo.php); Ctrl-C stops it.");
    }

    /** Starts on 127.0.0.1:port (0 picks a free port), seeded from the default data file. */
    public static StubServer start(int port) throws IOException {
        return start(port, dataFile());
    }

    public static StubServer start(int port, File data) throws IOException {
        ForumState state = ForumState.load(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        StubServer stub = new StubServer(server, executor, state);
        stub.addContext("/mobiquo/mobiquo.php", stub.browserCheck = new BrowserCheck(new XmlRpcExchangeHandler(new AccountApi(state))));
        stub.addContext("/", stub.browserCheck);
        stub.addContext("/mobiquo/upload.php", new TopicApi.UploadHandler(stub));
        // The maker's JSON web services are added here, one addContext line each.
        stub.addContext("/api/", state.accounts = stub.services = new ServiceHandler(stub));
        stub.addContext("/api/people/", stub.people = new FollowHandler(stub));
        stub.addContext("/api/search/", stub.search = new SearchHandler(stub));
        stub.addContext("/api/forum/", new ForumDirectoryHandler(stub));
        MiscServices.register(stub);
        stub.addContext("/push/poll", new PushService(state));
        stub.addContext("/index.php", new BlogHandler(stub));
        server.start();
        return stub;
    }

    /** forum.txt beside this class: -Dstubserver.data, else stubs/stubserver/forum.txt under the working directory. */
    static File dataFile() {
        String path = System.getProperty("stubserver.data");
        return new File(path != null ? path : "stubs/stubserver/forum.txt");
    }

    /** Serves path (and everything under it) with handler on the same port. */
    public void addContext(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** The web-services stand-in (accounts and the settings they switched). */
    /** The people service: follows and the invitations it mailed. */
    public FollowHandler people() {
        return people;
    }

    /** The browser check in front of the forum (off unless a run switches it on). */
    public BrowserCheck browserCheck() {
        return browserCheck;
    }

    /** The directory search and explore service: the requests it answered. */
    public SearchHandler search() {
        return search;
    }

    public ServiceHandler services() {
        return services;
    }

    public ForumState getState() {
        return state;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The forum url the app is given: http://127.0.0.1:port */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** One XML-RPC POST: finds the session from its cookie, runs the method, sets the cookie back. */
    static final class XmlRpcExchangeHandler implements HttpHandler {
        private final ForumApi api;
        private final XmlRpcStreamServer rpc;
        private final ThreadLocal<ForumApi.Call> current = new ThreadLocal<>();

        XmlRpcExchangeHandler(ForumApi forumApi) {
            this.api = forumApi;
            this.rpc = new XmlRpcStreamServer() {
            };
            XmlRpcServerConfigImpl config = new XmlRpcServerConfigImpl();
            config.setEncoding("UTF-8");
            rpc.setConfig(config);
            rpc.setHandlerMapping(new XmlRpcHandlerMapping() {
                @Override
                public XmlRpcHandler getHandler(final String method) {
                    return new XmlRpcHandler() {
                        @Override
                        public Object execute(XmlRpcRequest request) throws XmlRpcException {
                            Object[] params = new Object[request.getParameterCount()];
                            for (int i = 0; i < params.length; i++) {
                                params[i] = request.getParameter(i);
                            }
                            return api.call(method, params, current.get());
                        }
                    };
                }
            });
        }

        @Override
        public void handle(final HttpExchange exchange) throws IOException {
            try {
                if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                    byte[] body = "XML-RPC takes POST".getBytes("UTF-8");
                    exchange.sendResponseHeaders(405, body.length);
                    exchange.getResponseBody().write(body);
                    return;
                }
                ForumApi.Call call = new ForumApi.Call();
                call.session = api.state().session(sessionCookie(exchange));
                ForumState.Session before = call.session;
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                XmlRpcHttpRequestConfigImpl config = new XmlRpcHttpRequestConfigImpl();
                config.setEncoding("UTF-8");
                current.set(call);
                try {
                    rpc.execute(config, new ServerStreamConnection() {
                        @Override
                        public InputStream newInputStream() {
                            return exchange.getRequestBody();
                        }

                        @Override
                        public OutputStream newOutputStream() {
                            return out;
                        }

                        @Override
                        public void close() {
                        }
                    });
                } catch (XmlRpcException e) {
                    throw new IOException(e);
                } finally {
                    current.remove();
                }
                if (call.session != before) {
                    exchange.getResponseHeaders().add("Set-Cookie", call.session == null
                            ? SESSION_COOKIE + "=; Max-Age=0; Path=/"
                            : SESSION_COOKIE + "=" + call.session.id + "; Path=/");
                }
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
                exchange.sendResponseHeaders(200, out.size());
                out.writeTo(exchange.getResponseBody());
            } finally {
                exchange.close();
            }
        }

        private static String sessionCookie(HttpExchange exchange) {
            List<String> headers = exchange.getRequestHeaders().get("Cookie");
            if (headers == null) {
                return null;
            }
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    String[] kv = pair.trim().split("=", 2);
                    if (kv.length == 2 && SESSION_COOKIE.equals(kv[0])) {
                        return kv[1];
                    }
                }
            }
            return null;
        }
    }
}
