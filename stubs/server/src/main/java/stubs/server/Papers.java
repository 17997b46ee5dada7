// Stand-in backend: question papers and answers — the paper data, saving an answer (scored against the paper's right
// answers where the record carries the user's answers), reading it back, resetting it, the wrong questions' items.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Papers extends Api {
    Papers(StubServer s) {
        super(s);
        s.on("/QuestionPaper/GetQuestionData/", this::paper);
        s.on("/HomeWork/SaveAnswerData/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonObject w = db.first("homework", "WorkID", r.get("workid"));
            if (w == null) return err("2008", "作业不存在");
            JsonElement data = jsonField(r, "answerdata");
            // A wrong-question redo (a record for no paper of its own) only corrects the work's wrong questions it answers right.
            if (data.isJsonObject() && s(data.getAsJsonObject(), "QuestionCode").isEmpty()
                    && !db.where("errorbook", o -> s(u, "UserCode").equals(s(o, "UserCode")) && Homework.holds(w).test(o)).isEmpty()) {
                int fixed = correct(u, data, Homework.holds(w));
                JsonObject d = new JsonObject();
                d.addProperty("AnswerCode", s(data.getAsJsonObject(), "AnswerCode"));
                d.addProperty("UserRank", "1");
                d.addProperty("AnswerInfo", urlenc(data.toString()));
                return ok("已订正 " + fixed + " 题", d);
            }
            return save(u, s(w, "WorkID"), s(w, "QuestionCode"), s(w, "BookCode"), "homework", data,
                    r.get("mark"), r.get("rightrate"), r.get("star"), errorList(jsonField(r, "errorlist")));
        });
        s.on("/Answer/SaveAnswerData/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonElement data = jsonField(r, "data");
            // The answering engine sends an array of records and reads back which of their answer codes were kept.
            if (data.isJsonArray()) {
                JsonArray kept = new JsonArray();
                for (JsonElement e : data.getAsJsonArray()) {
                    JsonObject rec = e.getAsJsonObject();
                    JsonObject saved = save(u, "", s(rec, "QuestionCode"), s(rec, "BookCode"),
                            rec.has("AnswerType") ? s(rec, "AnswerType") : r.get("answertype"), rec,
                            s(rec, "UserMark"), s(rec, "RightRate"), s(rec, "Star"), new ArrayList<>());
                    kept.add(s(saved.getAsJsonObject("Data"), "AnswerCode"));
                    // The engine's own mark and rate (it scores each blank), as its result screen shows them; a practice record's Mark.
                    JsonObject a = db.first("answers", "AnswerCode", s(saved.getAsJsonObject("Data"), "AnswerCode"));
                    a.addProperty("Mark", s(rec, rec.has("UserMark") ? "UserMark" : "Mark"));
                    a.addProperty("RightRate", s(rec, "RightRate"));
                    // A version-1 paper's practice record (no Version) carries the paper with the user's answers as its own
                    // AnswerInfo, the form the result page reads back.
                    if (!rec.has("Version") && rec.has("AnswerInfo")) a.addProperty("AnswerInfo", s(rec, "AnswerInfo"));
                    db.save("answers");
                }
                JsonObject d = new JsonObject();
                d.add("SuccessList", kept);
                d.add("ErrorList", new JsonArray());
                return ok("提交成功", d);
            }
            JsonObject rec = data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
            String q = s(rec, "QCode").isEmpty() ? s(rec, "QuestionCode") : s(rec, "QCode");
            return save(u, "", q, s(rec, "BookCode"), r.get("answertype"), data,
                    s(rec, "Mark"), s(rec, "RightRate"), s(rec, "Star"), errorList(rec.get("ErrorQuestion")));
        });
        s.on("/Answer/GetAnswerInfo/", this::answerInfo);
        s.on("/HomeWork/GetAnswerInfo/", this::answerInfo);
        s.on("/HomeWork/ResetAnswer/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            int n = db.remove("answers", a -> r.get("workid").equals(s(a, "WorkID")) && s(u, "UserCode").equals(s(a, "UserCode")));
            return n == 0 ? err("2009", "没有可重置的答题记录") : ok("已重置，可以重新作答", "");
        });
        s.on("/Answer/GetQuestionSpecialItem/", this::specialItems);
        s.on("/HomeWork/GetQuestionSpecialItem/", this::specialItems);
        s.download("/Book/DownLoadFile/", this::bookPackage);
        s.on("/Answer/GetAnswerStatus/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonObject last = null;
            for (JsonObject a : db.where("answers", o -> s(u, "UserCode").equals(s(o, "UserCode")) && r.get("qcode").equals(s(o, "QuestionCode"))
                    && s(o, "WorkID").isEmpty() && r.get("answertype").equals(s(o, "AnswerType")))) {
                if (last == null || s(a, "AnswerDate").compareTo(s(last, "AnswerDate")) >= 0) last = a;
            }
            JsonObject d = new JsonObject();
            d.addProperty("IsAnswered", last == null ? "false" : "true");
            d.addProperty("AnswerType", r.get("answertype"));
            d.addProperty("AnswerCode", s(last, "AnswerCode"));
            d.addProperty("AnswerDate", s(last, "AnswerDate"));
            d.addProperty("UserMark", s(last, "Mark"));
            d.addProperty("AnswerInfo", s(last, "AnswerInfo"));
            return ok(d);
        });
    }

    /** Whether a paid book is still to be bought by the user. */
    boolean locked(JsonObject u, JsonObject book) {
        return "1".equals(s(book, "IsCharge")) && (u == null || db.where("orders", o -> s(u, "UserCode").equals(s(o, "UserCode"))
                && s(book, "BookCode").equals(s(o, "BookCode")) && "1".equals(s(o, "Paid"))).isEmpty());
    }

    /** A whole book's package: every paper of the book as Subject/<QCode>/<QCode>.json, unzipped by the app into <BookCode>/. */
    private Object bookPackage(Req r) throws java.io.IOException {
        JsonObject book = db.first("books", "BookCode", r.get("bookcode"));
        List<JsonObject> ps = db.where("papers", o -> r.get("bookcode").equals(s(o, "BookCode")) && o.has("Paper"));
        if (book == null || ps.isEmpty()) return err("2011", "图书不存在");
        // A paid book not bought gets its common audio only: each paper is refused at /QuestionPaper/GetQuestionData/.
        if (locked(user(r), book)) ps = new ArrayList<>();
        java.io.File dir = new java.io.File(db.dir(), "files");
        dir.mkdirs();
        java.io.File f = new java.io.File(dir, "book-" + s(book, "BookCode") + ".zip");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(f))) {
            // Directory entries first: the app's unzip writes a file only into a folder an earlier entry made.
            zip.putNextEntry(new java.util.zip.ZipEntry("common/"));
            sectionBegins(zip, book, "common/");
            zip.putNextEntry(new java.util.zip.ZipEntry("Subject/"));
            for (JsonObject p : ps) {
                zip.putNextEntry(new java.util.zip.ZipEntry("Subject/" + s(p, "QuestionCode") + "/"));
                zip.putNextEntry(new java.util.zip.ZipEntry("Subject/" + s(p, "QuestionCode") + "/" + s(p, "QuestionCode") + ".json"));
                zip.write(p.get("Paper").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                zip.closeEntry();
                for (String m : mediaFiles(p.get("Paper"))) {
                    zip.putNextEntry(new java.util.zip.ZipEntry("Subject/" + s(p, "QuestionCode") + "/" + m));
                    zip.write(media(m));
                    zip.closeEntry();
                }
                // The whole paper's recording, which the player and the real-exam screen read as <BookCode>/<QCode>.mp3.
                zip.putNextEntry(new java.util.zip.ZipEntry(s(p, "QuestionCode") + ".mp3"));
                zip.write(media("all.wav"));
                zip.closeEntry();
            }
        }
        return f;
    }

    /** Each section's opening, which the real-exam screen reads as <dir>Section_<One|Two>_Begin.txt (GBK) and .mp3:
     *  the book's SectionBegin texts, under common/ of its package or beside a single paper (a sample's own folder). */
    private static void sectionBegins(java.util.zip.ZipOutputStream zip, JsonObject book, String dir) throws java.io.IOException {
        JsonArray begins = book != null && book.has("SectionBegin") ? book.getAsJsonArray("SectionBegin") : new JsonArray();
        for (int k = 0; k < begins.size() && k < 2; k++) {
            String name = dir + "Section_" + (k == 0 ? "One" : "Two") + "_Begin";
            zip.putNextEntry(new java.util.zip.ZipEntry(name + ".txt"));
            zip.write(begins.get(k).getAsString().getBytes("GBK"));
            zip.closeEntry();
            zip.putNextEntry(new java.util.zip.ZipEntry(name + ".mp3"));
            zip.write(media(name + ".wav"));
            zip.closeEntry();
        }
    }

    /** The hash of the package holding these papers, from their data: the app keeps it with the download and fetches the
     *  package again only when the hash the list gives differs (an empty one always does). */
    static String packageHash(List<JsonObject> papers) {
        StringBuilder all = new StringBuilder();
        for (JsonObject p : papers) if (p.has("Paper")) all.append(p.get("Paper"));
        return all.length() == 0 ? "" : Integer.toHexString(all.toString().hashCode());
    }

    /** A book's package hash; empty for a book without a package. */
    static String bookHash(JsonObject book, List<JsonObject> papers) {
        return s(book, "FileUrl").isEmpty() ? "" : packageHash(papers);
    }

    /** QuestionInfo: the paper, plus DownLoadFileUrl, the zip the app unzips to <BookCode>/Subject/<QCode>/. */
    private JsonObject paper(Req r) throws java.io.IOException {
        JsonObject p = db.first("papers", "QuestionCode", r.get("questionpapercode"));
        if (p == null || !p.has("Paper")) return err("2010", "试卷不存在");
        JsonObject u = user(r);
        JsonObject book = db.first("books", "BookCode", s(p, "BookCode"));
        if (locked(u, book)) return err("3002", "请先购买《" + s(book, "BookName") + "》");
        java.io.File dir = new java.io.File(db.dir(), "files");
        dir.mkdirs();
        String name = "paper-" + s(p, "QuestionCode") + ".zip";
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new java.io.File(dir, name)))) {
            zip.putNextEntry(new java.util.zip.ZipEntry(s(p, "QuestionCode") + ".json"));
            zip.write(p.get("Paper").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            zip.closeEntry();
            sectionBegins(zip, book, "");
            for (String f : mediaFiles(p.get("Paper"))) {
                zip.putNextEntry(new java.util.zip.ZipEntry(f));
                zip.write(media(f));
                zip.closeEntry();
            }
        }
        JsonObject d = p.getAsJsonObject("Paper").deepCopy();
        d.addProperty("DownLoadFileUrl", "/files/" + name);
        // Version 2 papers are read URL-decoded (the engine's paper and audio lists); version 1 as the paper itself.
        boolean v2 = "2".equals(s(p, "QuestionVersion"));
        d.addProperty("QuestionData", v2 ? urlenc(p.get("Paper").toString()) : p.get("Paper").toString());
        d.addProperty("AudioData", p.has("AudioData") ? urlenc(p.get("AudioData").toString()) : "");
        return ok(d);
    }

    /** The file names of the sounds and pictures a paper names (its audio urls, topic audio, table pictures). */
    static java.util.Set<String> mediaFiles(JsonElement e) {
        java.util.Set<String> out = new java.util.TreeSet<>();
        if (e == null) return out;
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.addAll(mediaFiles(x));
        if (e.isJsonObject()) for (String k : e.getAsJsonObject().keySet()) out.addAll(mediaFiles(e.getAsJsonObject().get(k)));
        if (e.isJsonPrimitive()) {
            String v = e.getAsString().toLowerCase();
            if (v.endsWith(".wav") || v.endsWith(".mp3") || v.endsWith(".png")) out.add(e.getAsString().substring(e.getAsString().lastIndexOf('/') + 1));
        }
        return out;
    }

    /** A placeholder file of the named kind: a light grid picture for .png, else a short tone as 8 kHz 16-bit mono WAV. */
    static byte[] media(String name) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        if (name.toLowerCase().endsWith(".png")) {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(320, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 320; x++) for (int y = 0; y < 120; y++) img.setRGB(x, y, x % 80 == 0 || y % 40 == 0 ? 0x999999 : 0xFFFFFF);
            javax.imageio.ImageIO.write(img, "png", out);
            return out.toByteArray();
        }
        int rate = 8000, n = rate * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        for (int k = 0; k < n; k++) b.putShort((short) (Math.sin(2 * Math.PI * 440 * k / rate) * 6000));
        return b.array();
    }

    JsonObject save(JsonObject u, String work, String question, String book, String type, JsonElement data,
                            String mark, String rate, String star, List<String> errors) {
        JsonObject paper = db.first("papers", "QuestionCode", question);
        // Score against the paper where the record carries answers to its questions.
        List<JsonObject> qs = questions(paper);
        List<String> wrong = new ArrayList<>();
        int seen = 0;
        for (JsonObject given : answered(data)) {
            for (JsonObject q : qs) {
                if (s(q, "QuestionCode").equals(s(given, "QuestionCode"))) {
                    seen++;
                    if (!right(s(q, "RightAnswer"), s(given, "UserAnswer"))) wrong.add(s(q, "QuestionCode"));
                }
            }
        }
        if (seen > 0) {
            // A question left unanswered counts as wrong.
            for (JsonObject q : qs) {
                boolean given = false;
                for (JsonObject a : answered(data)) given |= s(q, "QuestionCode").equals(s(a, "QuestionCode"));
                if (!given) wrong.add(s(q, "QuestionCode"));
            }
            errors = wrong;
            double right = (double) (qs.size() - wrong.size()) / qs.size();
            rate = String.format("%.2f", right);
            mark = String.format("%.1f", right * d(s(paper, "FullMark").isEmpty() ? "100" : s(paper, "FullMark")));
        }
        JsonObject a = new JsonObject();
        // The app's own answer code is kept, so the result screen can ask for the record under it.
        String own = data.isJsonObject() ? s(data.getAsJsonObject(), "AnswerCode") : "";
        // A record sent again under its code (a redo) replaces the user's earlier one.
        if (!own.isEmpty()) db.remove("answers", o -> own.equals(s(o, "AnswerCode")) && s(u, "UserCode").equals(s(o, "UserCode")));
        a.addProperty("AnswerCode", own.isEmpty() || db.first("answers", "AnswerCode", own) != null ? db.newCode("answers", "AnswerCode", "A") : own);
        a.addProperty("UserCode", s(u, "UserCode"));
        a.addProperty("WorkID", work);
        a.addProperty("QuestionCode", question);
        a.addProperty("BookCode", book);
        a.addProperty("AnswerType", type);
        a.addProperty("Mark", mark);
        a.addProperty("RightRate", rate);
        a.addProperty("Star", star);
        a.add("ErrorList", toJson(errors));
        a.addProperty("AnswerDate", now());
        JsonObject result = new JsonObject();
        result.addProperty("AnswerCode", s(a, "AnswerCode"));
        result.addProperty("QuestionCode", question);
        result.addProperty("QuestionTitle", s(paper, "QuestionTitle"));
        result.addProperty("BookCode", book);
        result.addProperty("AnswerType", type);
        result.addProperty("UserMark", d(mark));
        result.addProperty("Star", i(star, 0));
        result.addProperty("RightRate", d(rate));
        result.addProperty("AnswerInfo", urlenc(data.toString()));
        result.addProperty("AnswerDate", s(a, "AnswerDate"));
        result.addProperty("Version", "2");
        if (!work.isEmpty()) db.remove("answers", o -> work.equals(s(o, "WorkID")) && s(u, "UserCode").equals(s(o, "UserCode")));
        a.addProperty("AnswerInfo", urlenc(data.toString()));
        db.add("answers", a);
        for (String code : errors) {
            JsonObject q = question(db, code);
            if (q == null) continue;
            db.remove("errorbook", o -> s(u, "UserCode").equals(s(o, "UserCode")) && code.equals(s(o, "QuestionCode")));
            JsonObject e = new JsonObject();
            e.addProperty("UserCode", s(u, "UserCode"));
            e.addProperty("QuestionCode", code);
            e.addProperty("PaperCode", question);
            e.addProperty("BookCode", book);
            e.addProperty("WorkID", work);
            e.addProperty("SpecialItemID", s(q, "SpecialItemID"));
            e.addProperty("SpecialItemName", s(q, "SpecialItemName"));
            e.addProperty("Corrected", "0");
            e.addProperty("AddDate", now());
            db.add("errorbook", e);
        }
        int rank = 1;
        for (JsonObject o : db.where("answers", o -> question.equals(s(o, "QuestionCode")) && work.equals(s(o, "WorkID")))) {
            if (d(s(o, "Mark")) > d(mark)) rank++;
        }
        result.addProperty("UserRank", rank);
        JsonObject d = new JsonObject();
        d.addProperty("AnswerCode", s(a, "AnswerCode"));
        d.addProperty("UserRank", String.valueOf(rank));
        d.addProperty("Mark", mark);
        d.addProperty("RightRate", rate);
        d.addProperty("AnswerInfo", urlenc(result.toString()));
        return ok("提交成功", d);
    }

    private JsonObject answerInfo(Req r) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        String code = r.get("answercode");
        JsonObject a = db.first("answers", "AnswerCode", code);
        if (a == null) {
            List<JsonObject> l = db.where("answers", o -> code.equals(s(o, "WorkID")) && s(u, "UserCode").equals(s(o, "UserCode")));
            a = l.isEmpty() ? null : l.get(0);
        }
        if (a == null) return err("2009", "没有答题记录");
        JsonObject d = copy(a, "AnswerCode", "AnswerInfo", "AnswerDate", "Mark", "RightRate", "Star", "QuestionCode", "WorkID");
        // Flat strings (the answer screen reads this as a string map): the user's and the right answers in question order.
        StringBuilder user = new StringBuilder(), right = new StringBuilder();
        JsonElement given = com.google.gson.JsonParser.parseString(java.net.URLDecoder.decode(s(a, "AnswerInfo"), java.nio.charset.StandardCharsets.UTF_8));
        for (JsonObject q : questions(db.first("papers", "QuestionCode", s(a, "QuestionCode")))) {
            String ua = userAnswer(given, s(q, "QuestionCode"));
            user.append(ua == null ? "" : ua).append(',');
            right.append(s(q, "RightAnswer")).append(',');
        }
        d.addProperty("UserAnswer", user.length() == 0 ? "" : user.substring(0, user.length() - 1));
        d.addProperty("RightAnswer", right.length() == 0 ? "" : right.substring(0, right.length() - 1));
        return ok(d);
    }

    private JsonObject specialItems(Req r) {
        JsonObject a = db.first("answers", "AnswerCode", r.get("answercode"));
        if (a == null) return err("2009", "没有答题记录");
        List<String> wrong = Homework.errors(a);
        List<JsonObject> rows = new ArrayList<>();
        int n = 0;
        for (JsonObject q : questions(db.first("papers", "QuestionCode", s(a, "QuestionCode")))) {
            if (!wrong.contains(s(q, "QuestionCode"))) continue;
            JsonObject row = new JsonObject();
            row.addProperty("QuestionCode", s(q, "QuestionCode"));
            row.addProperty("WorkID", s(a, "WorkID"));
            row.addProperty("ItemID", s(q, "SpecialItemID"));
            row.addProperty("ItemName", s(q, "SpecialItemName").isEmpty() ? s(q, "SpecialItemID") : s(q, "SpecialItemName"));
            row.addProperty("SortNum", String.valueOf(++n));
            row.addProperty("IsAnswered", "0");
            rows.add(row);
        }
        return ok(table(rows));
    }

    /** Every question of a paper row: Paper.Section[].Data[].QuestionList[]. */
    static List<JsonObject> questions(JsonObject paper) {
        List<JsonObject> out = new ArrayList<>();
        if (paper == null || !paper.has("Paper")) return out;
        if (paper.getAsJsonObject("Paper").has("Sections")) {
            // Version 2: Sections[].Slides[].GroupList[].TopicList[].QuestionList[], the right answer in Answers[].Content.
            for (JsonElement sec : paper.getAsJsonObject("Paper").getAsJsonArray("Sections"))
                for (JsonElement slide : sec.getAsJsonObject().getAsJsonArray("Slides"))
                    for (JsonElement group : slide.getAsJsonObject().getAsJsonArray("GroupList"))
                        for (JsonElement topic : group.getAsJsonObject().getAsJsonArray("TopicList"))
                            for (JsonElement q : topic.getAsJsonObject().getAsJsonArray("QuestionList")) {
                                JsonObject qo = q.getAsJsonObject();
                                StringBuilder right = new StringBuilder();
                                for (JsonElement x : qo.getAsJsonArray("Answers")) right.append(right.length() > 0 ? "," : "").append(s(x.getAsJsonObject(), "Content"));
                                JsonObject v = copy(qo, "QuestionCode", "QuestionText", "SpecialItemID", "SpecialItemName");
                                v.addProperty("RightAnswer", right.toString());
                                out.add(v);
                            }
            return out;
        }
        for (JsonElement sec : paper.getAsJsonObject("Paper").getAsJsonArray("Section")) {
            for (JsonElement topic : sec.getAsJsonObject().getAsJsonArray("Data")) {
                for (JsonElement q : topic.getAsJsonObject().getAsJsonArray("QuestionList")) out.add(q.getAsJsonObject());
            }
        }
        return out;
    }

    /** Marks corrected the user's wrong questions (those test lets through) that the record now answers right; returns how many. */
    int correct(JsonObject u, JsonElement data, java.util.function.Predicate<JsonObject> test) {
        int n = 0;
        for (JsonObject e : db.where("errorbook", o -> s(u, "UserCode").equals(s(o, "UserCode")) && !"1".equals(s(o, "Corrected")) && test.test(o))) {
            JsonObject q = question(db, s(e, "QuestionCode"));
            String given = userAnswer(data, s(e, "QuestionCode"));
            if (q != null && given != null && right(s(q, "RightAnswer"), given)) {
                e.addProperty("Corrected", "1");
                e.addProperty("CorrectedDate", now());
                n++;
            }
        }
        if (n > 0) db.save("errorbook");
        return n;
    }

    /** Whether each given answer (a question's answers joined with commas) is right as the app's AnswerChecker judges it:
     *  case, spaces and punctuation aside, against any of the right answer's "/" alternatives. */
    static boolean right(String rightAnswers, String given) {
        String[] r = rightAnswers.split(",", -1), g = given.split(",", -1);
        if (r.length != g.length) {
            // commas in an answer's own words: the whole answer against the whole right answer
            r = new String[]{rightAnswers};
            g = new String[]{given};
        }
        for (int k = 0; k < r.length; k++) {
            String u = g[k].toLowerCase().replaceAll("\\p{P}", "").replace(" ", "").trim();
            boolean ok = false;
            for (String alt : r[k].toLowerCase().replace(" ", "").trim().split("/")) ok |= !u.isEmpty() && alt.replaceAll("\\p{P}", "").equals(u);
            if (!ok) return false;
        }
        return true;
    }

    static JsonObject question(Store db, String code) {
        for (JsonObject p : db.where("papers", o -> true)) for (JsonObject q : questions(p)) if (code.equals(s(q, "QuestionCode"))) return q;
        return null;
    }

    static String userAnswer(JsonElement data, String code) {
        for (JsonObject o : answered(data)) if (code.equals(s(o, "QuestionCode"))) return s(o, "UserAnswer");
        return null;
    }

    /** Objects anywhere in an answer record that carry a QuestionCode and a UserAnswer. */
    private static List<JsonObject> answered(JsonElement e) {
        List<JsonObject> out = new ArrayList<>();
        if (e == null) return out;
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.addAll(answered(x));
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("QuestionCode") && o.has("UserAnswer")) out.add(o);
            // The full-marks record: a question's Answers[] carry the user's UserContent.
            if (o.has("QuestionCode") && !o.has("UserAnswer") && o.has("Answers") && o.get("Answers").isJsonArray()) {
                StringBuilder given = new StringBuilder();
                for (JsonElement x : o.getAsJsonArray("Answers")) {
                    if (given.length() > 0) given.append(',');
                    if (x.isJsonObject()) given.append(s(x.getAsJsonObject(), "UserContent"));
                }
                JsonObject q = new JsonObject();
                q.addProperty("QuestionCode", s(o, "QuestionCode"));
                q.addProperty("UserAnswer", given.toString());
                out.add(q);
            }
            for (String k : o.keySet()) out.addAll(answered(o.get(k)));
        }
        if (e.isJsonPrimitive() && (e.getAsString().trim().startsWith("[") || e.getAsString().startsWith("%7B"))) {
            try {
                // A nested record may come URL-encoded (the full-marks AnswerInfo).
                String v = e.getAsString().trim();
                out.addAll(answered(com.google.gson.JsonParser.parseString(v.startsWith("[") ? v : java.net.URLDecoder.decode(v, java.nio.charset.StandardCharsets.UTF_8))));
            } catch (RuntimeException ignored) {
            }
        }
        return out;
    }

    /** Wrong-question codes from an error list: codes, objects with QuestionCode/QCode, or comma-separated text. */
    static List<String> errorList(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonPrimitive()) {
            for (String x : e.getAsString().split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonPrimitive()) out.add(x.getAsString());
                else if (x.isJsonObject()) out.add(s(x.getAsJsonObject(), x.getAsJsonObject().has("QuestionCode") ? "QuestionCode" : "QCode"));
            }
        }
        return out;
    }
}
