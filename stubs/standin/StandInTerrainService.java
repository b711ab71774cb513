package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the terrain-profile web service (an outside server) that the route safety check
 * asks: an HTTP server on localhost. A GET with {@code points=lat,lon,lat,lon,...} (WGS-84) is
 * answered with {@code {"status":"success","data":[{"profile":"[h0,h1,...]"},...]}}, one entry per
 * leg between consecutive points, each profile the ground heights in whole metres sampled along
 * the leg from its start to its end. The heights come from a ground-height table it is started
 * with: a text file of sample points, one "lat lon height" a line ('#' starts a comment), between
 * which the height is interpolated by inverse distance weighting. A malformed query is answered
 * with status "fail".
 *
 * Run alone: {@code java -cp target/classes standin.StandInTerrainService [port] table.txt}
 * listens on localhost (default port 8080, where the app's URL_CHECK_FLY_WAY_ALTITUDE points).
 */
public class StandInTerrainService {

    /** Ground distance between profile samples, and the most samples a leg gets. */
    private static final double SAMPLE_METRES = 10;
    private static final int MAX_SAMPLES = 100;
    private static final double EARTH_RADIUS = 6371000;

    /** The table's samples: latitude, longitude, height. */
    private final List<double[]> samples;
    private HttpServer server;

    public StandInTerrainService(File table) throws IOException {
        samples = new ArrayList<>();
        for (String line : Files.readAllLines(table.toPath())) {
            String text = line.replaceAll("#.*", "").trim();
            if (text.isEmpty()) continue;
            String[] f = text.split("[\\s,]+");
            samples.add(new double[]{Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2])});
        }
        if (samples.isEmpty()) throw new IOException("no height samples in " + table);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[0]) : 8080;
        StandInTerrainService service = new StandInTerrainService(new File(args[args.length - 1]));
        service.listen(port);
        System.out.println("stand-in terrain service on localhost:" + service.port());
    }

    /** Listens on localhost:port (0 picks a free one). */
    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body;
            try {
                body = answer(exchange.getRequestURI().getRawQuery());
            } catch (RuntimeException e) {
                body = "{\"status\":\"fail\",\"data\":[]}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private String answer(String query) {
        String points = null;
        for (String pair : query.split("&")) {
            if (pair.startsWith("points=")) points = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
        }
        String[] f = points.split(",");
        if (f.length < 4 || f.length % 2 != 0) throw new IllegalArgumentException("points: " + points);
        StringBuilder data = new StringBuilder();
        for (int i = 2; i < f.length; i += 2) {
            double lat0 = Double.parseDouble(f[i - 2]), lon0 = Double.parseDouble(f[i - 1]);
            double lat1 = Double.parseDouble(f[i]), lon1 = Double.parseDouble(f[i + 1]);
            int n = (int) Math.max(2, Math.min(MAX_SAMPLES, Math.ceil(metres(lat0, lon0, lat1, lon1) / SAMPLE_METRES) + 1));
            StringBuilder profile = new StringBuilder();
            for (int k = 0; k < n; k++) {
                double t = k / (double) (n - 1);
                if (k > 0) profile.append(',');
                profile.append(Math.round(height(lat0 + (lat1 - lat0) * t, lon0 + (lon1 - lon0) * t)));
            }
            if (data.length() > 0) data.append(',');
            data.append("{\"profile\":\"[").append(profile).append("]\"}");
        }
        return "{\"status\":\"success\",\"data\":[" + data + "]}";
    }

    /** The ground height at a point: a sample's own height within a metre of it, else the inverse-square weighted mean. */
    private double height(double lat, double lon) {
        double weights = 0, sum = 0;
        for (double[] s : samples) {
            double d = metres(lat, lon, s[0], s[1]);
            if (d < 1) return s[2];
            weights += 1 / (d * d);
            sum += s[2] / (d * d);
        }
        return sum / weights;
    }

    /** Distance in metres on a sphere (equirectangular, fine for the short legs of a route). */
    private static double metres(double lat0, double lon0, double lat1, double lon1) {
        double x = Math.toRadians(lon1 - lon0) * Math.cos(Math.toRadians((lat0 + lat1) / 2));
        double y = Math.toRadians(lat1 - lat0);
        return Math.sqrt(x * x + y * y) * EARTH_RADIUS;
    }
}
