// Stand-in backend: one parsed request (form fields of a POST, urlencoded or multipart, plus the query string).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {
    // The app's DES parameters (app.util.DesCipherUtil): the form field "param" is encrypted with them.
    private static final String KEY = "YOUR_KEY";
    private static final String IV = "YOUR_IV_";

    public final String path;
    public final Map<String, String> fields = new LinkedHashMap<>();
    /** Files posted as multipart parts: field name → bytes. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** The same files under their own names (several files may share one field name). */
    public final Map<String, byte[]> namedFiles = new LinkedHashMap<>();
    /** The name each file was posted with, by its field name. */
    public final Map<String, String> fileNames = new LinkedHashMap<>();

    Req(HttpExchange ex) throws IOException {
        path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseUrlEncoded(query);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type);
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    public String get(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    /** The decrypted "param" field, or null when the request has none or it does not decrypt. */
    public String param() {
        return decrypt(fields.get("param"), KEY, IV);
    }

    /** DES/CBC/PKCS5Padding of Base64 text, as app.util.DesCipherUtil makes it; null when it does not decrypt. */
    static String decrypt(String text, String key, String iv) {
        if (text == null || text.isEmpty()) return null;
        // The app URL-encodes the Base64 text itself before the form encoding adds its own layer; its GET downloads
        // encode it once more.
        while (text.contains("%")) text = URLDecoder.decode(text, StandardCharsets.UTF_8);
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.replace(' ', '+'))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** A present "param" must decrypt to the value of one of the plain fields it was made from. */
    public boolean paramValid() {
        if (!fields.containsKey("param")) return true;
        String plain = param();
        if (plain == null) return false;
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (!e.getKey().equals("param") && e.getValue().equals(plain)) return true;
        }
        return plain.isEmpty();
    }

    private void parseUrlEncoded(String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!m.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                files.put(m.group(1), bytes);
                namedFiles.put(file.group(1), bytes);
                fileNames.put(m.group(1), file.group(1));
            } else fields.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
