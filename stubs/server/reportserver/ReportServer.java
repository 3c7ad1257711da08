package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the crash-report server, which can't be had here. It serves the health check and
 * the device register and incident endpoints on 127.0.0.1, checks each report's bearer token
 * (HS256, signed with the app's secret), prints the report and answers {"success": true}, or
 * {"success": false} for a bad token.
 *
 * Start: java stubs/server/reportserver/ReportServer.java PORT SECRET
 */
public class ReportServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], System.out);
        System.out.println("Report server on http://127.0.0.1:" + args[0] + "/");
    }

    public static HttpServer start(int port, String secret, PrintStream out) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/health/check/", exchange -> answer(exchange, true));
        server.createContext("/v1/crash-report/device/", exchange -> report(exchange, "register", secret, out));
        server.createContext("/v1/crash-report/incident/report/", exchange -> report(exchange, "incident", secret, out));
        server.start();
        return server;
    }

    private static void report(HttpExchange exchange, String kind, String secret, PrintStream out) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        boolean valid = "POST".equals(exchange.getRequestMethod())
                && validToken(exchange.getRequestHeaders().getFirst("Authorization"), secret);
        synchronized (out) {
            out.println((valid ? "" : "rejected ") + kind + " report: " + body.toString(StandardCharsets.UTF_8));
            out.flush();
        }
        answer(exchange, valid);
    }

    /**
     * Whether the header is "bearer " and a JWT whose HS256 signature matches the secret.
     */
    static boolean validToken(String header, String secret) {
        if (header == null || !header.toLowerCase().startsWith("bearer ")) {
            return false;
        }
        String token = header.substring("bearer ".length()).trim();
        int lastDot = token.lastIndexOf('.');
        if (lastDot < 0 || token.indexOf('.') == lastDot) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal(token.substring(0, lastDot).getBytes(StandardCharsets.US_ASCII));
            byte[] given = Base64.getUrlDecoder().decode(token.substring(lastDot + 1));
            return MessageDigest.isEqual(expected, given);
        } catch (Exception e) {
            return false;
        }
    }

    private static void answer(HttpExchange exchange, boolean success) throws IOException {
        byte[] response = ("{\"success\": " + success + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, response.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(response);
        }
    }
}
