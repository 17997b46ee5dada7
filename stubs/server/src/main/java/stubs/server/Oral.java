// Stand-in backend: speaking practice — parts, their questions, saving/updating/resetting a spoken answer (the audio files
// posted with it are kept under files/), oral books and papers, oral answer records.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Oral extends Api {
    Oral(StubServer s) {
        super(s);
        s.on("/OralPart/GetData/", r -> {
            JsonObject u = user(r);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : db.where("oralparts", o -> true)) {
                List<JsonObject> qs = db.where("oralquestions", "QPart", s(p, "ID"));
                int answered = 0;
                for (JsonObject q : qs) if (answer(u, s(q, "QCode")) != null) answered++;
                JsonObject row = p.deepCopy();
                row.addProperty("SubjectCount", String.valueOf(qs.size()));
                row.addProperty("AnsweredCount", String.valueOf(answered));
                rows.add(row);
            }
            return ok(table(rows));
        });
        s.on("/OralQuestion/GetData/", r -> {
            JsonObject u = user(r);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject q : db.where("oralquestions", o -> r.get("part").equals(s(o, "QPart")) && !"1".equals(s(o, "IsDel")))) {
                JsonObject a = answer(u, s(q, "QCode"));
                JsonObject row = q.deepCopy();
                row.addProperty("IsAnswered", a == null ? "0" : "1");
                row.addProperty("UserMark", s(a, "UserMark"));
                row.addProperty("UserSLevel", s(a, "UserSLevel"));
                row.addProperty("AnswerInfo", s(a, "AnswerInfo"));
                row.addProperty("AnswerCode", s(a, "AnswerCode"));
                row.addProperty("AnswerDate", s(a, "AnswerDate"));
                rows.add(row);
            }
            rows.sort(Comparator.comparingInt(o -> i(s(o, "SortNum"), 0)));
            return ok(table(rows));
        });
        s.on("/OralQuestion/SaveAnswer/", r -> saveSpoken(r, false));
        s.on("/OralQuestion/UpdateAnswer/", r -> saveSpoken(r, true));
        s.on("/OralQuestionPaper/SaveAnswer/", r -> saveSpoken(r, false));
        s.on("/OralQuestion/ResetAnswerQuestion/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            int n = db.remove("oralanswers", o -> s(u, "UserCode").equals(s(o, "UserCode")) && r.get("qcode").equals(s(o, "QCode")));
            return n == 0 ? err("2009", "没有可重置的答题记录") : ok("已重置", "");
        });
        // Read as a flat string map: DownLoadFileUrl and QuestionData (the paper JSON as text).
        s.on("/OralQuestionPaper/GetQuestionData", r -> {
            JsonObject p = db.first("papers", "QuestionCode", r.get("questionpapercode"));
            if (p == null) p = db.first("oralpapers", "QuestionCode", r.get("questionpapercode"));
            if (p == null || !p.has("Paper")) return err("2010", "试卷不存在");
            JsonObject book = db.first("books", "BookCode", s(p, "BookCode"));
            if (locked(user(r), book)) return err("3002", "请先购买《" + s(book, "BookName") + "》");
            // The package to download: the paper as <QCode>.json in a zip under files/.
            File dir = new File(db.dir(), "files");
            dir.mkdirs();
            String name = "paper-" + s(p, "QuestionCode") + ".zip";
            // Written aside and moved into place, so a download of the previous copy never reads a half-written one.
            File part = File.createTempFile(name, ".part", dir);
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(part))) {
                zip.putNextEntry(new java.util.zip.ZipEntry(s(p, "QuestionCode") + ".json"));
                zip.write(p.get("Paper").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            java.nio.file.Files.move(part.toPath(), new File(dir, name).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                    java.nio.file.StandardCopyOption.ATOMIC_MOVE);
            JsonObject d = new JsonObject();
            d.addProperty("DownLoadFileUrl", "/files/" + name);
            d.addProperty("QuestionData", p.get("Paper").toString());
            return ok(d);
        });
        // The speak-test book list (BookPresenter reads Data as an array of BookData): books on line of the two types it
        // opens, 3 (listen-speak test) and 4 (talk test); IsPay from the caller's paid orders.
        s.on("/OralBook/GetData/", r -> {
            JsonObject u = user(r);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : db.where("books", o -> ("3".equals(s(o, "BookType")) || "4".equals(s(o, "BookType"))) && "1".equals(s(o, "IsOnLine")))) {
                JsonObject row = copy(b, "BookCode", "BookName", "BookType", "IsOnLine", "IsCharge", "Price", "ChargeDelay", "SortNum", "FileUrl", "FileHash");
                row.addProperty("CoverImage", s(b, "Picture"));
                row.addProperty("SoldPrice", s(b, "Price"));
                row.addProperty("Descript", s(b, "TitleText"));
                row.addProperty("IsPay", locked(u, b) ? "0" : "1");
                rows.add(row);
            }
            return ok(rows);
        });
        s.on("/OralQuestionPaper/GetData/", r -> {
            JsonObject u = user(r);
            List<JsonObject> rows = new ArrayList<>();
            List<JsonObject> papers = db.where("papers", "BookCode", r.get("bookcode"));
            // The speak-test papers (Sections > Slides > GroupList > TopicList, the form the speak-test screens parse) are kept apart.
            papers.addAll(db.where("oralpapers", "BookCode", r.get("bookcode")));
            for (JsonObject p : papers) {
                JsonObject row = copy(p, "QuestionCode", "QuestionTitle", "FullMark", "PartName", "QuestionVersion", "FileUrl", "FileHash");
                JsonObject a = answer(u, s(p, "QuestionCode"));
                row.addProperty("IsAnswered", a == null ? "0" : "1");
                row.addProperty("UserMark", s(a, "UserMark"));
                row.addProperty("AnswerCode", s(a, "AnswerCode"));
                rows.add(row);
            }
            if (r.get("bookcode").isEmpty()) return ok(table(rows));
            // A book's speak-test papers (QuestionPresenter): the rows as the Data array, named as SampleData reads them;
            // IsPay stays "0" for a charged book until an order for it is paid.
            JsonObject book = db.first("books", "BookCode", r.get("bookcode"));
            List<JsonObject> samples = new ArrayList<>();
            for (JsonObject row : rows) {
                JsonObject a = answer(u, s(row, "QuestionCode"));
                JsonObject x = new JsonObject();
                x.addProperty("QCode", s(row, "QuestionCode"));
                x.addProperty("TitleText", s(row, "QuestionTitle"));
                x.addProperty("Version", s(row, "QuestionVersion"));
                x.addProperty("BookCode", s(book, "BookCode"));
                x.addProperty("BookType", s(book, "BookType"));
                x.addProperty("IsCharge", s(book, "IsCharge"));
                x.addProperty("FullMark", s(row, "FullMark"));
                x.addProperty("FileHash", s(row, "FileHash"));
                x.addProperty("FilePath", s(row, "FileUrl"));
                x.addProperty("SortNum", String.valueOf(samples.size() + 1));
                x.addProperty("IsAnswered", a == null ? "false" : "true");
                x.addProperty("AnswerType", s(a, "AnswerType"));
                x.addProperty("AnswerCode", s(a, "AnswerCode"));
                x.addProperty("AnswerDate", s(a, "AnswerDate"));
                x.addProperty("UserMark", s(a, "UserMark"));
                x.addProperty("UserSLevel", s(a, "UserSLevel"));
                x.addProperty("DataStatus", a == null ? "" : s(a, "DataStatus"));
                samples.add(x);
            }
            JsonObject o = ok(samples);
            o.addProperty("IsPay", locked(u, book) ? "0" : "1");
            o.addProperty("IsTeacher", u == null ? "0" : s(u, "IsTeacher"));
            return o;
        });
        s.on("/OralAnswer/SaveAnswerData/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonElement data = jsonField(r, "data");
            JsonObject rec = data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
            String q = s(rec, "QuestionCode").isEmpty() ? s(rec, "QCode") : s(rec, "QuestionCode");
            JsonObject a = store(u, q, r.get("answertype"), data.toString(), mark(data), keep(r, u), null);
            // A record that carries no score yet waits for scoring (DataStatus "0").
            a.addProperty("DataStatus", d(mark(data)) > 0 || scored(data) != null ? "1" : "0");
            db.save("oralanswers");
            return ok("提交成功", copy(a, "AnswerCode", "UserMark", "AnswerDate"));
        });
        // Read as a flat string map: IsAnswered, AnswerType, AnswerCode, AnswerDate, UserMark, DataStatus, AnswerInfo.
        s.on("/OralAnswer/GetAnswerInfo/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            List<JsonObject> l = db.where("oralanswers", o -> s(u, "UserCode").equals(s(o, "UserCode"))
                    && r.get("questioncode").equals(s(o, "QCode")) && (r.get("answertype").isEmpty() || r.get("answertype").equals(s(o, "AnswerType"))));
            JsonObject a = l.isEmpty() ? null : l.get(l.size() - 1);
            JsonObject d = new JsonObject();
            d.addProperty("IsAnswered", a == null ? "false" : "true");
            d.addProperty("AnswerType", a == null ? r.get("answertype") : s(a, "AnswerType"));
            d.addProperty("AnswerCode", s(a, "AnswerCode"));
            d.addProperty("AnswerDate", s(a, "AnswerDate"));
            d.addProperty("UserMark", s(a, "UserMark"));
            d.addProperty("DataStatus", a == null ? "" : s(a, "DataStatus"));
            d.addProperty("AnswerInfo", s(a, "AnswerInfo"));
            return ok(d);
        });
        s.on("/OralAnswer/GetAnswerData/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            // One saved speak-test answer: its record (the answer JSON the app posted) as the URL-encoded AnswerInfo text
            // (the app URL-decodes it once, so the record's own encoded AnswerInfo stays encoded), with the code, mark and
            // date the server gave it.
            JsonObject a = db.first("oralanswers", "AnswerCode", r.get("answercode"));
            if (a == null || !s(u, "UserCode").equals(s(a, "UserCode"))) return err("2009", "没有答题记录");
            JsonElement rec = com.google.gson.JsonParser.parseString(s(a, "AnswerInfo"));
            JsonObject info = rec.isJsonObject() ? rec.getAsJsonObject() : new JsonObject();
            info.addProperty("AnswerCode", s(a, "AnswerCode"));
            info.addProperty("UserMark", s(a, "UserMark"));
            info.addProperty("AnswerDate", s(a, "AnswerDate"));
            JsonObject d = new JsonObject();
            d.addProperty("AnswerInfo", urlenc(info.toString()));
            d.addProperty("DataStatus", s(a, "DataStatus"));
            return ok(d);
        });
    }

    /** Saves (or, with AnswerCode on update, replaces) a spoken answer; the app reads Code, Msg and AnswerCode at the top. */
    private JsonObject saveSpoken(Req r, boolean update) throws Exception {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        String q = r.get("qcode");
        JsonObject old = update ? db.first("oralanswers", "AnswerCode", r.get("AnswerCode")) : null;
        if (update && (old == null || !s(u, "UserCode").equals(s(old, "UserCode")))) return err("2009", "没有答题记录");
        JsonElement data = jsonField(r, "answerdata");
        JsonObject a = store(u, q, "oral", r.get("answerdata"), mark(data), keep(r, u), old);
        JsonObject env = ok("提交成功", s(a, "AnswerCode"));
        env.addProperty("AnswerCode", s(a, "AnswerCode"));
        return env;
    }

    private JsonObject store(JsonObject u, String q, String type, String info, String mark, String files, JsonObject old) {
        if (old == null) db.remove("oralanswers", o -> s(u, "UserCode").equals(s(o, "UserCode")) && q.equals(s(o, "QCode")) && type.equals(s(o, "AnswerType")));
        JsonObject a = old != null ? old : new JsonObject();
        if (old == null) a.addProperty("AnswerCode", db.newCode("oralanswers", "AnswerCode", "OA"));
        a.addProperty("UserCode", s(u, "UserCode"));
        a.addProperty("QCode", q);
        a.addProperty("AnswerType", type);
        a.addProperty("AnswerInfo", info);
        a.addProperty("UserMark", mark);
        a.addProperty("UserSLevel", d(mark) >= 85 ? "A" : d(mark) >= 70 ? "B" : d(mark) >= 60 ? "C" : "D");
        a.addProperty("AudioFiles", files);
        a.addProperty("AnswerDate", now());
        if (old == null) db.add("oralanswers", a);
        else db.save("oralanswers");
        return a;
    }

    /** The audio files posted with an answer, kept under files/; their paths, comma-separated. */
    private String keep(Req r, JsonObject u) throws Exception {
        List<String> urls = new ArrayList<>();
        File dir = new File(db.dir(), "files");
        dir.mkdirs();
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            String name = "oral-" + s(u, "UserCode") + "-" + System.currentTimeMillis() + "-" + f.getKey().replaceAll("[^A-Za-z0-9_.-]", "_");
            Files.write(new File(dir, name).toPath(), f.getValue());
            urls.add("/files/" + name);
        }
        return String.join(",", urls);
    }

    /** The score the speech evaluation put in the answer record (a top-level UserMark, Score or score), else the sum of the
     *  overall scores of its answers (AnswerInfo > TopicList > QuestionList > Answers > ScoreDetail, URL-encoded JSON), else 0. */
    private static String mark(JsonElement data) {
        if (data != null && data.isJsonObject()) {
            for (String k : new String[]{"UserMark", "Score", "score", "Mark"}) {
                JsonElement e = data.getAsJsonObject().get(k);
                if (e != null && e.isJsonPrimitive() && d(e.getAsString()) > 0) return e.getAsString();
            }
            Double scored = scored(data);
            if (scored != null) return String.valueOf(scored);
        }
        return "0";
    }

    /** The sum of the overall scores of the record's answers, or null when none of them is scored yet. */
    private static Double scored(JsonElement data) {
        Double sum = null;
        if (data == null || !data.isJsonObject()) return null;
        for (JsonElement t : array(decoded(data.getAsJsonObject().get("AnswerInfo")), "TopicList"))
            for (JsonElement q : array(t, "QuestionList"))
                for (JsonElement a : array(q, "Answers")) {
                    JsonElement sd = decoded(a.getAsJsonObject().get("ScoreDetail"));
                    if (sd.isJsonObject() && sd.getAsJsonObject().has("overall")) sum = (sum == null ? 0 : sum) + sd.getAsJsonObject().get("overall").getAsDouble();
                }
        return sum;
    }

    /** A URL-encoded JSON text as JSON (JsonNull when absent or not JSON). */
    private static JsonElement decoded(JsonElement e) {
        if (e == null || !e.isJsonPrimitive() || e.getAsString().isEmpty()) return com.google.gson.JsonNull.INSTANCE;
        try {
            return com.google.gson.JsonParser.parseString(java.net.URLDecoder.decode(e.getAsString(), java.nio.charset.StandardCharsets.UTF_8));
        } catch (RuntimeException notJson) {
            return com.google.gson.JsonNull.INSTANCE;
        }
    }

    private static com.google.gson.JsonArray array(JsonElement o, String key) {
        JsonElement a = o != null && o.isJsonObject() ? o.getAsJsonObject().get(key) : null;
        return a != null && a.isJsonArray() ? a.getAsJsonArray() : new com.google.gson.JsonArray();
    }

    /** A charged book that the user has no paid order for. */
    private boolean locked(JsonObject u, JsonObject book) {
        return "1".equals(s(book, "IsCharge")) && (u == null || db.where("orders", o -> s(u, "UserCode").equals(s(o, "UserCode"))
                && s(book, "BookCode").equals(s(o, "BookCode")) && "1".equals(s(o, "Paid"))).isEmpty());
    }

    private JsonObject answer(JsonObject u, String q) {
        if (u == null) return null;
        List<JsonObject> l = db.where("oralanswers", o -> s(u, "UserCode").equals(s(o, "UserCode")) && q.equals(s(o, "QCode")));
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }
}
