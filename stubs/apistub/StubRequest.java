// Stands in for the request parsing of the app's REST backend: one HTTP request with its query,
// form-url-encoded or multipart parts (files kept apart) and JSON body.
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StubRequest {
    final String method, path, email, token;
    final Map<String, List<String>> query = new HashMap<>();
    final Map<String, List<String>> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileNames = new HashMap<>();
    JsonElement json;

    StubRequest(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        email = ex.getRequestHeaders().getFirst("user_email");
        token = ex.getRequestHeaders().getFirst("user_token");
        decode(ex.getRequestURI().getRawQuery(), query);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(body, "UTF-8"), params);
        } else if (type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            json = new JsonParser().parse(new String(body, "UTF-8"));
        }
    }

    String q(String name) {
        return first(query, name);
    }

    List<String> qs(String name) {
        return query.containsKey(name) ? query.get(name) : new ArrayList<String>();
    }

    int intq(String name, int otherwise) {
        String v = q(name);
        return v == null || v.isEmpty() ? otherwise : Integer.parseInt(v);
    }

    Double dblq(String name) {
        String v = q(name);
        return v == null || v.isEmpty() ? null : Double.valueOf(v);
    }

    String param(String name) {
        return first(params, name);
    }

    private static String first(Map<String, List<String>> map, String name) {
        List<String> vals = map.get(name);
        return vals == null || vals.isEmpty() ? null : vals.get(0);
    }

    private static void add(Map<String, List<String>> map, String name, String value) {
        if (!map.containsKey(name)) {
            map.put(name, new ArrayList<String>());
        }
        map.get(name).add(value);
    }

    private static void decode(String raw, Map<String, List<String>> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            add(into, URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    // ISO-8859-1 maps bytes one to one, so part boundaries are found in text and files keep their bytes.
    private void multipart(byte[] body, String boundary) throws UnsupportedEncodingException {
        String all = new String(body, "ISO-8859-1");
        String delimiter = "--" + boundary;
        int pos = all.indexOf(delimiter);
        while (pos >= 0 && !all.startsWith("--", pos + delimiter.length())) {
            int start = all.indexOf("\r\n", pos) + 2;
            int end = all.indexOf("\r\n" + delimiter, start);
            if (end < 0) {
                break;
            }
            String part = all.substring(start, end);
            int split = part.indexOf("\r\n\r\n");
            String head = part.substring(0, split);
            byte[] data = part.substring(split + 4).getBytes("ISO-8859-1");
            String name = attribute(head, "name"), file = attribute(head, "filename");
            if (file != null) {
                files.put(name, data);
                fileNames.put(name, file);
            } else {
                add(params, name, new String(data, "UTF-8"));
            }
            pos = end + 2;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
