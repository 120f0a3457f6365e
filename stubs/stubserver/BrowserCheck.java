package stubserver;

/*
 * Stands in for a Cloudflare-style browser check put in front of a forum, which can't be had.
 * While switched on (setOn), every request without the clearance cookie it handed out gets the
 * check's HTML page instead of the forum's answer (so the app's XML-RPC client can't read it).
 * A browser that loads the page (a GET) passes the check: the answer sets the cf_clearance
 * cookie, and requests that carry it reach the forum again. Off, it only passes requests on.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class BrowserCheck implements HttpHandler {
    public static final String COOKIE = "cf_clearance";

    private final HttpHandler forum;
    private final String clearance = UUID.randomUUID().toString().replace("-", "");
    private volatile boolean on;

    /** forum: the XML-RPC handler behind the check; other paths (the site's pages) are not served. */
    BrowserCheck(HttpHandler forum) {
        this.forum = forum;
    }

    private volatile String onAfter;

    public void setOn(boolean on) {
        this.on = on;
        this.onAfter = null;
    }

    /** Switches the check on once the forum has answered the XML-RPC method (the check begins mid-visit). */
    public void setOnAfter(String method) {
        this.onAfter = method;
    }

    /** Whether the request carries the clearance cookie this check handed out. */
    private boolean cleared(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    if (pair.trim().equals(COOKIE + "=" + clearance)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!on || cleared(exchange)) {
            if (exchange.getRequestURI().getPath().startsWith("/mobiquo/")) {
                String after = onAfter;
                if (after == null) {
                    forum.handle(exchange);
                    return;
                }
                java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                exchange.setStreams(new java.io.ByteArrayInputStream(body.toByteArray()), null);
                forum.handle(exchange);
                if (body.toString("UTF-8").contains("<methodName>" + after + "</methodName>")) {
                    setOn(true);
                }
                return;
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        try {
            if ("GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + clearance + "; Path=/");
            }
            byte[] page = ("<!DOCTYPE html><html><head><title>Just a moment...</title>"
                    + "<meta http-equiv=\"refresh\" content=\"1\"></head>"
                    + "<body><p>Checking your browser before accessing the forum.</body></html>")
                    .getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
        } finally {
            exchange.close();
        }
    }
}
