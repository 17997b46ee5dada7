// Stand-in backend: full-marks courses (parts, question lists, special items, papers, answers) and the wrong-question book
// built from the wrong answers the server has scored: what is left, re-answering it, per homework and per book.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Course extends Api {
    private final Papers papers;

    Course(StubServer s, Papers papers) {
        super(s);
        this.papers = papers;
        // The courses' own papers (seed coursepapers) are kept with the books' papers, where the lists, answers and
        // wrong-question book find them.
        for (JsonElement e : db.all("coursepapers")) {
            if (db.first("papers", "QuestionCode", s(e.getAsJsonObject(), "QuestionCode")) == null) db.add("papers", e.getAsJsonObject().deepCopy());
        }
        s.on("/ExcellentCourse/GetCourseInfo", r -> {
            JsonObject b = db.first("books", "BookCode", r.get("bookcode"));
            if (b == null) return err("2011", "课程不存在");
            JsonObject u = user(r);
            JsonObject d = copy(b, "BookCode", "BookName", "Picture", "BookCate");
            d.addProperty("BookTitle", s(b, "TitleText"));
            d.addProperty("BookUrl", s(b, "FileUrl"));
            d.addProperty("SoldPrice", s(b, "Price"));
            d.addProperty("IsPay", "0");
            d.addProperty("AnsweredCount", String.valueOf(u == null ? 0 : db.where("answers", a -> s(u, "UserCode").equals(s(a, "UserCode"))
                    && s(b, "BookCode").equals(s(a, "BookCode"))).size()));
            return ok(d);
        });
        s.on("/ExcellentCourse/GetPartInfo", r -> {
            Map<String, JsonObject> parts = new LinkedHashMap<>();
            for (JsonObject p : db.where("papers", "BookCode", r.get("bookcode"))) {
                JsonObject part = parts.computeIfAbsent(s(p, "PartID"), id -> {
                    JsonObject x = new JsonObject();
                    x.addProperty("PartID", i(id, 0));
                    x.addProperty("PartName", s(p, "PartName"));
                    x.addProperty("PartSign", i(s(p, "PartSign"), 0));
                    x.addProperty("AnswerType", 1);
                    x.addProperty("LastData", "");
                    x.add("Level", new JsonArray());
                    x.add("QuestionType", new JsonArray());
                    return x;
                });
                JsonObject level = new JsonObject();
                level.addProperty("Level", i(s(p, "Level"), 1));
                level.addProperty("Name", s(p, "LevelName"));
                // parts 3 and 4 are tabbed by level (and carry no question types), parts 1 and 2 by question type
                boolean byLevel = i(s(p, "PartSign"), 0) >= 3;
                if (byLevel) part.remove("QuestionType");
                if (byLevel && !part.getAsJsonArray("Level").contains(level)) part.getAsJsonArray("Level").add(level);
                JsonObject type = new JsonObject();
                type.addProperty("Type", s(p, "WorkType"));
                type.addProperty("TypeName", s(p, "ModuleName"));
                if (!byLevel && !part.getAsJsonArray("QuestionType").contains(type)) part.getAsJsonArray("QuestionType").add(type);
            }
            return ok(new ArrayList<>(parts.values()));
        });
        s.on("/ExcellentCourse/GetQuestionData", r -> {
            JsonObject p = db.first("papers", "QuestionCode", r.get("qpcode"));
            if (p == null || !p.has("Paper")) return err("2010", "试卷不存在");
            // a charged paper of a course not bought is refused, as a paid book's paper is
            JsonObject book = db.first("books", "BookCode", s(p, "BookCode"));
            if ("1".equals(s(p, "IsCharge")) && papers.locked(user(r), book)) return err("3002", "请先购买《" + s(book, "BookName") + "》");
            java.io.File dir = new java.io.File(db.dir(), "files");
            dir.mkdirs();
            String name = "course-" + s(p, "QuestionCode") + ".zip";
            String paper = coursePaper(p).toString();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new java.io.File(dir, name)))) {
                zip.putNextEntry(new java.util.zip.ZipEntry(s(p, "QuestionCode") + ".json"));
                zip.write(paper.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                zip.closeEntry();
                for (JsonElement sec : p.getAsJsonObject("Paper").getAsJsonArray("Section"))
                    for (JsonElement t : sec.getAsJsonObject().getAsJsonArray("Data")) {
                        if (s(t.getAsJsonObject(), "TopicAudio").isEmpty()) continue;
                        // a book paper names its recording by its path in the book's package; the course zip holds the file
                        zip.putNextEntry(new java.util.zip.ZipEntry(new java.io.File(s(t.getAsJsonObject(), "TopicAudio")).getName()));
                        zip.write(silentWav());
                        zip.closeEntry();
                    }
            }
            JsonObject d = new JsonObject();
            d.addProperty("DownLoadFileUrl", "/files/" + name);
            // A paper without its own preview page is reviewed on the page below.
            String preview = s(p.getAsJsonObject("Paper"), "PreviewUrl");
            d.addProperty("PreviewUrl", preview.isEmpty() ? s.baseUrl() + "/ExcellentCourse/Preview/?qpcode=" + s(p, "QuestionCode") : preview);
            d.addProperty("QuestionData", urlenc(paper));
            d.addProperty("AudioData", "");
            return ok(d);
        });
        // A special item's skill and key-point pages (/fullmarks/killsweb), from the paper that teaches it.
        s.page("/ExcellentCourse/SkillPage/", r -> {
            JsonObject p = db.first("papers", "QuestionCode", r.get("qpcode"));
            String text = s(p, "keypoints".equals(r.get("kind")) ? "KeyPointsText" : "SkillText");
            return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + s(p, "SpecialItemName") + "</h3><p>"
                    + (text.isEmpty() ? "暂无内容" : text) + "</p></body></html>";
        });
        // A course's introduction (/fullmarks/into, the home tiles' BookUrl): its book's name and title.
        s.page("/ExcellentCourse/Intro/", r -> {
            JsonObject b = db.first("books", "BookCode", r.get("bookcode"));
            return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + s(b, "BookName") + "</h3><p>" + s(b, "TitleText") + "</p></body></html>";
        });
        // The question review (/fullmarks/questionreview): the paper's questions with their right answers.
        s.page("/ExcellentCourse/Preview/", r -> {
            JsonObject p = db.first("papers", "QuestionCode", r.get("qpcode"));
            if (p == null) return "<html><head><meta charset=\"utf-8\"><title>Error</title></head><body>试卷不存在</body></html>";
            StringBuilder body = new StringBuilder();
            for (JsonObject q : Papers.questions(p)) {
                body.append("<p>").append(s(q, "SortNum")).append(". ").append(s(q, "QuestionText")).append("<br>");
                for (String o : new String[]{"A", "B", "C", "D"}) {
                    if (!s(q, "Item" + o).isEmpty()) body.append(o).append(". ").append(s(q, "Item" + o)).append("&nbsp;&nbsp;");
                }
                body.append("<br>答案：").append(s(q, "RightAnswer")).append("</p>");
            }
            return "<html><head><meta charset=\"utf-8\"><title>" + s(p, "QuestionTitle") + "</title></head><body><h3>"
                    + s(p, "QuestionTitle") + "</h3>" + body + "</body></html>";
        });
        s.on("/ExcellentCourse/SaveAnswerData", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonObject p = db.first("papers", "QuestionCode", r.get("qpcode"));
            if (p == null) return err("2010", "试卷不存在");
            JsonElement data = jsonField(r, "data");
            JsonObject rec = data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
            String mark = s(rec, "Mark").isEmpty() ? s(rec, "UserMark") : s(rec, "Mark");
            return papers.save(u, "", s(p, "QuestionCode"), s(p, "BookCode"), "course", data, mark, s(rec, "RightRate"),
                    s(rec, "Star"), Papers.errorList(rec.get("ErrorQuestion")));
        });
        s.on("/ExcellentCourse/GetUserData", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            return ok(wrongSummary(db, u, o -> r.get("bookcode").equals(s(o, "BookCode"))));
        });
        s.on("/ExcellentCourse/GetErrorQuestionData/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            return ok(wrongPaper(u, o -> r.get("bookcode").equals(s(o, "BookCode"))
                    && (r.get("specialitemid").isEmpty() || r.get("specialitemid").equals(s(o, "SpecialItemID")))));
        });
        s.on("/ExcellentCourse/SaveErrorAnswerData", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            int fixed = papers.correct(u, jsonField(r, "data"), o -> true);
            return ok("已订正 " + fixed + " 题", String.valueOf(fixed));
        });
        s.on("/HomeWork/GetErrorWorkInfo/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonObject w = db.first("homework", "WorkID", r.get("workid"));
            if (w == null) return err("2008", "作业不存在");
            return ok(wrongSummary(db, u, Homework.holds(w)));
        });
        s.on("/HomeWork/GetErrorWorkData/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonObject w = db.first("homework", "WorkID", r.get("workid"));
            if (w == null) return err("2008", "作业不存在");
            return ok(wrongPaper(u, Homework.holds(w)));
        });
    }

    /** The paper as the course screens parse it: QPCode, Title, Sections[Slides[GroupList[TopicList[QuestionList[Options, Answers]]]]],
     *  one question slide per topic; an answer's Content is the right option and its Score the paper's full mark shared out. */
    private static JsonObject coursePaper(JsonObject p) {
        // A version-2 paper is already in this shape.
        if (p.getAsJsonObject("Paper").has("Sections")) return p.getAsJsonObject("Paper").deepCopy();
        List<JsonObject> all = Papers.questions(p);
        String score = String.valueOf(d(s(p, "FullMark").isEmpty() ? "100" : s(p, "FullMark")) / Math.max(1, all.size()));
        JsonArray sections = new JsonArray();
        for (JsonElement sec : p.getAsJsonObject("Paper").getAsJsonArray("Section")) {
            JsonArray slides = new JsonArray();
            for (JsonElement t : sec.getAsJsonObject().getAsJsonArray("Data")) {
                JsonObject src = t.getAsJsonObject();
                JsonArray questions = new JsonArray();
                for (JsonElement e : src.getAsJsonArray("QuestionList")) {
                    JsonObject q = copy(e.getAsJsonObject(), "QuestionCode", "QuestionText", "SpecialCateID", "SpecialItemID", "SpecialItemName");
                    q.addProperty("SortNum", s(e.getAsJsonObject(), "SortNum"));
                    q.addProperty("QuestionType", "1");
                    q.addProperty("Score", score);
                    JsonArray options = new JsonArray();
                    for (String flag : new String[]{"A", "B", "C", "D"}) {
                        if (s(e.getAsJsonObject(), "Item" + flag).isEmpty()) continue;
                        JsonObject o = new JsonObject();
                        o.addProperty("Flag", flag);
                        o.addProperty("Sort", String.valueOf(options.size() + 1));
                        o.addProperty("Content", s(e.getAsJsonObject(), "Item" + flag));
                        options.add(o);
                    }
                    q.add("Options", options);
                    JsonObject a = new JsonObject();
                    a.addProperty("Sort", "1");
                    a.addProperty("Optsort", "1");
                    a.addProperty("Type", "1");
                    a.addProperty("Score", score);
                    a.addProperty("Content", s(e.getAsJsonObject(), "RightAnswer"));
                    a.addProperty("UserContent", "");
                    JsonArray answers = new JsonArray();
                    answers.add(a);
                    q.add("Answers", answers);
                    questions.add(q);
                }
                JsonObject topic = new JsonObject();
                topic.addProperty("QPCode", s(src, "QCode"));
                topic.addProperty("TopicCode", s(src, "TopicCode"));
                // a short dialogue holds one question; a topic of several is a long dialogue, whose view shows them all
                topic.addProperty("Type", questions.size() > 1 ? "longtopic_single" : "shorttopic_single");
                topic.addProperty("SortNum", s(src, "SortNum"));
                topic.add("QuestionList", questions);
                if (!s(src, "TopicAudio").isEmpty()) {
                    // the topic's recording, unpacked with the paper into <book>/Subject/<paper>/
                    JsonObject audio = new JsonObject();
                    audio.addProperty("Type", "1");
                    audio.addProperty("Url", "/Subject/" + s(p, "QuestionCode") + "/" + new java.io.File(s(src, "TopicAudio")).getName());
                    audio.addProperty("RepeatNum", 1);
                    JsonArray audios = new JsonArray();
                    audios.add(audio);
                    topic.add("Audios", audios);
                }
                JsonArray topics = new JsonArray();
                topics.add(topic);
                JsonObject group = new JsonObject();
                group.addProperty("GroupCode", s(src, "QCode"));
                group.add("TopicList", topics);
                JsonArray groups = new JsonArray();
                groups.add(group);
                JsonObject slide = new JsonObject();
                slide.addProperty("SlideType", "question");
                slide.addProperty("Text", s(src, "TitleText"));
                slide.add("GroupList", groups);
                slides.add(slide);
            }
            JsonObject section = new JsonObject();
            section.add("Slides", slides);
            sections.add(section);
        }
        JsonObject paper = new JsonObject();
        paper.addProperty("QPCode", s(p, "QuestionCode"));
        paper.addProperty("Title", s(p, "QuestionTitle"));
        paper.add("Sections", sections);
        return paper;
    }

    /** A topic recording: a short silent PCM WAV (8 kHz, mono, 16 bit, 0.2 s). */
    private static byte[] silentWav() {
        int data = 3200;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        return b.array();
    }

    /** WrongQuestion: the user's wrong questions by special item, how many are left and how many were corrected (today). */
    static JsonObject wrongSummary(Store db, JsonObject u, java.util.function.Predicate<JsonObject> test) {
        List<JsonObject> rows = db.where("errorbook", o -> s(u, "UserCode").equals(s(o, "UserCode")) && test.test(o));
        Map<String, JsonObject> items = new LinkedHashMap<>();
        int remain = 0, reduce = 0, today = 0;
        String last = "";
        for (JsonObject e : rows) {
            if ("1".equals(s(e, "Corrected"))) {
                reduce++;
                if (s(e, "CorrectedDate").startsWith(now().substring(0, 10))) today++;
                if (s(e, "CorrectedDate").compareTo(last) > 0) last = s(e, "CorrectedDate");
                continue;
            }
            remain++;
            JsonObject it = items.computeIfAbsent(s(e, "SpecialItemID"), k -> {
                // The keys the book's rows (ErrorData) read; the question type is the paper's, as GetPartInfo gives it.
                JsonObject paper = db.first("papers", "QuestionCode", s(e, "PaperCode"));
                JsonObject x = new JsonObject();
                x.addProperty("questiontype", s(paper, "WorkType"));
                x.addProperty("questiontypename", s(paper, "ModuleName"));
                x.addProperty("specialitemid", s(e, "SpecialItemID"));
                x.addProperty("specialitemname", s(e, "SpecialItemName"));
                x.addProperty("errortimes", 0);
                return x;
            });
            it.addProperty("errortimes", it.get("errortimes").getAsInt() + 1);
        }
        JsonObject d = new JsonObject();
        d.add("errordata", toJson(new ArrayList<>(items.values())));
        d.addProperty("remain", remain);
        d.addProperty("reduce", reduce);
        d.addProperty("todayreduce", today);
        d.addProperty("lastreducetime", last);
        return d;
    }

    /** The user's uncorrected wrong questions as the full-marks screens read a paper: QuestionData (Sections > Slides > GroupList >
     *  TopicList > QuestionList, one slide per topic, the right answer as the answer's Content) and an empty AnswerInfo. */
    private JsonObject wrongPaper(JsonObject u, java.util.function.Predicate<JsonObject> test) {
        List<String> codes = new ArrayList<>();
        for (JsonObject e : db.where("errorbook", o -> s(u, "UserCode").equals(s(o, "UserCode")) && !"1".equals(s(o, "Corrected")) && test.test(o))) {
            codes.add(s(e, "QuestionCode"));
        }
        JsonArray slides = new JsonArray();
        for (JsonObject p : db.where("papers", o -> true)) {
            for (JsonElement sec : coursePaper(p).getAsJsonArray("Sections")) {
                for (JsonElement sl : sec.getAsJsonObject().getAsJsonArray("Slides")) {
                    if (sl.getAsJsonObject().getAsJsonArray("GroupList").size() == 0) continue;   // a section's title slide
                    JsonObject topic = sl.getAsJsonObject().getAsJsonArray("GroupList").get(0).getAsJsonObject().getAsJsonArray("TopicList").get(0).getAsJsonObject();
                    JsonArray keep = new JsonArray();
                    for (JsonElement q : topic.getAsJsonArray("QuestionList")) if (codes.contains(s(q.getAsJsonObject(), "QuestionCode"))) keep.add(q);
                    if (keep.size() == 0) continue;
                    topic.add("QuestionList", keep);
                    slides.add(sl);
                }
            }
        }
        JsonObject sec = new JsonObject();
        sec.addProperty("Score", "");
        sec.add("Slides", slides);
        JsonArray secs = new JsonArray();
        secs.add(sec);
        JsonObject paper = new JsonObject();
        paper.addProperty("QPCode", "");
        paper.addProperty("Title", "错题");
        paper.add("Sections", secs);
        // The user's answers, one group per slide as QuestionData holds them (the wrong-question review shows them).
        JsonArray info = new JsonArray();
        for (JsonElement sl : slides) {
            JsonObject g = sl.getAsJsonObject().getAsJsonArray("GroupList").get(0).getAsJsonObject().deepCopy();
            for (JsonElement t : g.getAsJsonArray("TopicList"))
                for (JsonElement q : t.getAsJsonObject().getAsJsonArray("QuestionList"))
                    for (JsonElement a : q.getAsJsonObject().getAsJsonArray("Answers"))
                        a.getAsJsonObject().addProperty("UserContent", given(u, s(q.getAsJsonObject(), "QuestionCode")));
            info.add(g);
        }
        JsonObject d = new JsonObject();
        d.add("QuestionData", paper);
        d.add("AnswerInfo", info);
        return d;
    }

    /** The user's answer to a question in their latest answer record that holds it, or "". */
    private String given(JsonObject u, String code) {
        String v = "";
        for (JsonObject a : db.where("answers", o -> s(u, "UserCode").equals(s(o, "UserCode")))) {
            String g = Papers.userAnswer(com.google.gson.JsonParser.parseString(
                    java.net.URLDecoder.decode(s(a, "AnswerInfo"), java.nio.charset.StandardCharsets.UTF_8)), code);
            if (g != null) v = g;
        }
        return v;
    }

}
