// Stand-in for the app's backend, the server behind util/CommService, which can't be had. It hands the SQL that
// the app sends to PostgreSQL (database ekx, made by stubs/start from schema.sql and data.sql), with the values
// sent beside it (param1, param2, ...) bound to its ? in turn, and does the few actions CommService asks for:
// accept and finish an order, the version check with its update file, and the password SMS, whose gateway is a
// plain stand-in that writes the message to this server's log.
// Run: java -cp postgresql.jar stubs/Backend.java <folder of the update files>   (stubs/start does it)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {
    static final String DB = System.getProperty("ekx.db", "jdbc:postgresql://127.0.0.1:5432/ekx?stringtype=unspecified");
    static Path files;

    public static void main(String[] args) throws IOException {
        files = Path.of(args.length > 0 ? args[0] : "stubs");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/p2p/", Backend::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("backend stand-in listening on http://127.0.0.1:8080/p2p/");
    }

    static void handle(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().substring("/p2p/".length());
        Map<String, String> p = params(ex);
        int status = 200;
        byte[] body;
        try (Connection c = DriverManager.getConnection(DB, "ekx", "ekx")) {
            String text;
            switch (action) {
            case "query.do":
                text = query(c, p);
                break;
            case "insert.do":
            case "delete.do":
            case "update.do":
                try (PreparedStatement st = prepare(c, p)) {
                    text = "{\"COUNT\":\"" + st.executeUpdate() + "\"}";
                }
                break;
            case "accpetsOrder.do":
                text = update(c, "UPDATE p2p_dispatchrecod SET orstatus=1 WHERE order_code=? AND member_code::text=?"
                        + " AND orstatus=0", p.get("orderCode"), p.get("memberCode")) > 0
                        ? "TRUE" : "FALSE,订单已被接走或不是派给您的";
                break;
            case "overOrder.do":
                text = update(c, "UPDATE ws_order SET data_status=6 WHERE order_code=? AND data_status<>6 AND order_code IN"
                        + " (SELECT order_code FROM p2p_dispatchrecod WHERE member_code::text=? AND orstatus=1)",
                        p.get("orderCode"), p.get("memberCode")) > 0 ? "TRUE" : "FALSE";
                break;
            case "CheckVersion.do":
                text = checkVersion(c, p.get("AppName"), p.get("AppThisVer"), ex.getRequestHeaders().getFirst("Host"));
                break;
            case "SMSCode.do":
                String password = String.format("%06d", new SecureRandom().nextInt(1000000));
                if (update(c, "UPDATE ws_member SET wshaop_password=md5(?) WHERE phone=?", password, p.get("Phone")) > 0) {
                    System.out.println("SMS to " + p.get("Phone") + " [" + p.get("TemplateName") + "]: 您的新密码是"
                            + password + "，请登录后及时修改。");
                    text = "TRUE";
                } else {
                    status = 404;
                    text = "no member with that phone";
                }
                break;
            default:
                Path file = files.resolve(Path.of(action).getFileName().toString());
                if (action.startsWith("download/") && Files.isRegularFile(file)) {
                    send(ex, 200, Files.readAllBytes(file));
                    return;
                }
                status = 404;
                text = "not found";
            }
            body = text.getBytes(StandardCharsets.UTF_8);
        } catch (SQLException e) {
            System.out.println(action + " failed: " + e.getMessage());
            status = 500;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        send(ex, status, body);
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (body.length > 0) {
                out.write(body);
            }
        }
    }

    /** the form fields of the query string and of a form-encoded body */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        String form = ex.getRequestURI().getRawQuery() + "&"
                + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** {"DATA":[{"COLUMN":"value",...},...]}, labels upper-cased, values as text, NULL as "" */
    static String query(Connection c, Map<String, String> p) throws SQLException {
        StringBuilder json = new StringBuilder("{\"DATA\":[");
        try (PreparedStatement st = prepare(c, p); ResultSet rs = st.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            for (int row = 0; rs.next(); row++) {
                json.append(row > 0 ? ",{" : "{");
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    String value = rs.getString(i);
                    json.append(i > 1 ? "," : "").append(quote(meta.getColumnLabel(i).toUpperCase(Locale.ROOT)))
                            .append(':').append(quote(value == null ? "" : value));
                }
                json.append('}');
            }
        }
        return json.append("]}").toString();
    }

    /** the app's statement (content) with its ? bound to param1, param2, ... in turn */
    static PreparedStatement prepare(Connection c, Map<String, String> p) throws SQLException {
        PreparedStatement st = c.prepareStatement(p.get("content"));
        for (int i = 1; p.containsKey("param" + i); i++) {
            st.setString(i, p.get("param" + i));
        }
        return st;
    }

    static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                out.append('\\').append(ch);
            } else if (ch < 0x20) {
                out.append(String.format("\\u%04x", (int) ch));
            } else {
                out.append(ch);
            }
        }
        return out.append('"').toString();
    }

    static int update(Connection c, String sql, String... values) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setString(i + 1, values[i]);
            }
            return ps.executeUpdate();
        }
    }

    /** the update file's URL when the app's newest version is newer than its own, else "" */
    static String checkVersion(Connection c, String app, String thisVersion, String host) throws SQLException {
        String newest = thisVersion, file = null;
        try (PreparedStatement ps = c.prepareStatement("SELECT version, file_name FROM app_version WHERE app_name=?")) {
            ps.setString(1, app);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    if (compareVersions(rs.getString(1), newest) > 0) {
                        newest = rs.getString(1);
                        file = rs.getString(2);
                    }
                }
            }
        }
        return file == null ? "" : "http://" + host + "/p2p/download/" + file;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
