// Stand-in for the game's score server, which can't be had: a plain Java SE program on
// com.sun.net.httpserver, bound to 127.0.0.1 on the port given as its argument. It keeps the
// submitted scores in memory. GET /score answers the best 10 as "name score" lines, best first;
// GET /score?name=NAME&score=SCORE stores one and answers "OK".
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {

    static final List<String> names = new ArrayList<String>();
    static final List<Integer> scores = new ArrayList<Integer>();

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
    }

    // Start serving on 127.0.0.1 at port (0 takes a free one)
    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/score", ScoreServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws java.io.IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String name = null;
        String score = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                if (key.equals("name")) {
                    name = value;
                } else if (key.equals("score")) {
                    score = value;
                }
            }
        }
        int status = 200;
        StringBuilder answer = new StringBuilder();
        synchronized (names) {
            if (name == null && score == null) {
                for (int i = 0; i < names.size() && i < 10; ++i) {
                    answer.append(names.get(i)).append(' ').append(scores.get(i)).append('\n');
                }
            } else if (name != null && !name.isEmpty() && score != null && score.matches("[0-9]{1,9}")) {
                // Insert behind every score at least as high, so the list stays best first
                int value = Integer.parseInt(score);
                int at = 0;
                while (at < scores.size() && scores.get(at) >= value) {
                    ++at;
                }
                names.add(at, name);
                scores.add(at, value);
                answer.append("OK");
            } else {
                status = 400;
                answer.append("ERROR");
            }
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
