// Stand-in for the IMDB and Amazon web services, which can't be reached here: a small HTTP server on
// this machine. It searches catalogue.txt by title and answers a line a match, label=value pairs
// split by tabs, Image the address of a cover it draws (a blank placeholder).
// GET /imdb?title=... searches the movies; POST /amazon with a SOAP request naming the <Title>
// searches the software; GET /cover serves the placeholder.
// Start from the project folder: java stubs/SearchStub.java [port]   (8123 by default, 0: any free port)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

public class SearchStub {

    public static void main(String[] args) throws IOException {
        List<String> catalogue = Files.readAllLines(Path.of("stubs", "catalogue.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 8123), 0);
        String cover = "http://localhost:%d/cover";
        server.createContext("/imdb", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String title = URLDecoder.decode(query.substring(query.indexOf('=') + 1), StandardCharsets.UTF_8);
            answer(exchange, find(catalogue, "movie", title, String.format(cover, server.getAddress().getPort())));
        });
        server.createContext("/amazon", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String title = request.replaceAll("(?s).*<Title>(.*)</Title>.*", "$1").replace("&lt;", "<").replace("&amp;", "&");
            answer(exchange, find(catalogue, "software", title, String.format(cover, server.getAddress().getPort())));
        });
        server.createContext("/cover", exchange -> {
            BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(Color.LIGHT_GRAY);
            g.fillRect(0, 0, 60, 80);
            ByteArrayOutputStream bmp = new ByteArrayOutputStream();
            ImageIO.write(image, "bmp", bmp);
            answer(exchange, bmp.toByteArray());
        });
        server.start();
        System.out.println("SearchStub listening on port " + server.getAddress().getPort());
    }

    /** The catalogue's lines of the kind whose title holds the text, kind dropped and Image added. */
    private static byte[] find(List<String> catalogue, String kind, String text, String cover) {
        StringBuilder found = new StringBuilder();
        for (String line : catalogue) {
            String[] pairs = line.split("\t", 2);
            String title = pairs[1].replaceAll(".*Title=([^\t]*).*", "$1");
            if (pairs[0].equals(kind) && title.toLowerCase().contains(text.toLowerCase()))
                found.append(pairs[1]).append("\tImage=").append(cover).append('\n');
        }
        return found.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
