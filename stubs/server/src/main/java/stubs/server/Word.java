// Stand-in backend: word study — dictionary and audio package versions, the user's study files (upload and download),
// book activation by code, price and orders (never paid here), error reports.
package stubs.server;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Word extends Api {
    Word(StubServer s, Orders orders) {
        super(s);
        // The body itself is read as a map: Version, DownLoadUrl, FileSize.
        s.on("/Word/GetDataBaseVersion", r -> pack("database"));
        s.on("/Word/GetAudioVersion/", r -> pack("audio"));
        // GET: the audio package of the current version itself (the zip GetAudioVersion names).
        s.download("/Word/DownloadAudioFile/", r -> {
            JsonObject p = db.first("wordpackages", "Kind", "audio");
            File zip = p == null ? null : zipKeptFiles("audio", s(p, "Version"));
            return zip != null ? zip : err("1004", "暂无语音包");
        });
        s.on("/Word/GetDictionaryInfo/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonObject dict = db.first("wordpackages", "Kind", "dictionary");
            JsonObject d = new JsonObject();
            d.addProperty("BookCode", s(dict, "BookCode"));
            d.addProperty("IsPay", activated(u, s(dict, "BookCode")) ? "1" : "0");
            return ok(d);
        });
        s.on("/Word/ImportUserFile/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            if (r.namedFiles.isEmpty()) return err("1002", "没有要上传的文件");
            // one folder per user; each file replaces only the user's earlier file of its name
            String folder = "user-" + s(u, "UserCode").replaceAll("[^A-Za-z0-9_.-]", "_");
            File dir = new File(new File(db.dir(), "files"), folder);
            dir.mkdirs();
            for (Map.Entry<String, byte[]> f : r.namedFiles.entrySet()) {
                String name = f.getKey().replaceAll("[^A-Za-z0-9_.-]", "_");
                Files.write(new File(dir, name).toPath(), f.getValue());
                db.remove("userfiles", o -> s(u, "UserCode").equals(s(o, "UserCode")) && name.equals(s(o, "Descript")));
                JsonObject row = new JsonObject();
                row.addProperty("UserCode", s(u, "UserCode"));
                row.addProperty("Descript", name);
                row.addProperty("Url", "/files/" + folder + "/" + name);
                row.addProperty("PostDate", now());
                db.add("userfiles", row);
            }
            return ok("同步成功", String.valueOf(r.namedFiles.size()));
        });
        s.on("/Word/DownLoadUserFile/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : db.where("userfiles", "UserCode", s(u, "UserCode"))) {
                JsonObject row = copy(f, "Descript");
                row.addProperty("Url", server.baseUrl() + s(f, "Url"));
                rows.add(row);
            }
            return rows.isEmpty() ? err("0001", "没有可同步的学习记录") : ok(rows);
        });
        s.on("/Word/ActivateBook/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonObject code = db.first("activationcodes", "Code", r.get("activatecode").trim());
            if (code == null || !r.get("bookcode").equals(s(code, "BookCode"))) return err("4001", "激活码无效");
            if (!s(code, "UsedBy").isEmpty()) return err("4002", "激活码已被使用");
            code.addProperty("UsedBy", s(u, "UserCode"));
            code.addProperty("UsedDate", now());
            db.save("activationcodes");
            return ok("激活成功", "");
        });
        s.on("/Word/GetPrice/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonObject b = db.first("books", "BookCode", r.get("bookcode"));
            if (b == null) b = db.first("wordpackages", "BookCode", r.get("bookcode"));
            if (b == null) return err("2011", "图书不存在");
            return ok(Orders.payInfo(db, u, b));
        });
        s.on("/Word/SaveOrder/", r -> orders.saveOrder(r, r.get("bookcode"), r.get("paycate")));
        s.on("/Word/PostError/", r -> {
            JsonObject row = new JsonObject();
            row.addProperty("UserCode", r.get("ucode"));
            for (String f : new String[]{"wordid", "word", "errortype", "errorcontent", "mistaketype", "mistakecontent"}) {
                if (r.fields.containsKey(f)) row.addProperty(f, r.get(f));
            }
            row.addProperty("PostDate", now());
            db.add("worderrors", row);
            return ok("感谢您的反馈", "");
        });
    }

    private JsonObject pack(String kind) {
        JsonObject p = db.first("wordpackages", "Kind", kind);
        if (p == null) return err("1004", "暂无数据包");
        JsonObject o = new JsonObject();
        o.addProperty("Code", "0000");
        o.addProperty("Version", s(p, "Version"));
        o.addProperty("DownLoadUrl", s(p, "DownLoadUrl"));
        o.addProperty("FileSize", s(p, "FileSize"));
        File zip = zipKeptFiles(kind, s(p, "Version"));
        if (zip != null) {
            o.addProperty("DownLoadUrl", server.baseUrl() + ("audio".equals(kind) ? "/Word/DownloadAudioFile/" : "/files/" + zip.getName()));
            o.addProperty("FileSize", String.valueOf(zip.length()));
        }
        return o;
    }

    /**
     * The package the server keeps for a kind: the files under files/word-<kind>/ of its data folder (the dictionary:
     * Dictionary.db; the audio: US/ and EN/ sound files), zipped once per version as files/word-<kind>-<version>.zip.
     * Null when it keeps none.
     */
    private File zipKeptFiles(String kind, String version) {
        File files = new File(db.dir(), "files");
        File src = new File(files, "word-" + kind);
        if ("audio".equals(kind) && !src.isDirectory()) keepPlaceholderSounds(src);
        if (!src.isDirectory()) return null;
        File zip = new File(files, "word-" + kind + "-" + version.replaceAll("[^A-Za-z0-9_.-]", "_") + ".zip");
        if (zip.isFile()) return zip;
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            addToZip(out, src, "");
        } catch (java.io.IOException e) {
            zip.delete();
            return null;
        }
        return zip;
    }

    /** The audio package's first files: the placeholder sound under each name its seed row lists, US and EN voices alike. */
    private void keepPlaceholderSounds(File src) {
        JsonObject p = db.first("wordpackages", "Kind", "audio");
        if (p == null || !p.has("Sounds")) return;
        try (java.io.InputStream in = Word.class.getResourceAsStream("/seed/word-audio.mp3")) {
            byte[] sound = in.readAllBytes();
            for (String voice : new String[]{"US", "EN"}) {
                File dir = new File(src, voice);
                dir.mkdirs();
                for (com.google.gson.JsonElement name : p.getAsJsonArray("Sounds")) {
                    Files.write(new File(dir, name.getAsString()).toPath(), sound);
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static void addToZip(java.util.zip.ZipOutputStream out, File dir, String prefix) throws java.io.IOException {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (f.isDirectory()) {
                // the directory's own entry first: the app's unzip makes folders only from these
                out.putNextEntry(new java.util.zip.ZipEntry(prefix + f.getName() + "/"));
                out.closeEntry();
                addToZip(out, f, prefix + f.getName() + "/");
            } else {
                out.putNextEntry(new java.util.zip.ZipEntry(prefix + f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
    }

    /** A word book counts as bought only by an activation code the user redeemed or a paid order. */
    private boolean activated(JsonObject u, String book) {
        return !db.where("activationcodes", o -> book.equals(s(o, "BookCode")) && s(u, "UserCode").equals(s(o, "UsedBy"))).isEmpty()
                || !db.where("orders", o -> book.equals(s(o, "BookCode")) && s(u, "UserCode").equals(s(o, "UserCode")) && "1".equals(s(o, "Paid"))).isEmpty();
    }
}
