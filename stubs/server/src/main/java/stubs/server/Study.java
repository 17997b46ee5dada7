// Stand-in backend: study records a teacher reads about students — answer records, rankings, per-question and per-class
// statistics of non-homework papers, coupons, finished books, special drills and similar questions.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Study extends Api {
    private final Homework homework;
    private final Papers papers;

    Study(StubServer s, Homework homework, Papers papers) {
        super(s);
        this.homework = homework;
        this.papers = papers;
        s.on("/Users/StatData/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : db.where("classes", "TeacherCode", s(u, "UserCode"))) {
                JsonObject row = copy(c, "ClassCode", "ClassStr");
                JsonArray books = new JsonArray();
                List<String> seen = new ArrayList<>();
                // the books of the class's homework and of the papers its students answered
                List<JsonObject> used = db.where("homework", o -> Homework.classCodes(o).contains(s(c, "ClassCode")));
                used.addAll(db.where("answers", a -> !db.where("members", m -> s(c, "ClassCode").equals(s(m, "ClassCode")) && s(a, "UserCode").equals(s(m, "UserCode"))).isEmpty()));
                for (JsonObject w : used) {
                    JsonObject b = db.first("books", "BookCode", s(w, "BookCode"));
                    if (b == null || seen.contains(s(b, "BookCode"))) continue;
                    seen.add(s(b, "BookCode"));
                    JsonObject v = b.deepCopy();
                    v.addProperty("ClassCode", s(c, "ClassCode"));
                    v.addProperty("ClassStr", s(c, "ClassStr"));
                    v.addProperty("IsPay", "0");
                    v.addProperty("SubjectCount", String.valueOf(db.where("papers", "BookCode", s(b, "BookCode")).size()));
                    books.add(v);
                }
                row.add("Books", books);
                rows.add(row);
            }
            return ok(table(rows));
        });
        s.on("/Users/GetUsers/", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : db.where("members", "ClassCode", r.get("classcode"))) {
                JsonObject st = db.first("users", "UserCode", s(m, "UserCode"));
                JsonObject v = copy(st, "UserCode", "RealName", "HeadPic", "Mobile");
                v.addProperty("ClassCode", r.get("classcode"));
                rows.add(v);
            }
            return ok(table(rows));
        });
        s.on("/Answer/GetUserRecord/", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : db.where("answers", "UserCode", r.get("stucode"))) {
                JsonObject p = db.first("papers", "QuestionCode", s(a, "QuestionCode"));
                JsonObject b = db.first("books", "BookCode", s(a, "BookCode"));
                JsonObject m = db.first("members", "UserCode", s(a, "UserCode"));
                JsonObject row = copy(a, "AnswerCode", "AnswerDate", "BookCode", "Mark", "QuestionCode");
                row.addProperty("UCode", s(a, "UserCode"));
                row.addProperty("TitleText", s(p, "QuestionTitle"));
                row.addProperty("bookname", s(b, "BookName"));
                row.addProperty("UserClassCode", s(m, "ClassCode"));
                StringBuilder right = new StringBuilder();
                for (JsonObject q : Papers.questions(p)) right.append(s(q, "RightAnswer"));
                row.addProperty("RightAnswer", right.toString());
                row.addProperty("UserAnswer", s(a, "AnswerInfo"));
                rows.add(row);
            }
            rows.sort(Comparator.comparing((JsonObject o) -> s(o, "AnswerDate")).reversed());
            return ok(table(rows));
        });
        s.on("/Answer/RankingList/", r -> ranking(r.get("stucode"), db.where("answers", "QuestionCode", r.get("questioncode"))));
        s.on("/Answer/PerRankingList/", r -> ranking(r.get("stucode"), db.where("answers", o -> true)));
        s.on("/Users/GetUserCoupons/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            return ok(table(db.where("coupons", "UCode", s(u, "UserCode"))));
        });
        s.on("/Answer/GetQuestionStatData/", r -> ok(table(homework.questionStats(r.get("questioncode"), classAnswers(r, r.get("questioncode"))))));
        s.on("/Answer/GetStuStatData/", r -> {
            List<JsonObject> rows = new ArrayList<>(), answers = classAnswers(r, r.get("questioncode"));
            for (JsonObject m : db.where("members", "ClassCode", r.get("classcode"))) {
                JsonObject st = db.first("users", "UserCode", s(m, "UserCode"));
                JsonObject a = null;
                for (JsonObject x : answers) if (s(m, "UserCode").equals(s(x, "UserCode"))) a = x;
                JsonObject row = copy(st, "UserCode", "RealName", "HeadPic");
                // StuAnalysisBean reads Mark and RightRate as numbers (a negative Mark: not answered, the rate shown as a
                // percentage; the answers keep it as a share) and the report the flag with Boolean.valueOf
                double rate = a == null ? 0 : d(s(a, "RightRate"));
                row.addProperty("IsAnswered", String.valueOf(a != null));
                row.addProperty("Mark", a == null ? -1 : d(s(a, "Mark")));
                row.addProperty("RightRate", rate <= 1 ? rate * 100 : rate);
                row.addProperty("AnswerCode", s(a, "AnswerCode"));
                // the answer card: the right and the student's answers in question order, comma-separated, a blank one as a space
                StringBuilder right = new StringBuilder(), given = new StringBuilder();
                int rightCount = 0;
                JsonElement info = a == null ? null : JsonParser.parseString(java.net.URLDecoder.decode(s(a, "AnswerInfo"), java.nio.charset.StandardCharsets.UTF_8));
                for (JsonObject q : Papers.questions(db.first("papers", "QuestionCode", r.get("questioncode")))) {
                    String ua = info == null ? null : Papers.userAnswer(info, s(q, "QuestionCode"));
                    right.append(right.length() == 0 ? "" : ",").append(s(q, "RightAnswer"));
                    given.append(given.length() == 0 ? "" : ",").append(ua == null || ua.trim().isEmpty() ? " " : ua);
                    if (ua != null && Papers.right(s(q, "RightAnswer"), ua)) rightCount++;
                }
                row.addProperty("RightAnswer", right.toString());
                row.addProperty("UserAnswer", given.toString());
                row.addProperty("AnswerInfo", s(a, "AnswerInfo"));
                row.addProperty("QuestionCode", r.get("questioncode"));
                row.addProperty("QuestionVersion", "1");
                row.addProperty("WorkID", s(a, "WorkID"));
                // without a version (the study analysis) the rows are Data itself, Mark the count of right answers (StudentAnalyseInfo)
                if (r.get("version").isEmpty()) row.addProperty("Mark", rightCount);
                rows.add(row);
            }
            return r.get("version").isEmpty() ? ok(rows) : ok(table(rows));
        });
        s.on("/QuestionPaper/GetStatData/", r -> {
            // SampleInfo: the papers of a book, each with the class's answer count and average right rate (the answers the paper's report lists).
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonObject book = db.first("books", "BookCode", r.get("bookcode"));
            List<JsonObject> rows = new ArrayList<>();
            int n = 0;
            for (JsonObject p : db.where("papers", "BookCode", r.get("bookcode"))) {
                List<JsonObject> answers = classAnswers(r, s(p, "QuestionCode"));
                JsonObject row = new JsonObject();
                row.addProperty("QCode", s(p, "QuestionCode"));
                row.addProperty("TitleText", s(p, "QuestionTitle"));
                row.addProperty("TitleAudio", "");
                row.addProperty("BookCode", s(p, "BookCode"));
                row.addProperty("QType", s(p, "WorkType"));
                row.addProperty("SortNum", String.valueOf(++n));
                row.addProperty("SortText", s(p, "PartName"));
                row.addProperty("SortAudio", "");
                row.addProperty("FileHash", s(p, "FileHash"));
                row.addProperty("FilePath", s(p, "FileUrl"));
                row.addProperty("FileConfig", "");
                row.addProperty("Version", "1");
                row.addProperty("IsCharge", s(book, "IsCharge"));
                row.addProperty("IsAnswered", answers.isEmpty() ? "false" : "true");
                row.addProperty("AnswerType", r.get("answertype"));
                row.addProperty("Rate", Homework.pct(Homework.avg(answers, "RightRate")));
                row.addProperty("StuCount", String.valueOf(answers.stream().map(a -> s(a, "UserCode")).distinct().count()));
                row.addProperty("IsExamine", "0");
                rows.add(row);
            }
            JsonObject env = ok(table(rows));
            env.addProperty("IsPay", "1".equals(s(book, "IsCharge")) && !papers.locked(u, book) ? "1" : "0");
            env.addProperty("IsTeacher", s(u, "IsTeacher"));
            return env;
        });
        s.on("/Answer/GetClassStatData/", r -> {
            List<JsonObject> answers = classAnswers(r, r.get("questioncode"));
            int students = db.where("members", "ClassCode", r.get("classcode")).size();
            JsonObject d = new JsonObject();
            JsonObject paper = db.first("papers", "QuestionCode", r.get("questioncode"));
            d.addProperty("StuCount", String.valueOf(students));
            d.addProperty("StudentCount", String.valueOf(students));
            d.addProperty("AnsweredCount", String.valueOf(answers.size()));
            d.addProperty("FullMark", s(paper, "FullMark"));
            d.addProperty("AverMark", String.format("%.1f", Homework.avg(answers, "Mark")));
            d.addProperty("AVGMark", String.format("%.1f", Homework.avg(answers, "Mark")));
            d.addProperty("RightRate", Homework.pct(Homework.avg(answers, "RightRate")));
            d.addProperty("FinishRate", Homework.pct(students == 0 ? 0 : (double) answers.size() / students));
            return ok(d);
        });
        s.on("/Answer/SaveAnswer/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonElement data = jsonField(r, "data");
            JsonObject rec = data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
            String q = s(rec, "QCode").isEmpty() ? s(rec, "QuestionCode") : s(rec, "QCode");
            return papers.save(u, "", q, s(rec, "BookCode"), r.get("AnswerType"), data, s(rec, "Mark"), s(rec, "RightRate"),
                    s(rec, "Star"), Papers.errorList(rec.get("ErrorQuestion")));
        });
        s.on("/OverCourse/GetData/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : db.where("books", "IsOnLine", "1")) {
                List<JsonObject> mine = db.where("answers", a -> s(u, "UserCode").equals(s(a, "UserCode")) && s(b, "BookCode").equals(s(a, "BookCode")));
                if (mine.isEmpty()) continue;
                JsonObject v = b.deepCopy();
                v.addProperty("AnsweredCount", String.valueOf(mine.size()));
                v.addProperty("IsAnswered", "1");
                v.addProperty("IsPay", "0");
                rows.add(v);
            }
            return ok(rows);
        });
        s.on("/SpecialQuestion/GetData/", r -> {
            List<JsonObject> rows = db.where("specialquestions", "BookCode", r.get("bookcode"));
            rows.sort(Comparator.comparingInt(o -> i(s(o, "SortNum"), 0)));
            JsonObject env = ok(rows);
            JsonObject u = user(r);
            env.addProperty("IsTeacher", u == null ? "0" : s(u, "IsTeacher"));
            return env;
        });
        s.on("/QuestionPaper/GetSimilarQuestion/", r -> {
            // Questions of other papers that train the same special item as the asked one.
            JsonObject asked = null;
            for (JsonObject p : db.where("papers", o -> true)) for (JsonObject q : Papers.questions(p)) if (r.get("questioncode").equals(s(q, "QuestionCode"))) asked = q;
            if (asked == null) return err("2010", "试题不存在");
            JsonArray topics = new JsonArray();
            for (JsonObject p : db.where("papers", o -> o.has("Paper") && o.getAsJsonObject("Paper").has("Section"))) {
                for (JsonElement sec : p.getAsJsonObject("Paper").getAsJsonArray("Section")) {
                    for (JsonElement t : sec.getAsJsonObject().getAsJsonArray("Data")) {
                        JsonObject topic = t.getAsJsonObject().deepCopy();
                        JsonArray same = new JsonArray();
                        for (JsonElement q : topic.getAsJsonArray("QuestionList")) {
                            JsonObject qo = q.getAsJsonObject();
                            if (s(qo, "SpecialItemID").equals(s(asked, "SpecialItemID")) && !s(qo, "QuestionCode").equals(s(asked, "QuestionCode"))) same.add(qo);
                        }
                        if (same.size() == 0) continue;
                        topic.add("QuestionList", same);
                        topics.add(topic);
                    }
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("WorkID", r.get("workid"));
            d.addProperty("QuestionCode", r.get("questioncode"));
            d.addProperty("AnswerCode", r.get("answercode"));
            d.addProperty("CallType", r.get("calltype"));
            d.add("TopicInfo", topics);
            return ok(d);
        });
        s.on("/Answer/SaveSimilarAnswer/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonObject row = new JsonObject();
            row.addProperty("UserCode", s(u, "UserCode"));
            row.addProperty("AnswerCode", r.get("answercode"));
            row.addProperty("QuestionCode", r.get("questioncode"));
            row.addProperty("WorkID", r.get("workid"));
            row.addProperty("CallType", r.get("calltype"));
            row.addProperty("Mark", r.get("mark"));
            row.addProperty("RightRate", r.get("rightrate"));
            row.addProperty("AnswerData", r.get("answerdata"));
            row.addProperty("AnswerDate", now());
            db.add("similaranswers", row);
            return ok("提交成功", "");
        });
    }

    /** Answers of the posted answer type to paper q (outside homework) by the students of the posted class. */
    private List<JsonObject> classAnswers(Req r, String q) {
        String cls = r.get("classcode");
        return db.where("answers", a -> q.equals(s(a, "QuestionCode")) && s(a, "WorkID").isEmpty() && r.get("answertype").equals(s(a, "AnswerType"))
                && !db.where("members", m -> cls.equals(s(m, "ClassCode")) && s(a, "UserCode").equals(s(m, "UserCode"))).isEmpty());
    }

    /** RankInfo: users by average mark over the given answers; the asked student's place, answer count and best rate. */
    private JsonObject ranking(String stu, List<JsonObject> answers) {
        Map<String, List<JsonObject>> byUser = new LinkedHashMap<>();
        for (JsonObject a : answers) byUser.computeIfAbsent(s(a, "UserCode"), k -> new ArrayList<>()).add(a);
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> e : byUser.entrySet()) {
            JsonObject u = db.first("users", "UserCode", e.getKey());
            JsonObject row = copy(u, "RealName", "HeadPic");
            row.addProperty("UserCode", e.getKey());
            row.addProperty("AnswerNum", String.valueOf(e.getValue().size()));
            row.addProperty("Mark", String.format("%.1f", Homework.avg(e.getValue(), "Mark")));
            list.add(row);
        }
        list.sort(Comparator.comparingDouble((JsonObject o) -> -d(s(o, "Mark"))));
        JsonObject d = new JsonObject();
        d.addProperty("SortNum", "0");
        d.addProperty("AnswerNum", "0");
        double max = 0;
        for (int n = 0; n < list.size(); n++) {
            if (stu.equals(s(list.get(n), "UserCode"))) {
                d.addProperty("SortNum", String.valueOf(n + 1));
                d.addProperty("AnswerNum", s(list.get(n), "AnswerNum"));
            }
        }
        for (JsonObject a : byUser.getOrDefault(stu, List.of())) max = Math.max(max, d(s(a, "RightRate")));
        d.addProperty("MaxRate", Homework.pct(max));
        d.add("RankList", toJson(list));
        return ok(d);
    }
}
