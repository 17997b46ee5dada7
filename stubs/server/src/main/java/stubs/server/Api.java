// Stand-in backend: what every group of endpoints shares — the BaseInfo envelope, the calling teacher, small JSON helpers.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

abstract class Api {
    static final Gson GSON = new Gson();
    final StubServer server;
    final Store db;

    Api(StubServer server) {
        this.server = server;
        this.db = server.store;
    }

    /** Code "0000" with Data as object, array or string. */
    static JsonObject ok(String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", "0000");
        o.addProperty("Msg", msg);
        o.add("Data", toJson(data));
        o.addProperty("IsPay", "0");
        o.addProperty("IsAlert", false);
        o.addProperty("ChargeDelay", "0");
        return o;
    }

    static JsonObject ok(Object data) {
        return ok("成功", data);
    }

    static JsonObject err(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("Msg", msg);
        return o;
    }

    static JsonObject notLoggedIn() {
        return err("2014", "登录信息已失效，请重新登录");
    }

    static JsonElement toJson(Object data) {
        if (data == null) return JsonNull.INSTANCE;
        if (data instanceof JsonElement) return (JsonElement) data;
        if (data instanceof String) return new JsonPrimitive((String) data);
        if (data instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) data) a.add(toJson(x));
            return a;
        }
        return GSON.toJsonTree(data);
    }

    /** {"Table":[rows]}, the list shape most beans read. */
    static JsonObject table(Collection<?> rows) {
        JsonObject o = new JsonObject();
        o.add("Table", toJson(rows));
        return o;
    }

    /** The calling teacher: the ucode field, else devicetoken naming a user code or the device the teacher logged in on. */
    JsonObject user(Req r) {
        JsonObject u = db.first("users", "UserCode", r.fields.get("ucode"));
        if (u == null) u = db.first("users", "UserCode", r.fields.get("devicetoken"));
        if (u == null) u = db.first("users", "DeviceCode", r.fields.get("devicetoken"));
        return u;
    }

    /** A field holding JSON, which the app may have URL-encoded first. */
    static JsonElement jsonField(Req r, String name) {
        String v = r.get(name).trim();
        if (!v.startsWith("[") && !v.startsWith("{")) v = java.net.URLDecoder.decode(v, java.nio.charset.StandardCharsets.UTF_8).trim();
        return v.isEmpty() ? new JsonArray() : com.google.gson.JsonParser.parseString(v);
    }

    static String urlenc(String v) {
        return java.net.URLEncoder.encode(v, java.nio.charset.StandardCharsets.UTF_8);
    }

    static double d(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String s(JsonObject o, String f) {
        String v = Store.str(o, f);
        return v == null ? "" : v;
    }

    static int i(String v, int dflt) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    static JsonObject copy(JsonObject o, String... fields) {
        JsonObject c = new JsonObject();
        for (String f : fields) c.add(f, o.has(f) ? o.get(f) : new JsonPrimitive(""));
        return c;
    }
}
