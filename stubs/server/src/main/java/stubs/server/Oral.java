// Stand-in backend: speaking practice — parts, their questions and the packages it builds for them (Config.xml, texts,
// audio), saving/updating/resetting a spoken answer (the audio files posted with it are kept under files/), oral books and
// papers, oral answer records.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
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
                rows.add(questionRow(u, q));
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
            // the model readings its reference answers name under files/: a few seconds of silence, made once
            java.util.regex.Matcher reading = java.util.regex.Pattern.compile("\"Url\":\"/files/([^\"/]+\\.mp3)\"").matcher(p.get("Paper").toString());
            while (reading.find()) if (!new File(dir, reading.group(1)).exists()) Files.write(new File(dir, reading.group(1)).toPath(), silence(3));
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
            // Without a book: the mock tests of the oral practice (part 4, SamplePresenter), rows as its questions.
            if (r.get("bookcode").isEmpty()) {
                for (JsonObject q : db.where("oralquestions", o -> "4".equals(s(o, "QPart")) && !"1".equals(s(o, "IsDel")))) rows.add(questionRow(u, q));
                return ok(table(rows));
            }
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
            Map<String, String> kept = keep(r, u);
            markQuestions(rec, kept);
            JsonObject a = store(u, q, r.get("answertype"), data.toString(), mark(data), String.join(",", kept.values()), null);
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

    /** One oral question as BranoViaSampleBean reads it: its package (FilePath, QHash) and the caller's last answer. */
    private JsonObject questionRow(JsonObject u, JsonObject q) throws Exception {
        JsonObject a = answer(u, s(q, "QCode"));
        JsonObject row = q.deepCopy();
        row.remove("Text");
        row.remove("Parts");
        row.addProperty("QHash", Integer.toHexString(q.toString().hashCode()));
        row.addProperty("FilePath", oralPackage(q, s(row, "QHash")));
        row.addProperty("IsAnswered", a == null ? "false" : "true");
        row.addProperty("UserMark", a == null ? "0" : s(a, "UserMark"));
        row.addProperty("UserSLevel", a == null ? "0" : s(a, "UserSLevel"));
        row.addProperty("AnswerInfo", s(a, "AnswerInfo"));
        row.addProperty("AnswerCode", s(a, "AnswerCode"));
        row.addProperty("AnswerDate", s(a, "AnswerDate"));
        return row;
    }

    /**
     * The package of an oral question, as BranoViaQuestionActivity plays it: Config.xml (root > part > step, read by
     * QuestionParser) with each step's text (txtPath), audio (wavPath) or video (videoPath) and timings, the beep, and the
     * reference text the scoring reads (answerTxt of the last step). A mock test (part 4) holds parts A to C in folders
     * partA..partC. Steps follow the screen's fixed step order per part; texts come from the question's Text.
     */
    private String oralPackage(JsonObject q, String hash) throws Exception {
        String name = "oral-" + s(q, "QCode") + "-" + hash + ".zip";
        Map<String, byte[]> files = new java.util.LinkedHashMap<>();
        String part = s(q, "QPart");
        if ("4".equals(part)) {
            for (int p = 1; p <= 3; p++) {
                JsonObject sub = q.getAsJsonObject("Parts").getAsJsonObject(String.valueOf(p));
                for (Map.Entry<String, byte[]> f : partFiles(String.valueOf(p), sub).entrySet())
                    files.put(new String[]{"", "partA/", "partB/", "partC/"}[p] + f.getKey(), f.getValue());
            }
            StringBuilder x = new StringBuilder("<root>");
            for (int p = 1; p <= 3; p++) {
                String c = new String(files.get(new String[]{"", "partA/", "partB/", "partC/"}[p] + "Config.xml"), StandardCharsets.UTF_8);
                x.append(c, "<root>".length(), c.length() - "</root>".length());
            }
            files.put("Config.xml", x.append("</root>").toString().getBytes(StandardCharsets.UTF_8));
        } else {
            files.putAll(partFiles(part, q));
        }
        return pack(db, name, files);
    }

    /** Config.xml and the files of one part (1 模仿朗读, 2 角色扮演, 3 故事复述) from its texts. */
    private static Map<String, byte[]> partFiles(String part, JsonObject q) {
        JsonObject t = q.getAsJsonObject("Text");
        Map<String, byte[]> f = new java.util.LinkedHashMap<>();
        StringBuilder x = new StringBuilder("<root><part title=\"" + new String[]{"", "模仿朗读", "角色扮演", "故事复述"}[i(part, 0)] + "\">");
        String text = s(t, "Read");
        if ("1".equals(part)) {
            // 0 intro audio, 1 video, 2 audio, 3 reading time (60 s), 4-6 audio, 7 video while recording
            String[] kind = {"wav", "video", "wav", "time", "wav", "wav", "wav", "videorecord"};
            for (int n = 0; n < 8; n++) {
                x.append(step(f, n, kind[n], n < 3 ? s(t, "Intro") : text, n == 7 ? 8 : n == 1 ? 3 : 2, "", n == 7 ? text : null, ""));
            }
        } else if ("3".equals(part)) {
            // 0 intro audio, 1 prepare then the story, 2 think time, 3-4 audio, 5 think time, 6 audio then the beep, 7 recording
            String[] kind = {"wav", "wavB", "time", "wav", "wav", "time", "wavA", "record"};
            for (int n = 0; n < 8; n++) {
                String txt = n == 0 ? s(t, "Intro") : s(t, "Story");
                x.append(step(f, n, kind[n], txt, "record".equals(kind[n]) ? 10 : 3, "", n == 7 ? text : null, "准备复述"));
            }
        } else {
            // 31 steps: 0 intro, 1 video, 2 audio, then three asks (think time, record, audio, audio) and five answers
            // (audio, audio then think time, record); texts are URL-encoded, their pieces split on "$$$". An ask's steps
            // read its heading, English question and Chinese prompt, the reply (textPath) and, recorded, the question;
            // an answer's steps its heading and question and, recorded, the reference answer; the others the dialogue.
            String d = s(t, "Dialog");
            for (int n = 0; n < 31; n++) {
                String kind = n == 1 ? "video" : (n == 3 || n == 7 || n == 11) ? "time" : (n == 17 || n == 20 || n == 23 || n == 26 || n == 29) ? "wavA"
                        : (n == 4 || n == 8 || n == 12 || n == 18 || n == 21 || n == 24 || n == 27 || n == 30) ? "record" : "wav";
                String txt = urlenc(d), textPath = txt, answer = txt;
                if (n >= 3 && n < 15) {
                    JsonObject a = t.getAsJsonArray("Asks").get((n - 3) / 4).getAsJsonObject();
                    txt = urlenc(s(t, "AskIntro") + "$$$" + s(a, "Question") + "$$$" + s(a, "Chinese"));
                    textPath = urlenc(s(a, "Reply"));
                    answer = urlenc(s(a, "Question"));
                } else if (n >= 16) {
                    JsonObject a = t.getAsJsonArray("Answers").get((n - 16) / 3).getAsJsonObject();
                    txt = textPath = urlenc(s(t, "AnswerIntro") + "$$$" + s(a, "Question"));
                    answer = urlenc(s(a, "Answer"));
                }
                // the video's text (step 1) is the dialogue as the result page shows it, plain
                x.append(step(f, n, kind, txt, kind.equals("record") ? 5 : kind.equals("video") ? 3 : 2,
                        n == 1 ? d.replace("$$$", "\n") : textPath, answer, "准备回答"));
            }
        }
        f.put("Config.xml", x.append("</part></root>").toString().getBytes(StandardCharsets.UTF_8));
        f.put("Bee.mp3", silence(1));
        return f;
    }

    /** One step: its text file, and the audio, video or timing its kind needs; a record step names the reference text and
     * the model reading (answerPath) that the result page plays; prepareA is the part's prompt before an answer (wavA). */
    private static String step(Map<String, byte[]> f, int n, String kind, String text, int seconds, String textPath, String answer, String prepareA) {
        StringBuilder x = new StringBuilder("<step><title>" + (n + 1) + "</title><type>" + kind + "</type>");
        f.put("Step" + n + ".txt", text.getBytes(StandardCharsets.UTF_8));
        x.append("<txtPath>Step").append(n).append(".txt</txtPath>");
        if (kind.startsWith("wav")) {
            f.put("Step" + n + ".mp3", silence(seconds));
            x.append("<wavPath>Step").append(n).append(".mp3</wavPath><playTxt>听录音</playTxt><pauseTxt>已暂停</pauseTxt>");
        }
        if (kind.equals("wavB")) x.append("<prepareBTimes>3</prepareBTimes><prepareBTxt>准备听故事</prepareBTxt>");
        if (kind.equals("wavA")) x.append("<prepareATimes>2</prepareATimes><prepareATxt>").append(prepareA).append("</prepareATxt>");
        if (kind.startsWith("video")) {
            f.put("Step" + n + ".mp3", silence(seconds));
            x.append("<videoPath>Step").append(n).append(".mp3</videoPath><playTxt>").append(n == 1 ? "看视频" : "跟读录音").append("</playTxt>");
        }
        if (kind.equals("time") || kind.equals("record")) x.append("<timeout>").append(seconds).append("</timeout><playTxt>")
                .append(kind.equals("time") ? "准备时间" : "录音").append("</playTxt><pauseTxt>已暂停</pauseTxt>");
        if (!textPath.isEmpty()) {
            f.put("Text" + n + ".txt", textPath.getBytes(StandardCharsets.UTF_8));
            x.append("<textPath>Text").append(n).append(".txt</textPath>");
        }
        if (answer != null) {
            f.put("Answer" + n + ".txt", answer.getBytes(StandardCharsets.UTF_8));
            x.append("<answerTxt>Answer").append(n).append(".txt</answerTxt>");
        }
        if (answer != null && kind.endsWith("record")) {
            f.put("Answer" + n + ".mp3", silence(seconds));
            x.append("<answerPath>Answer").append(n).append(".mp3</answerPath>");
        }
        return x.append("</step>").toString();
    }

    /** MPEG-1 layer III frames of silence (32 kbit/s, 44.1 kHz, mono), about the given number of seconds long. */
    static byte[] silence(int seconds) {
        int frames = seconds * 44100 / 1152 + 1;
        byte[] b = new byte[frames * 104];
        for (int n = 0; n < frames; n++) {
            b[n * 104] = (byte) 0xFF;
            b[n * 104 + 1] = (byte) 0xFB;
            b[n * 104 + 2] = 0x10;
            b[n * 104 + 3] = (byte) 0xC0;
        }
        return b;
    }

    /** A zip of the given files under files/name (built once; written aside and moved into place); its URL. */
    static String pack(Store db, String name, Map<String, byte[]> files) throws Exception {
        File dir = new File(db.dir(), "files");
        dir.mkdirs();
        if (!new File(dir, name).exists()) {
            File part = File.createTempFile(name, ".part", dir);
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(part))) {
                java.util.Set<String> dirs = new java.util.HashSet<>();
                for (Map.Entry<String, byte[]> f : files.entrySet()) {
                    // a folder's own entry first, as the app's unzip makes folders from them
                    String folder = f.getKey().substring(0, f.getKey().lastIndexOf('/') + 1);
                    if (!folder.isEmpty() && dirs.add(folder)) zip.putNextEntry(new java.util.zip.ZipEntry(folder));
                    zip.putNextEntry(new java.util.zip.ZipEntry(f.getKey()));
                    zip.write(f.getValue());
                    zip.closeEntry();
                }
            }
            Files.move(part.toPath(), new File(dir, name).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                    java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        }
        return "/files/" + name;
    }

    /** Saves (or, with AnswerCode on update, replaces) a spoken answer; the app reads Code, Msg and AnswerCode at the top. */
    private JsonObject saveSpoken(Req r, boolean update) throws Exception {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        String q = r.get("qcode");
        JsonObject old = update ? db.first("oralanswers", "AnswerCode", r.get("AnswerCode")) : null;
        if (update && (old == null || !s(u, "UserCode").equals(s(old, "UserCode")))) return err("2009", "没有答题记录");
        JsonElement data = jsonField(r, "answerdata");
        // A mock test's answer (part 4) is the sum of its parts: ScoreInfo{Score, SLevel, OralAnswerInfo{PartA..PartC}}.
        JsonObject sum = data.isJsonObject() ? data.getAsJsonObject().getAsJsonObject("ScoreInfo") : null;
        JsonObject a = store(u, q, "oral", r.get("answerdata"), mark(sum != null ? sum : data), String.join(",", keep(r, u).values()), old);
        // The stars the scoring gave (the part's Info.SLevel, 0-5), which the oral screens show as a rating.
        for (String p : new String[]{"PartA", "PartB", "PartC"}) {
            if (data.isJsonObject() && data.getAsJsonObject().has(p)) a.addProperty("UserSLevel", s(data.getAsJsonObject().getAsJsonObject(p).getAsJsonObject("Info"), "SLevel"));
        }
        if (sum != null) a.addProperty("UserSLevel", s(sum, "SLevel"));
        db.save("oralanswers");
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

    /** The audio files posted with an answer, kept under files/; their paths by the field each was posted under. */
    private Map<String, String> keep(Req r, JsonObject u) throws Exception {
        Map<String, String> urls = new java.util.LinkedHashMap<>();
        File dir = new File(db.dir(), "files");
        dir.mkdirs();
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            // named by its field, with the extension of the file posted (a recording keeps its .mp3)
            String posted = r.fileNames.getOrDefault(f.getKey(), "");
            String name = "oral-" + s(u, "UserCode") + "-" + System.currentTimeMillis() + "-" + (f.getKey()
                    + (posted.contains(".") ? posted.substring(posted.lastIndexOf('.')) : "")).replaceAll("[^A-Za-z0-9_.-]", "_");
            Files.write(new File(dir, name).toPath(), f.getValue());
            urls.put(f.getKey(), "/files/" + name);
        }
        return urls;
    }

    /** The score the speech evaluation put in the answer record: the sum of the oral parts' Info.Score, a top-level
     *  UserMark, Score or score, else the sum of the overall scores of its answers (AnswerInfo > TopicList > QuestionList >
     *  Answers > ScoreDetail, URL-encoded JSON), else 0. */
    private static String mark(JsonElement data) {
        if (data != null && data.isJsonObject()) {
            double sum = -1;
            for (String p : new String[]{"PartA", "PartB", "PartC"}) {
                JsonObject part = data.getAsJsonObject().getAsJsonObject(p);
                if (part != null && part.has("Info")) sum = Math.max(sum, 0) + d(s(part.getAsJsonObject("Info"), "Score"));
            }
            if (sum >= 0) return String.valueOf(sum);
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
            for (JsonElement q : array(t, "QuestionList")) {
                Double o = overall(q);
                if (o != null) sum = (sum == null ? 0 : sum) + o;
            }
        return sum;
    }

    /** The sum of the overall scores of one question's answers, or null when none of them is scored yet. */
    private static Double overall(JsonElement question) {
        Double sum = null;
        for (JsonElement a : array(question, "Answers")) {
            JsonElement sd = decoded(a.getAsJsonObject().get("ScoreDetail"));
            if (sd.isJsonObject() && sd.getAsJsonObject().has("overall")) sum = (sum == null ? 0 : sum) + sd.getAsJsonObject().get("overall").getAsDouble();
        }
        return sum;
    }

    /** Gives each question of the record's AnswerInfo its UserMark, the sum of its answers' overall scores (0 while
     *  unscored), which the result page adds up per section; an answer whose recording was posted (under its FCode)
     *  keeps the kept file's path as its UserContent, which the review plays from the server. */
    private static void markQuestions(JsonObject rec, Map<String, String> kept) {
        JsonElement info = decoded(rec.get("AnswerInfo"));
        if (!info.isJsonObject()) return;
        for (JsonElement t : array(info, "TopicList"))
            for (JsonElement q : array(t, "QuestionList")) {
                for (JsonElement a : array(q, "Answers")) {
                    String file = kept.get(s(a.getAsJsonObject(), "FCode"));
                    if (file != null) a.getAsJsonObject().addProperty("UserContent", file);
                }
                Double sum = overall(q);
                q.getAsJsonObject().addProperty("UserMark", String.valueOf(sum == null ? 0 : sum));
            }
        rec.addProperty("AnswerInfo", urlenc(info.toString()));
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
