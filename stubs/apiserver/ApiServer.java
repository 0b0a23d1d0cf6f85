// Stand-in for the app's server (ApiClient's base URL, ApiService's paths), on 127.0.0.1.
// Base URL http://127.0.0.1:<port>/nixie/api/. POST activation and google-activation (the licence
// server) always answer 403. POST support and device-statistic/add keep the JSON body, readable
// with received("support") or received("device-statistic/add"), and answer 200 with a small JSON
// body. Other methods on those paths answer 405; any other path 404.
// API: start() (any free port) or start(port), getBaseUrl(), received(path), stop(); main() runs it
// on its own (optional port argument) and prints the base URL.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ApiServer {
  private static final String PREFIX = "/nixie/api/";

  private final HttpServer server;
  private final Map<String, List<String>> received = new HashMap<String, List<String>>();

  private ApiServer(HttpServer server) {
    this.server = server;
  }

  public static ApiServer start() throws IOException {
    return start(0);
  }

  public static ApiServer start(int port) throws IOException {
    HttpServer http = HttpServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    ApiServer apiServer = new ApiServer(http);
    http.createContext("/", apiServer::handle);
    http.start();
    return apiServer;
  }

  public static void main(String[] args) throws IOException {
    ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println(apiServer.getBaseUrl());
  }

  public String getBaseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
  }

  /** The bodies received so far on a path, e.g. "support" (the base URL's part may be included). */
  public List<String> received(String path) {
    String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
    synchronized (received) {
      List<String> bodies = received.get(name);
      return bodies == null ? new ArrayList<String>() : new ArrayList<String>(bodies);
    }
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
      String body = read(exchange.getRequestBody());
      boolean post = "POST".equals(exchange.getRequestMethod());
      if (name.equals("activation") || name.equals("google-activation")) {
        respond(exchange, post ? 403 : 405, post ? "{\"error\":\"Activation refused\"}" : "{}");
      } else if (name.equals("support") || name.equals("device-statistic/add")) {
        if (post) {
          synchronized (received) {
            List<String> bodies = received.get(name);
            if (bodies == null) {
              bodies = new ArrayList<String>();
              received.put(name, bodies);
            }
            bodies.add(body);
          }
        }
        respond(exchange, post ? 200 : 405, post ? "{\"status\":\"ok\"}" : "{}");
      } else {
        respond(exchange, 404, "{\"error\":\"Not found\"}");
      }
    } finally {
      exchange.close();
    }
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
      bytes.write(buffer, 0, n);
    }
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
  }

  private static void respond(HttpExchange exchange, int code, String json) throws IOException {
    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(code, bytes.length);
    OutputStream out = exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }
}
