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
        s.on("/ExcellentCourse/GetCourseInfo", r -> {
            JsonObject b = db.first("books", "BookCode", r.get("bookcode"));
            if (b == null) return err("2011", "课程不存在");
            JsonObject u = user(r);
            JsonObject d = copy(b, "BookCode", "BookName", "Picture", "BookCate");
            d.addProperty("BookTitle", s(b, "TitleText"));
            d.addProperty("BookUrl", s(b, "FileUrl"));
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
                JsonObject type = new JsonObject();
                type.addProperty("Type", s(p, "WorkType"));
                type.addProperty("TypeName", s(p, "ModuleName"));
                if (!part.getAsJsonArray("QuestionType").contains(type)) part.getAsJsonArray("QuestionType").add(type);
            }
            return ok(new ArrayList<>(parts.values()));
        });
        s.on("/ExcellentCourse/GetQuestionData", r -> {
            JsonObject p = db.first("papers", "QuestionCode", r.get("qpcode"));
            return p == null ? err("2010", "试卷不存在") : ok(p.get("Paper"));
        });
        s.on("/ExcellentCourse/SaveAnswerData", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonObject p = db.first("papers", "QuestionCode", r.get("qpcode"));
            if (p == null) return err("2010", "试卷不存在");
            JsonElement data = jsonField(r, "data");
            JsonObject rec = data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
            return papers.save(u, "", s(p, "QuestionCode"), s(p, "BookCode"), "course", data, s(rec, "Mark"), s(rec, "RightRate"),
                    s(rec, "Star"), Papers.errorList(rec.get("ErrorQuestion")));
        });
        s.on("/ExcellentCourse/GetUserData", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            return ok(wrongSummary(u, o -> r.get("bookcode").equals(s(o, "BookCode"))));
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
            int fixed = correct(u, jsonField(r, "data"));
            return ok("已订正 " + fixed + " 题", String.valueOf(fixed));
        });
        s.on("/HomeWork/GetErrorWorkInfo/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            return ok(wrongSummary(u, o -> r.get("workid").equals(s(o, "WorkID"))));
        });
        s.on("/HomeWork/GetErrorWorkData/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            return ok(wrongPaper(u, o -> r.get("workid").equals(s(o, "WorkID"))));
        });
    }

    /** WrongQuestion: the user's wrong questions by special item, how many are left and how many were corrected (today). */
    private JsonObject wrongSummary(JsonObject u, java.util.function.Predicate<JsonObject> test) {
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
                JsonObject x = copy(e, "SpecialItemID", "SpecialItemName", "BookCode", "WorkID");
                x.addProperty("Count", 0);
                return x;
            });
            it.addProperty("Count", it.get("Count").getAsInt() + 1);
        }
        JsonObject d = new JsonObject();
        d.add("errordata", toJson(new ArrayList<>(items.values())));
        d.addProperty("remain", remain);
        d.addProperty("reduce", reduce);
        d.addProperty("todayreduce", today);
        d.addProperty("lastreducetime", last);
        return d;
    }

    /** A paper (Section/Data/QuestionList) holding only the user's uncorrected wrong questions, with an empty AnswerInfo. */
    private JsonObject wrongPaper(JsonObject u, java.util.function.Predicate<JsonObject> test) {
        List<String> codes = new ArrayList<>();
        for (JsonObject e : db.where("errorbook", o -> s(u, "UserCode").equals(s(o, "UserCode")) && !"1".equals(s(o, "Corrected")) && test.test(o))) {
            codes.add(s(e, "QuestionCode"));
        }
        JsonArray topics = new JsonArray();
        for (JsonObject p : db.where("papers", o -> true)) {
            for (JsonElement sec : p.getAsJsonObject("Paper").getAsJsonArray("Section")) {
                for (JsonElement t : sec.getAsJsonObject().getAsJsonArray("Data")) {
                    JsonObject topic = t.getAsJsonObject().deepCopy();
                    JsonArray keep = new JsonArray();
                    for (JsonElement q : topic.getAsJsonArray("QuestionList")) if (codes.contains(s(q.getAsJsonObject(), "QuestionCode"))) keep.add(q);
                    if (keep.size() == 0) continue;
                    topic.add("QuestionList", keep);
                    topics.add(topic);
                }
            }
        }
        JsonObject sec = new JsonObject();
        sec.addProperty("Section", "1");
        sec.add("Data", topics);
        JsonArray secs = new JsonArray();
        secs.add(sec);
        JsonObject d = new JsonObject();
        d.add("Section", secs);
        d.add("AnswerInfo", new JsonArray());
        return d;
    }

    /** Marks corrected the wrong questions the user now answers right; returns how many. */
    private int correct(JsonObject u, JsonElement data) {
        int n = 0;
        for (JsonObject e : db.where("errorbook", o -> s(u, "UserCode").equals(s(o, "UserCode")) && !"1".equals(s(o, "Corrected")))) {
            JsonObject q = Papers.question(db, s(e, "QuestionCode"));
            String given = Papers.userAnswer(data, s(e, "QuestionCode"));
            if (q != null && given != null && given.trim().equalsIgnoreCase(s(q, "RightAnswer").trim())) {
                e.addProperty("Corrected", "1");
                e.addProperty("CorrectedDate", now());
                n++;
            }
        }
        if (n > 0) db.save("errorbook");
        return n;
    }
}
