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
    Word(StubServer s, Orders orders) throws java.io.IOException {
        super(s);
        // the video the dictionary's word apple names (its AttachPath)
        File video = new File(db.dir(), "files/word-video/apple.mp4");
        if (!video.exists()) {
            video.getParentFile().mkdirs();
            Files.write(video.toPath(), placeholderVideo());
        }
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

    /**
     * A placeholder video: one grey still of 160x96 for two seconds, H.264 (baseline, its macroblocks raw samples: I_PCM)
     * in an MP4.
     */
    static byte[] placeholderVideo() {
        int w = 160, h = 96;
        byte[] sps = nal(0x67, "010000101100000000011110" + ue(0) + ue(0) + ue(2) + ue(1) + "0" + ue(w / 16 - 1) + ue(h / 16 - 1) + "1100");
        byte[] pps = nal(0x68, ue(0) + ue(0) + "00" + ue(0) + ue(0) + ue(0) + "000" + ue(0) + ue(0) + ue(0) + "000");
        // an IDR slice of I macroblocks: its header, then each macroblock's type 25 (I_PCM), alignment and 384 samples
        StringBuilder slice = new StringBuilder(ue(0) + ue(7) + ue(0) + "0000" + ue(0) + "00" + ue(0));
        for (int mb = 0; mb < w * h / 256; mb++) {
            slice.append(ue(25));
            while (slice.length() % 8 != 0) slice.append('0');
            slice.append("10000000".repeat(384));
        }
        byte[] idr = nal(0x65, slice.toString());
        byte[] ftyp = box("ftyp", "isom".getBytes(), ints(0x200), "isomiso2avc1mp41".getBytes());
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        byte[] avc1 = box("avc1", ints(0, 1, 0, 0, 0, 0, w << 16 | h, 0x480000, 0x480000, 0), java.util.Arrays.copyOf(new byte[]{0, 1}, 34),
                new byte[]{0, 0x18, -1, -1}, box("avcC", new byte[]{1, 66, -64, 30, -1, -31, 0, (byte) sps.length}, sps,
                        new byte[]{1, 0, (byte) pps.length}, pps));
        // one sample of 2000 ms in one chunk, at the offset given: after ftyp, moov (its size the same at any offset) and mdat's header
        java.util.function.IntFunction<byte[]> moov = offset -> box("moov",
                box("mvhd", ints(0, 0, 0, 1000, 2000, 0x10000, 0x1000000, 0, 0), ints(matrix), new byte[24], ints(2)),
                box("trak", box("tkhd", ints(3, 0, 0, 1, 0, 2000, 0, 0, 0, 0), ints(matrix), ints(w << 16, h << 16)),
                        box("mdia", box("mdhd", ints(0, 0, 0, 1000, 2000, 0x55C40000)),
                                box("hdlr", ints(0, 0), "vide".getBytes(), new byte[12], "VideoHandler\0".getBytes()),
                                box("minf", box("vmhd", ints(1, 0, 0)), box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))),
                                        box("stbl", box("stsd", ints(0, 1), avc1), box("stts", ints(0, 1, 1, 2000)),
                                                box("stsc", ints(0, 1, 1, 1, 1)), box("stsz", ints(0, 0, 1, idr.length + 4)),
                                                box("stco", ints(0, 1, offset)))))));
        return box("", ftyp, moov.apply(ftyp.length + moov.apply(0).length + 8), box("mdat", ints(idr.length), idr));
    }

    /** An MP4 box: its size, its type and its parts; with no type, the parts alone. */
    private static byte[] box(String type, byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int size = 8;
        for (byte[] p : parts) size += p.length;
        if (!type.isEmpty()) out.writeBytes(ints(size));
        out.writeBytes(type.getBytes());
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    private static byte[] ints(int... values) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(values.length * 4);
        for (int v : values) b.putInt(v);
        return b.array();
    }

    /** An H.264 unsigned Exp-Golomb code, as bits. */
    private static String ue(int v) {
        String b = Integer.toBinaryString(v + 1);
        return "0".repeat(b.length() - 1) + b;
    }

    /** A NAL unit of the given header byte: the bits with their stop bit, as bytes, with emulation prevention. */
    private static byte[] nal(int header, String bits) {
        StringBuilder rbsp = new StringBuilder(bits).append('1');
        while (rbsp.length() % 8 != 0) rbsp.append('0');
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(header);
        int zeros = 0;
        for (int i = 0; i < rbsp.length(); i += 8) {
            int b = Integer.parseInt(rbsp.substring(i, i + 8), 2);
            if (zeros >= 2 && b <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    /** A word book counts as bought only by an activation code the user redeemed or a paid order. */
    private boolean activated(JsonObject u, String book) {
        return !db.where("activationcodes", o -> book.equals(s(o, "BookCode")) && s(u, "UserCode").equals(s(o, "UsedBy"))).isEmpty()
                || !db.where("orders", o -> book.equals(s(o, "BookCode")) && s(u, "UserCode").equals(s(o, "UserCode")) && "1".equals(s(o, "Paid"))).isEmpty();
    }
}
