// Stand-in backend: what the home tab and the book lists read — carousel, activity icons, courses, books — from kept rows.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

class Content extends Api {
    Content(StubServer s) {
        super(s);
        s.on("/Carousel/GetData/", r -> {
            String place = r.get("place");
            List<JsonObject> rows = db.where("carousel", o -> "1".equals(s(o, "IsEffect"))
                    && (place.isEmpty() || place.equals(s(o, "Place"))));
            rows.sort(bySort());
            return ok(table(pictures(rows, "ImgUrl")));
        });
        s.on("/Home/GetActivity/", r -> {
            List<JsonObject> rows = db.where("activities", o -> true);
            rows.sort(bySort());
            return ok(table(pictures(rows, "ImgUrl")));
        });
        s.on("/Home/GetCourseInfo", r -> {
            String cate = r.get("bookcate");
            List<JsonObject> rows = db.where("courses", o -> cate.isEmpty() || cate.equals(s(o, "BookCate")));
            rows.sort(bySort());
            List<JsonObject> out = pictures(rows, "Picture");
            // The intro page loads BookUrl as given: a page of this server (/ExcellentCourse/Intro/) as a full address.
            for (JsonObject o : out) if (s(o, "BookUrl").startsWith("/")) o.addProperty("BookUrl", server.baseUrl() + s(o, "BookUrl"));
            return ok(out);
        });
        s.page("/Source/Page/", r -> {
            JsonObject src = db.first("sources", "SCode", r.get("scode"));
            return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + s(src, "STitle") + "</h3><p>" + s(src, "SText") + "</p></body></html>";
        });
        s.on("/SForum/GetData/", r -> {
            List<JsonObject> rows = db.where("forums", o -> true);
            rows.sort(Comparator.comparingInt(o -> i(s(o, "FSortNum"), 0)));
            return ok(table(rows));
        });
        s.on("/Source/GetTopData/", r -> ok(table(sources(o -> "1".equals(s(o, "IsTop"))))));
        s.on("/Source/GetSourceData/", r -> ok(table(sources(o -> r.get("fcode").equals(s(o, "FCode"))))));
        // Newer than the given sort number (pull to refresh), older than it (load more).
        s.on("/Source/GetNewData/", r -> ok(table(sources(o -> r.get("fcode").equals(s(o, "FCode"))
                && i(s(o, "SortNum"), 0) > i(r.get("sortnum"), 0)))));
        s.on("/Source/GetOldData/", r -> ok(table(sources(o -> r.get("fcode").equals(s(o, "FCode"))
                && i(s(o, "SortNum"), 0) < i(r.get("sortnum"), 0)))));
        s.on("/Source/UpdateReadCount/", r -> {
            JsonObject src = db.first("sources", "SCode", r.get("sourcecode"));
            if (src == null) return err("2012", "资源不存在");
            src.addProperty("ReadCount", String.valueOf(i(s(src, "ReadCount"), 0) + 1));
            db.save("sources");
            return ok(s(src, "ReadCount"));
        });
        s.on("/Book/GetClassBook/", r -> {
            List<JsonObject> out = new java.util.ArrayList<>();
            for (JsonObject w : db.where("homework", o -> Homework.classCodes(o).contains(r.get("classcode")))) {
                JsonObject b = db.first("books", "BookCode", s(w, "BookCode"));
                if (b != null && !out.contains(b)) out.add(b);
            }
            return ok(table(out));
        });
        s.on("/Book/ActivityBook/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            if (db.first("books", "BookCode", r.get("bookcode")) == null) return err("2011", "图书不存在");
            if (db.first("classes", "ClassCode", r.get("classcode").trim()) == null) return err("2012", "激活码不存在，请核对后重新输入");
            db.remove("activitybooks", o -> s(u, "UserCode").equals(s(o, "UserCode")) && r.get("bookcode").equals(s(o, "BookCode")));
            JsonObject row = new JsonObject();
            row.addProperty("UserCode", s(u, "UserCode"));
            row.addProperty("BookCode", r.get("bookcode"));
            row.addProperty("ClassCode", r.get("classcode"));
            row.addProperty("JoinDate", now());
            db.add("activitybooks", row);
            return ok("加入成功", "");
        });
        // The papers of a book, or with no book code the papers of every book of the asked type (the free samples),
        // with the caller's last answer to each; IsPay on the envelope tells whether the caller bought the book.
        s.on("/QuestionPaper/GetData/", r -> {
            JsonObject u = user(r);
            String bookCode = r.get("bookcode");
            List<JsonObject> out = new java.util.ArrayList<>();
            boolean paid = true;
            for (JsonObject p : db.where("papers", o -> bookCode.isEmpty()
                    ? r.get("booktype").equals(s(db.first("books", "BookCode", s(o, "BookCode")), "BookType"))
                    : bookCode.equals(s(o, "BookCode")))) {
                JsonObject b = db.first("books", "BookCode", s(p, "BookCode"));
                paid &= !"1".equals(s(b, "IsCharge")) || u != null && !db.where("orders", o -> s(u, "UserCode").equals(s(o, "UserCode"))
                        && s(b, "BookCode").equals(s(o, "BookCode")) && "1".equals(s(o, "Paid"))).isEmpty();
                JsonObject last = null;
                java.util.Set<String> users = new java.util.HashSet<>();
                for (JsonObject a : db.where("answers", o -> s(p, "QuestionCode").equals(s(o, "QuestionCode")) && s(o, "WorkID").isEmpty())) {
                    users.add(s(a, "UserCode"));
                    if (u != null && s(u, "UserCode").equals(s(a, "UserCode")) && (last == null || s(a, "AnswerDate").compareTo(s(last, "AnswerDate")) >= 0)) last = a;
                }
                JsonObject v = new JsonObject();
                v.addProperty("QCode", s(p, "QuestionCode"));
                v.addProperty("TitleText", s(p, "QuestionTitle"));
                v.addProperty("Version", s(p, "QuestionVersion"));
                v.addProperty("QType", s(p, "WorkType"));
                v.addProperty("BookCode", s(p, "BookCode"));
                v.addProperty("IsCharge", s(b, "IsCharge"));
                v.addProperty("IsExamine", s(p, "IsExamine"));
                v.addProperty("SortNum", String.valueOf(out.size() + 1));
                v.addProperty("TitleAudio", "");
                v.addProperty("FileHash", Papers.packageHash(java.util.List.of(p)));
                v.addProperty("FilePath", paperZip(p));
                v.addProperty("StuCount", String.valueOf(users.size()));
                v.addProperty("IsAnswered", String.valueOf(last != null));
                v.addProperty("AnswerCode", s(last, "AnswerCode"));
                v.addProperty("AnswerDate", s(last, "AnswerDate"));
                v.addProperty("AnswerType", s(last, "AnswerType"));
                v.addProperty("AnswerInfo", s(last, "AnswerInfo"));
                v.addProperty("UserMark", s(last, "Mark"));
                v.addProperty("Rate", s(last, "RightRate"));
                out.add(v);
            }
            JsonObject answer = ok(table(out));
            answer.addProperty("IsPay", paid ? "1" : "0");
            answer.addProperty("IsTeacher", s(u, "IsTeacher"));
            return answer;
        });
        s.on("/Book/TGetData/", r -> books(r));
        s.on("/Book/GetData/", r -> books(r));
    }

    /** Books on line, of the asked type and category, newest sort first; IsPay from the caller's orders. */
    private JsonObject books(Req r) throws java.io.IOException {
        String type = r.get("booktype");
        String cate = r.get("bookcate");
        JsonObject u = user(r);
        List<JsonObject> rows = db.where("books", o -> "1".equals(s(o, "IsOnLine"))
                && (type.isEmpty() || type.equals(s(o, "BookType")))
                && (cate.isEmpty() || s(o, "BookCate").isEmpty() || cate.equals(s(o, "BookCate"))));
        rows.sort(bySort());
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject b : rows) {
            JsonObject v = b.deepCopy();
            v.addProperty("IsPay", u != null && !db.where("orders", o -> s(u, "UserCode").equals(s(o, "UserCode"))
                    && s(b, "BookCode").equals(s(o, "BookCode")) && "1".equals(s(o, "Paid"))).isEmpty() ? "1" : "0");
            v.addProperty("SubjectCount", String.valueOf(db.where("papers", "BookCode", s(b, "BookCode")).size()));
            v.addProperty("FileHash", Papers.bookHash(b, db.where("papers", "BookCode", s(b, "BookCode"))));
            out.add(v);
        }
        return ok(table(pictures(pictures(out, "Picture"), "PicTure")));
    }

    /** Resources, newest (highest SortNum) first, one page, with their forum's title. */
    private List<JsonObject> sources(java.util.function.Predicate<JsonObject> test) {
        List<JsonObject> rows = db.where("sources", test);
        rows.sort(Comparator.comparingInt((JsonObject o) -> i(s(o, "SortNum"), 0)).reversed());
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject o : rows.subList(0, Math.min(10, rows.size()))) {
            JsonObject v = o.deepCopy();
            v.addProperty("FTitle", s(db.first("forums", "FCode", s(o, "FCode")), "FText"));
            v.addProperty("ShareUrl", server.baseUrl() + "/Source/Page/?scode=" + s(o, "SCode"));
            out.add(v);
        }
        return out;
    }

    /** A paper's own zip (<QCode>.json and the sounds it names, as /QuestionPaper/GetQuestionData/ serves it), written when first asked. */
    private String paperZip(JsonObject p) throws java.io.IOException {
        if (!p.has("Paper")) return "";
        String name = "paper-" + s(p, "QuestionCode") + ".zip";
        java.io.File f = new java.io.File(new java.io.File(db.dir(), "files"), name);
        if (!f.isFile()) {
            f.getParentFile().mkdirs();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(f))) {
                zip.putNextEntry(new java.util.zip.ZipEntry(s(p, "QuestionCode") + ".json"));
                zip.write(p.get("Paper").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                zip.closeEntry();
                for (String m : Papers.mediaFiles(p.get("Paper"))) {
                    zip.putNextEntry(new java.util.zip.ZipEntry(m));
                    zip.write(Papers.media(m));
                    zip.closeEntry();
                }
            }
        }
        return "/files/" + name;
    }

    /** The rows with their picture field as a full address (Glide loads the banners' and courses' pictures as given). */
    private List<JsonObject> pictures(List<JsonObject> rows, String field) throws java.io.IOException {
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject o : rows) {
            JsonObject v = o.deepCopy();
            String pic = s(o, field);
            if (pic.startsWith("/files/")) {
                placeholder(pic.substring("/files/".length()));
                v.addProperty(field, server.baseUrl() + pic);
            }
            out.add(v);
        }
        return out;
    }

    /** A placeholder picture under files/: one solid colour, its size and colour from its name (name-WxH-RRGGBB.png). */
    private void placeholder(String name) throws java.io.IOException {
        java.io.File f = new java.io.File(new java.io.File(db.dir(), "files"), name);
        String[] parts = name.replace(".png", "").split("-");
        if (f.isFile() || parts.length < 3) return;
        String[] size = parts[parts.length - 2].split("x");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(i(size[0], 8), i(size[1], 8), java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(parts[parts.length - 1], 16);
        for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, rgb);
        f.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(img, "png", f);
    }

    static Comparator<JsonObject> bySort() {
        return Comparator.comparingInt(o -> i(s(o, "SortNum"), 0));
    }
}
