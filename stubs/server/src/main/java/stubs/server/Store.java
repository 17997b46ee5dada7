// Stand-in backend: the kept data, one JSON file (an array of objects) per collection in the data folder, written on change.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final File dir;
    private final Map<String, JsonArray> cache = new HashMap<>();

    public Store(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public File dir() {
        return dir;
    }

    /** The collection's rows; read from its file, or from the seed of that name on first use. */
    public JsonArray all(String name) {
        return cache.computeIfAbsent(name, n -> {
            File f = new File(dir, n + ".json");
            try {
                if (f.exists()) return JsonParser.parseString(Files.readString(f.toPath())).getAsJsonArray();
                try (InputStream in = Store.class.getResourceAsStream("/seed/" + n + ".json")) {
                    if (in != null) {
                        JsonArray seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
                        Files.writeString(f.toPath(), GSON.toJson(seed));
                        return seed;
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return new JsonArray();
        });
    }

    public List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : all(name)) {
            if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    public List<JsonObject> where(String name, String field, String value) {
        return where(name, o -> value != null && value.equals(str(o, field)));
    }

    public JsonObject first(String name, String field, String value) {
        List<JsonObject> l = where(name, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    public JsonObject add(String name, JsonObject row) {
        all(name).add(row);
        save(name);
        return row;
    }

    public int remove(String name, Predicate<JsonObject> test) {
        JsonArray arr = all(name);
        int n = 0;
        for (int i = arr.size() - 1; i >= 0; i--) {
            if (test.test(arr.get(i).getAsJsonObject())) {
                arr.remove(i);
                n++;
            }
        }
        if (n > 0) save(name);
        return n;
    }

    public void save(String name) {
        try {
            File tmp = new File(dir, name + ".json.tmp");
            Files.writeString(tmp.toPath(), GSON.toJson(all(name)));
            Files.move(tmp.toPath(), new File(dir, name + ".json").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A new code for a row, unique within the collection's field. */
    public String newCode(String name, String field, String prefix) {
        int n = all(name).size() + 1;
        while (first(name, field, prefix + n) != null) n++;
        return prefix + n;
    }

    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
