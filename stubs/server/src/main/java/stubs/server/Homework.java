// Stand-in backend: homework — the books and papers to choose from, assigning (with the duplicate check), the list, ending,
// deleting and sharing it, and what the classes' answers give: per-student, per-question and per-class statistics.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Homework extends Api {
    private static final int PAGE = 10;
    private static final String[] WORK_FIELDS = {"WorkType", "ModuleName", "BookCode", "SpecialCateID", "SpecialItemID",
            "SpecialItemName", "OralPart", "QuestionCode", "QuestionVersion", "QuestionTitle", "RangeBeginTime", "RangeEndTime"};

    Homework(StubServer s) {
        super(s);
        s.on("/HomeWork/GetHomeWork/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            int status = i(r.get("status"), -1);
            // the homework tab's "all classes" row sends 000000
            String cls = "000000".equals(r.get("classCode")) ? "" : r.get("classCode");
            int last = i(r.get("lastsortid"), 0);
            List<JsonObject> rows = db.where("homework", o -> s(u, "UserCode").equals(s(o, "TeacherCode"))
                    && (cls.isEmpty() || classCodes(o).contains(cls))
                    && (status < 0 || status == status(o))
                    && (last <= 0 || i(s(o, "SortID"), 0) < last));
            rows.sort(Comparator.comparingInt((JsonObject o) -> i(s(o, "SortID"), 0)).reversed());
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject w : rows.subList(0, Math.min(PAGE, rows.size()))) out.add(workView(w, cls));
            return ok(table(out));
        });
        s.on("/HomeWork/DeleteWork/", r -> {
            JsonObject w = own(r);
            if (w == null) return err("2008", "作业不存在");
            String id = s(w, "WorkID");
            db.remove("homework", o -> id.equals(s(o, "WorkID")));
            db.remove("answers", o -> id.equals(s(o, "WorkID")));
            return ok("作业已删除", "");
        });
        s.on("/HomeWork/GetShareData/", r -> {
            JsonObject w = own(r);
            if (w == null) return err("2008", "作业不存在");
            return ok(share(w, r.get("classcode")).toString());
        });
        s.on("/HomeWork/UpdateHomeWork/", r -> {
            JsonObject w = own(r);
            if (w == null) return err("2008", "作业不存在");
            if ("1".equals(r.get("over"))) {
                w.addProperty("EndTime", time(new Date()));
            } else {
                Date b = date(r.get("begindate")), e = date(r.get("enddate"));
                if (b == null || e == null || !e.after(b)) return err("1002", "结束时间须晚于开始时间");
                w.addProperty("BeginTime", time(b));
                w.addProperty("EndTime", time(e));
            }
            db.save("homework");
            return ok("作业已更新", "");
        });
        s.on("/HomeWork/GetDuplicateWork/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonArray items = jsonField(r, "workdata").getAsJsonArray();
            JsonArray dup = new JsonArray();
            for (JsonElement c : jsonField(r, "classcodes").getAsJsonArray()) {
                JsonArray same = new JsonArray();
                for (JsonElement it : items) {
                    String q = s(it.getAsJsonObject(), "QuestionCode");
                    boolean assigned = !db.where("homework", o -> s(u, "UserCode").equals(s(o, "TeacherCode"))
                            && q.equals(s(o, "QuestionCode")) && classCodes(o).contains(c.getAsString())).isEmpty();
                    if (assigned) same.add(copy(it.getAsJsonObject(), "OralPart", "BookCode", "QuestionCode", "QuestionTitle",
                            "WorkType", "SpecialItemID", "SpecialItemName", "SpecialCateID", "ModuleName"));
                }
                if (same.size() > 0) {
                    JsonObject d = new JsonObject();
                    d.addProperty("ClassCode", c.getAsString());
                    d.add("WorkData", same);
                    dup.add(d);
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("HasDuplicateData", String.valueOf(dup.size() > 0));
            d.add("DuplicateData", dup);
            return ok(d);
        });
        s.on("/HomeWork/SaveWorkData/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonArray items = jsonField(r, "workdata").getAsJsonArray();
            JsonArray classes = jsonField(r, "classcodes").getAsJsonArray();
            if (items.size() == 0) return err("1002", "请选择作业内容");
            if (classes.size() == 0) return err("1002", "请选择班级");
            for (JsonElement c : classes) {
                JsonObject cl = db.first("classes", "ClassCode", c.getAsString());
                if (cl == null || !s(u, "UserCode").equals(s(cl, "TeacherCode"))) return err("2006", "班级不存在");
            }
            Date b = date(r.get("begindate")), e = date(r.get("enddate"));
            if (b == null || e == null || !e.after(b)) return err("1002", "结束时间须晚于开始时间");
            JsonObject first = null;
            for (JsonElement it : items) {
                JsonObject item = it.getAsJsonObject();
                JsonObject w = new JsonObject();
                w.addProperty("WorkID", db.newCode("homework", "WorkID", "W"));
                w.addProperty("SortID", String.valueOf(maxSort() + 1));
                w.addProperty("TeacherCode", s(u, "UserCode"));
                for (String f : WORK_FIELDS) w.addProperty(f, s(item, f));
                if (s(w, "BookCode").isEmpty()) w.addProperty("BookCode", r.get("bookcode"));
                JsonObject paper = paper(s(w, "QuestionCode"));
                w.addProperty("FullMark", paper == null ? "100" : s(paper, "FullMark"));
                w.addProperty("BeginTime", time(b));
                w.addProperty("EndTime", time(e));
                w.addProperty("CreateTime", time(new Date()));
                w.add("ClassCodes", classes);
                db.add("homework", w);
                if (first == null) first = w;
            }
            // The "homework assigned" dialog shares the first new work: its ShareInfo, URL-encoded JSON.
            return ok("作业布置成功", urlenc(share(first, classes.get(0).getAsString()).toString()));
        });
        s.on("/Book/GetTeacherBook/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            List<JsonObject> rows = new ArrayList<>();
            Map<String, List<JsonObject>> byBookClass = new LinkedHashMap<>();
            for (JsonObject w : db.where("homework", "TeacherCode", s(u, "UserCode"))) {
                for (String c : classCodes(w)) byBookClass.computeIfAbsent(s(w, "BookCode") + "|" + c, k -> new ArrayList<>()).add(w);
            }
            for (Map.Entry<String, List<JsonObject>> e : byBookClass.entrySet()) {
                String[] k = e.getKey().split("\\|");
                JsonObject book = db.first("books", "BookCode", k[0]);
                JsonObject cl = db.first("classes", "ClassCode", k[1]);
                if (cl == null) continue;
                JsonObject row = new JsonObject();
                row.addProperty("BookCode", k[0]);
                row.addProperty("BookName", s(book, "BookName"));
                row.addProperty("PicTure", s(book, "PicTure"));
                row.addProperty("GradeStr", s(cl, "GradeStr"));
                row.addProperty("ClassStr", s(cl, "ClassStr"));
                row.addProperty("ClassCode", k[1]);
                addClassStats(row, e.getValue(), k[1]);
                rows.add(row);
            }
            return ok(table(rows));
        });
        s.on("/homework/GetWorkData", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : db.where("books", "IsOnLine", "1")) {
                JsonObject row = copy(b, "BookCode", "BookName", "BookCate", "BookType", "Picture", "TitleText");
                row.addProperty("QuestionVersion", "1");
                row.addProperty("Descript", s(b, "TitleText"));
                row.addProperty("WorkType", "1");
                List<JsonObject> papers = db.where("papers", "BookCode", s(b, "BookCode"));
                row.addProperty("SubjectCount", String.valueOf(papers.size()));
                Map<String, JsonObject> parts = new LinkedHashMap<>();
                // Only a category-4 book is chosen by its parts; a book of category 1-3 has none (its question list takes the book's name).
                for (JsonObject p : "4".equals(s(b, "BookCate")) ? papers : new ArrayList<JsonObject>()) {
                    parts.computeIfAbsent(s(p, "PartID"), id -> {
                        JsonObject part = new JsonObject();
                        part.addProperty("PartID", i(id, 0));
                        part.addProperty("PartName", s(p, "PartName"));
                        part.addProperty("PartSign", i(s(p, "PartSign"), 0));
                        part.addProperty("AnswerType", 1);
                        part.addProperty("WorkType", s(p, "WorkType"));
                        part.addProperty("BeginDate", s(b, "AddDate"));
                        part.addProperty("QuestionVersion", s(p, "QuestionVersion"));
                        part.add("Level", new JsonArray());
                        part.add("QuestionType", new JsonArray());
                        return part;
                    });
                }
                // A category-4 book's parts are its homework parts (workparts): a part lists the papers of its collection,
                // or, PartSign 5, sets its students' wrong questions of a date range (Homework.holds).
                for (JsonObject wp : db.where("workparts", "BookCode", s(b, "BookCode"))) {
                    JsonObject part = new JsonObject();
                    part.addProperty("PartID", i(s(wp, "PartID"), 0));
                    part.addProperty("PartName", s(wp, "PartName"));
                    part.addProperty("PartSign", i(s(wp, "PartSign"), 0));
                    part.addProperty("AnswerType", 1);
                    part.addProperty("WorkType", s(wp, "WorkType"));
                    part.addProperty("BeginDate", s(b, "AddDate"));
                    part.addProperty("QuestionVersion", s(wp, "QuestionVersion"));
                    // the question list groups a collection's papers by level (QuestionLoadTask, PartSign 3): its papers have
                    // none, so the part gives no tabs and the list one untitled page (key "0"; the pager titles pages from a given list)
                    if (s(wp, "Papers").isEmpty()) {
                        part.add("Level", new JsonArray());
                        part.add("QuestionType", new JsonArray());
                    }
                    parts.put(s(wp, "PartID"), part);
                }
                row.add("PartInfo", toJson(new ArrayList<>(parts.values())));
                // the question list fills a book of category 1 or 2 with its papers, one of category 4 with its parts
                String cate = s(b, "BookCate");
                if ("4".equals(cate) ? !parts.isEmpty() : ("1".equals(cate) || "2".equals(cate)) && !papers.isEmpty()) rows.add(row);
            }
            return ok(table(rows));
        });
        s.on("/homework/GetQuestionListData", r -> ok(table(paperList(r.get("bookcode"), null, user(r)))));
        s.on("/ExcellentCourse/GetSpecialData", r -> ok(courseRows(paperList(r.get("bookcode"), r.get("partid"), user(r)))));
        s.on("/ExcellentCourse/GetQuestionListData", r -> ok(courseRows(paperList(r.get("bookcode"), r.get("partid"), user(r)))));
        s.on("/HomeWork/GetWorkType/", r -> {
            Map<String, JsonObject> types = new LinkedHashMap<>();
            for (JsonObject p : db.where("papers", o -> true)) {
                types.computeIfAbsent(s(p, "WorkType"), t -> {
                    JsonObject row = new JsonObject();
                    row.addProperty("ID", t);
                    row.addProperty("TypeName", s(p, "ModuleName"));
                    return row;
                });
            }
            return ok(table(new ArrayList<>(types.values())));
        });
        s.on("/HomeWork/GetWorkModule/", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : db.where("papers", "WorkType", r.get("typeid"))) {
                JsonObject row = copy(p, "BookCode", "ModuleName", "OralPart", "QuestionCode", "SpecialCateID", "WorkType");
                row.addProperty("Grade", r.get("grade"));
                row.addProperty("TabID", s(p, "PartID"));
                row.addProperty("ShowCloumn", "0");
                row.add("ColumnList", new JsonArray());
                rows.add(row);
            }
            return ok(table(rows));
        });
        s.on("/HomeWork/GetQuestionList/", r -> {
            String type = r.get("worktype"), book = r.get("bookcode");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : db.where("papers", o -> (type.isEmpty() || type.equals(s(o, "WorkType")))
                    && (book.isEmpty() || book.equals(s(o, "BookCode"))))) {
                JsonObject row = copy(p, "QuestionCode", "QuestionTitle", "ModuleName", "WorkType", "BookCode", "OralPart",
                        "SpecialCateID", "SpecialItemID", "SpecialItemName");
                row.addProperty("Grade", r.get("grade"));
                row.addProperty("TabID", s(p, "PartID"));
                rows.add(row);
            }
            return ok(table(rows));
        });
        s.on("/HomeWork/GetQuestionInfo/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonObject w = db.first("homework", "WorkID", r.get("workid"));
            if (w == null) return err("2008", "作业不存在");
            JsonObject book = db.first("books", "BookCode", s(w, "BookCode"));
            JsonObject paper = paper(s(w, "QuestionCode"));
            boolean paid = book == null || !"1".equals(s(book, "IsCharge"))
                    || !db.where("orders", o -> s(u, "UserCode").equals(s(o, "UserCode")) && s(book, "BookCode").equals(s(o, "BookCode"))
                    && "1".equals(s(o, "Paid"))).isEmpty();
            JsonObject inner;
            if (paid) {
                JsonObject a = answerOf(s(u, "UserCode"), s(w, "WorkID"));
                inner = new JsonObject();
                inner.addProperty("BookCode", s(w, "BookCode"));
                inner.addProperty("BookName", s(book, "BookName"));
                inner.addProperty("BookTitle", s(book, "TitleText"));
                inner.addProperty("BookType", s(book, "BookType"));
                inner.addProperty("QuestionVersion", s(w, "QuestionVersion"));
                inner.addProperty("QCode", s(w, "QuestionCode"));
                inner.addProperty("TitleText", s(w, "QuestionTitle"));
                inner.addProperty("TitleAudio", "");
                inner.addProperty("FileUrl", s(paper, "FileUrl"));
                inner.addProperty("FileHash", s(paper, "FileHash"));
                inner.addProperty("PreviewUrl", server.baseUrl() + "/HomeWork/Preview/?workid=" + s(w, "WorkID"));
                inner.addProperty("CommonFileUrl", s(book, "FileUrl"));
                inner.addProperty("CommonFileHash", Papers.bookHash(book, db.where("papers", "BookCode", s(book, "BookCode"))));
                inner.addProperty("FullMark", s(w, "FullMark"));
                inner.addProperty("IsExamine", "0");
                inner.addProperty("IsAnswer", a == null ? "0" : "1");
                inner.addProperty("AnswerCode", s(a, "AnswerCode"));
                inner.addProperty("AnswerDate", s(a, "AnswerDate"));
                inner.addProperty("AnswerInfo", s(a, "AnswerInfo"));
                inner.addProperty("UserMark", s(a, "Mark"));
                inner.addProperty("UserLevel", "");
            } else {
                inner = Orders.payInfo(db, u, book);
            }
            JsonObject d = new JsonObject();
            d.addProperty("WorkType", s(w, "WorkType"));
            d.addProperty("IsPay", paid ? "1" : "0");
            d.addProperty("Data", urlenc(inner.toString()));
            return ok(d);
        });
        // The paper of a homework as the review page (HomeworkReviewActivity) shows it before answering.
        s.page("/HomeWork/Preview/", r -> {
            JsonObject w = db.first("homework", "WorkID", r.get("workid"));
            if (w == null) return "<html><head><meta charset=\"utf-8\"><title>Error</title></head><body>作业不存在</body></html>";
            StringBuilder body = new StringBuilder();
            for (JsonObject q : Papers.questions(db.first("papers", "QuestionCode", s(w, "QuestionCode")))) {
                body.append("<p>").append(s(q, "SortNum")).append(". ").append(s(q, "QuestionText")).append("<br>");
                for (String o : new String[]{"A", "B", "C", "D"}) {
                    if (!s(q, "Item" + o).isEmpty()) body.append(o).append(". ").append(s(q, "Item" + o)).append("&nbsp;&nbsp;");
                }
                body.append("</p>");
            }
            return "<html><head><meta charset=\"utf-8\"><title>" + s(w, "QuestionTitle") + "</title></head><body><h3>" + s(w, "QuestionTitle")
                    + "</h3><p>" + s(w, "BeginTime") + " 至 " + s(w, "EndTime") + "</p>" + body + "</body></html>";
        });
        s.on("/HomeWork/GetStuStatisticalData/", r -> stuStats(r));
        s.on("/HomeWork/GetErrorWorkReportData/", r -> stuStats(r));
        s.on("/HomeWork/GetQuestionStatData/", r -> {
            JsonObject w = own(r);
            if (w == null) return err("2008", "作业不存在");
            return ok(table(questionStats(s(w, "QuestionCode"), answersOf(w, r.get("classcode")))));
        });
        s.on("/ClassCode/GetClassStatisticData/", r -> {
            JsonObject c = ownClass(r);
            if (c == null) return err("2006", "班级不存在");
            JsonObject d = new JsonObject();
            List<JsonObject> works = worksOf(c);
            addClassStats(d, works, s(c, "ClassCode"));
            int students = db.where("members", "ClassCode", s(c, "ClassCode")).size();
            int done = answersOfClass(c).size();
            d.addProperty("WorkCount", String.valueOf(works.size()));
            d.addProperty("FinishRate", pct(works.isEmpty() || students == 0 ? 0 : (double) done / (works.size() * students)));
            return ok(d);
        });
        s.on("/ClassCode/GetStudentStatisticData/", r -> {
            JsonObject c = ownClass(r);
            if (c == null) return err("2006", "班级不存在");
            List<JsonObject> works = worksOf(c);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : db.where("members", "ClassCode", s(c, "ClassCode"))) {
                JsonObject st = db.first("users", "UserCode", s(m, "UserCode"));
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject a : answersOfClass(c)) if (s(m, "UserCode").equals(s(a, "UserCode"))) mine.add(a);
                JsonObject row = new JsonObject();
                row.addProperty("StudentCode", s(m, "UserCode"));
                row.addProperty("StudentName", s(st, "RealName"));
                row.addProperty("StudentHeadPic", s(st, "HeadPic"));
                row.addProperty("FinishRate", pct(works.isEmpty() ? 0 : (double) mine.size() / works.size()));
                row.addProperty("RightRate", pct(avg(mine, "RightRate")));
                rows.add(row);
            }
            return ok(table(rows));
        });
        s.on("/ClassCode/GetTopicTypeStatisticData/", r -> groupStats(r, "ModuleName", "ModuleName"));
        s.on("/ClassCode/GetSpecialItemStatisticData/", r -> groupStats(r, "SpecialItemID", "SpecialItemName"));
    }

    /** Homework row as HomeworkBean.TableBean reads it; the status is worked out from the times. */
    private JsonObject workView(JsonObject w, String onlyClass) {
        JsonObject v = copy(w, "WorkID", "SortID", "WorkType", "BookCode", "ModuleName", "QuestionCode", "QuestionTitle", "OralPart",
                "SpecialCateID", "SpecialItemID", "SpecialItemName", "BeginTime", "EndTime", "CreateTime", "FullMark");
        v.addProperty("Status", String.valueOf(status(w)));
        v.addProperty("ShareInfo", urlenc(share(w, onlyClass).toString()));
        JsonArray list = new JsonArray();
        for (String code : classCodes(w)) {
            if (!onlyClass.isEmpty() && !onlyClass.equals(code)) continue;
            JsonObject cl = db.first("classes", "ClassCode", code);
            if (cl == null) continue;
            JsonObject c = new JsonObject();
            c.addProperty("ClassCode", code);
            c.addProperty("ClassStr", s(cl, "GradeStr") + s(cl, "ClassStr"));
            addClassStats(c, List.of(w), code);
            list.add(c);
        }
        v.add("ClassList", list);
        return v;
    }

    /** StuCount, AnsweredCount, AverMark, RightRate of the given works in one class. */
    private void addClassStats(JsonObject row, List<JsonObject> works, String classCode) {
        List<JsonObject> answers = new ArrayList<>();
        for (JsonObject w : works) answers.addAll(answersOf(w, classCode));
        row.addProperty("StuCount", String.valueOf(db.where("members", "ClassCode", classCode).size()));
        row.addProperty("AnsweredCount", String.valueOf(answers.size()));
        row.addProperty("AverMark", String.format("%.1f", avg(answers, "Mark")));
        row.addProperty("RightRate", pct(avg(answers, "RightRate")));
    }

    private JsonObject stuStats(Req r) {
        JsonObject w = own(r);
        if (w == null) return err("2008", "作业不存在");
        String cls = r.get("classcode");
        JsonArray table = new JsonArray();
        JsonArray students = new JsonArray();
        for (JsonObject m : db.where("members", "ClassCode", cls)) {
            JsonObject st = db.first("users", "UserCode", s(m, "UserCode"));
            JsonObject a = answerOf(s(m, "UserCode"), s(w, "WorkID"));
            JsonObject row = copy(st, "UserCode", "RealName", "HeadPic");
            row.addProperty("WorkID", s(w, "WorkID"));
            row.addProperty("QuestionVersion", s(w, "QuestionVersion"));
            row.addProperty("IsAnswered", String.valueOf(a != null));
            row.addProperty("Mark", a == null ? 0 : d(s(a, "Mark")));
            row.addProperty("RightRate", a == null ? 0 : d(s(a, "RightRate")));
            row.addProperty("AnswerCode", s(a, "AnswerCode"));
            row.addProperty("AnswerInfo", s(a, "AnswerInfo"));
            row.addProperty("ErrorCount", a == null ? "0" : String.valueOf(errors(a).size()));
            row.addProperty("DataStatus", a == null ? "0" : "1");
            row.addProperty("SimlarCount", "0");
            table.add(row);
            // A wrong-question work's figures: the student's wrong questions of the work, corrected (today) and left.
            JsonObject wrong = Course.wrongSummary(db, st, holds(w));
            JsonObject sd = copy(st, "UserCode", "RealName", "HeadPic");
            sd.addProperty("Reduce", s(wrong, "reduce"));
            sd.addProperty("Remain", s(wrong, "remain"));
            sd.addProperty("TodayReduce", s(wrong, "todayreduce"));
            students.add(sd);
        }
        JsonObject d = new JsonObject();
        d.addProperty("ShowSimlar", "0");
        d.addProperty("BeginTime", s(w, "BeginTime"));
        d.addProperty("EndTime", s(w, "EndTime"));
        d.add("StudentsData", students);
        d.add("Table", table);
        return ok(d);
    }

    /** Per question of the paper: how many of the given answers got it wrong (their error lists). */
    List<JsonObject> questionStats(String questionCode, List<JsonObject> answers) {
        List<JsonObject> rows = new ArrayList<>();
        int n = 0;
        for (JsonObject q : Papers.questions(db.first("papers", "QuestionCode", questionCode))) {
            n++;
            List<String> wrong = new ArrayList<>();
            for (JsonObject a : answers) {
                if (errors(a).contains(s(q, "QuestionCode"))) {
                    JsonObject st = db.first("users", "UserCode", s(a, "UserCode"));
                    wrong.add(st == null ? s(a, "UserCode") : s(st, "RealName"));
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("SortNum", String.valueOf(n));
            row.addProperty("QuestionCode", s(q, "QuestionCode"));
            row.addProperty("QuestionText", s(q, "QuestionText"));
            row.addProperty("RightRate", pct(answers.isEmpty() ? 0 : 1 - (double) wrong.size() / answers.size()));
            row.addProperty("ErrorCount", String.valueOf(wrong.size()));
            row.addProperty("IsStatistics", !answers.isEmpty());
            row.addProperty("StudentsData", String.join("、", wrong));
            rows.add(row);
        }
        return rows;
    }

    private JsonObject groupStats(Req r, String key, String name) {
        JsonObject c = ownClass(r);
        if (c == null) return err("2006", "班级不存在");
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (JsonObject w : worksOf(c)) {
            // The topic types are the answered papers' own modules (a book's homework keeps the book's name as its ModuleName):
            // a work without a paper or without answers names none.
            JsonObject src = "ModuleName".equals(key) ? paper(s(w, "QuestionCode")) : w;
            if (src == null || s(src, key).isEmpty()) continue;
            List<JsonObject> answers = answersOf(w, s(c, "ClassCode"));
            if (answers.isEmpty()) continue;
            names.put(s(src, key), s(src, name));
            groups.computeIfAbsent(s(src, key), k -> new ArrayList<>()).addAll(answers);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> e : groups.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("ItemID", e.getKey());
            row.addProperty("ItemName", names.get(e.getKey()));
            row.addProperty("RightRate", pct(avg(e.getValue(), "RightRate")));
            rows.add(row);
        }
        JsonObject d = table(rows);
        d.addProperty("LongRightRate", pct(rateOfModule(groups, names, "长对话")));
        d.addProperty("ShortRightRate", pct(rateOfModule(groups, names, "短对话")));
        d.addProperty("MonologueRightRate", pct(rateOfModule(groups, names, "独白")));
        return ok(d);
    }

    private double rateOfModule(Map<String, List<JsonObject>> groups, Map<String, String> names, String word) {
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> e : groups.entrySet()) if (names.get(e.getKey()).contains(word)) all.addAll(e.getValue());
        return avg(all, "RightRate");
    }

    JsonObject share(JsonObject w, String classCode) {
        JsonObject o = new JsonObject();
        o.addProperty("PageUrl", server.baseUrl() + "/HomeWork/Share/?workid=" + s(w, "WorkID") + "&classcode=" + classCode);
        o.addProperty("ShareTitle", "作业：" + s(w, "QuestionTitle"));
        o.addProperty("ShareContent", s(w, "BeginTime") + " 至 " + s(w, "EndTime"));
        o.addProperty("ShareImage", "");
        return o;
    }

    /** The papers of a book (or of one part), with the caller's latest answer to each. */
    /** The course lists as the course screens read them: QuestionType is the part's question type (GetPartInfo's Type),
     *  IsAnswered is "true"/"false" (as paperList writes it), the special item's skill and key-point pages and papers. */
    private List<JsonObject> courseRows(List<JsonObject> rows) {
        for (JsonObject row : rows) {
            row.addProperty("QuestionType", s(row, "WorkType"));
            // the answers keep the rate as a share (0-1); the course lists show it as a percentage
            if (!s(row, "RightRate").isEmpty()) row.addProperty("RightRate", String.format("%.2f", d(s(row, "RightRate")) * 100));
            row.addProperty("SkillPage", server.baseUrl() + "/ExcellentCourse/SkillPage/?kind=skill&qpcode=" + s(row, "QCode"));
            row.addProperty("KeyPointsPage", server.baseUrl() + "/ExcellentCourse/SkillPage/?kind=keypoints&qpcode=" + s(row, "QCode"));
            // A special item's papers (the screens download the first): the row's own paper.
            JsonObject paper = new JsonObject();
            paper.addProperty("QCode", s(row, "QCode"));
            paper.addProperty("TitleText", s(row, "TitleText"));
            JsonArray papers = new JsonArray();
            papers.add(paper);
            row.add("QuestionList", papers);
        }
        return rows;
    }

    private List<JsonObject> paperList(String book, String part, JsonObject u) {
        JsonObject b = db.first("books", "BookCode", book);
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> papers = db.where("papers", o -> book.equals(s(o, "BookCode")) && (part == null || part.isEmpty() || part.equals(s(o, "PartID"))));
        JsonObject workPart = db.first("workparts", "PartID", part == null ? "" : part);
        if (workPart != null && book.equals(s(workPart, "BookCode")) && !s(workPart, "Papers").isEmpty()) {
            papers = db.where(s(workPart, "Papers"), "BookCode", book);
        }
        for (JsonObject p : papers) {
            JsonObject row = copy(p, "QuestionCode", "QuestionTitle", "QuestionVersion", "WorkType", "PartName", "BookCode");
            row.addProperty("QCode", s(p, "QuestionCode"));
            row.addProperty("TitleText", s(p, "QuestionTitle"));
            row.addProperty("QTitle", s(p, "QuestionTitle"));
            row.addProperty("QType", s(p, "WorkType"));
            row.addProperty("QuestionType", s(p, "ModuleName"));
            row.addProperty("Level", i(s(p, "Level"), 1));
            row.addProperty("QLevel", s(p, "Level"));
            row.addProperty("SpecialID", s(p, "SpecialItemID"));
            row.addProperty("SpecialTitle", s(p, "SpecialItemName"));
            row.addProperty("BookName", s(b, "BookName"));
            row.addProperty("IsCharge", p.has("IsCharge") ? s(p, "IsCharge") : s(b, "IsCharge"));
            row.addProperty("FilePath", s(p, "FileUrl"));
            row.addProperty("FileHash", s(p, "FileHash"));
            row.addProperty("AnswerType", "1");
            JsonObject a = null;
            for (JsonObject x : db.where("answers", o -> u != null && s(u, "UserCode").equals(s(o, "UserCode")) && s(p, "QuestionCode").equals(s(o, "QuestionCode")))) a = x;
            row.addProperty("IsAnswered", String.valueOf(a != null));
            row.addProperty("AnswerCode", s(a, "AnswerCode"));
            row.addProperty("AnswerDate", s(a, "AnswerDate"));
            row.addProperty("RightRate", s(a, "RightRate"));
            row.addProperty("UserMark", s(a, "Mark"));
            JsonArray list = new JsonArray();
            for (JsonObject q : Papers.questions(p)) {
                JsonObject x = new JsonObject();
                x.addProperty("QCode", s(q, "QuestionCode"));
                x.addProperty("TitleText", s(q, "QuestionText"));
                list.add(x);
            }
            row.add("QuestionList", list);
            rows.add(row);
        }
        return rows;
    }

    /** A paper the homework names: a book's paper, or a speak-test paper (a category-4 book's part). */
    private JsonObject paper(String code) {
        JsonObject p = db.first("papers", "QuestionCode", code);
        return p != null ? p : db.first("oralpapers", "QuestionCode", code);
    }

    private int status(JsonObject w) {
        Date now = new Date(), b = date(s(w, "BeginTime")), e = date(s(w, "EndTime"));
        if (e != null && !now.before(e)) return 2;
        if (b != null && now.before(b)) return 0;
        return 1;
    }

    /** Times go out as the app's date parsers read them (y/M/d H:mm:ss; the list's weekday needs the slashes). */
    static String time(Date d) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(d);
    }

    static Date date(String v) {
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd"}) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(f);
                fmt.setLenient(false);
                return fmt.parse(v.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    static List<String> classCodes(JsonObject w) {
        List<String> out = new ArrayList<>();
        if (w.has("ClassCodes")) for (JsonElement e : w.getAsJsonArray("ClassCodes")) out.add(e.getAsString());
        return out;
    }

    private int maxSort() {
        int m = 0;
        for (JsonObject w : db.where("homework", o -> true)) m = Math.max(m, i(s(w, "SortID"), 0));
        return m;
    }

    private JsonObject own(Req r) {
        JsonObject u = user(r);
        JsonObject w = db.first("homework", "WorkID", r.get("workid"));
        return u == null || w == null || !s(u, "UserCode").equals(s(w, "TeacherCode")) ? null : w;
    }

    private JsonObject ownClass(Req r) {
        JsonObject u = user(r);
        JsonObject c = db.first("classes", "ClassCode", r.get("classcode"));
        return u == null || c == null || !s(u, "UserCode").equals(s(c, "TeacherCode")) ? null : c;
    }

    private List<JsonObject> worksOf(JsonObject c) {
        return db.where("homework", o -> classCodes(o).contains(s(c, "ClassCode")));
    }

    private List<JsonObject> answersOfClass(JsonObject c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : worksOf(c)) out.addAll(answersOf(w, s(c, "ClassCode")));
        return out;
    }

    /** The answers to a homework by the students of one class. */
    private List<JsonObject> answersOf(JsonObject w, String classCode) {
        return db.where("answers", a -> s(w, "WorkID").equals(s(a, "WorkID"))
                && db.first("members", "UserCode", s(a, "UserCode")) != null
                && !db.where("members", m -> classCode.equals(s(m, "ClassCode")) && s(a, "UserCode").equals(s(m, "UserCode"))).isEmpty());
    }

    /** The wrong-question rows a work holds: a wrong-question work (WorkType 15) its students' wrong questions of any book added
     *  within its range, whole days; any other work those its own answers produced. */
    static java.util.function.Predicate<JsonObject> holds(JsonObject w) {
        if (!"15".equals(s(w, "WorkType"))) return o -> s(w, "WorkID").equals(s(o, "WorkID"));
        return o -> s(o, "AddDate").substring(0, 10).compareTo(s(w, "RangeBeginTime")) >= 0
                && s(o, "AddDate").substring(0, 10).compareTo(s(w, "RangeEndTime")) <= 0;
    }

    private JsonObject answerOf(String user, String work) {
        List<JsonObject> l = db.where("answers", a -> work.equals(s(a, "WorkID")) && user.equals(s(a, "UserCode")));
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    static List<String> errors(JsonObject a) {
        List<String> out = new ArrayList<>();
        if (a != null && a.has("ErrorList")) for (JsonElement e : a.getAsJsonArray("ErrorList")) out.add(e.getAsString());
        return out;
    }

    static double avg(List<JsonObject> rows, String f) {
        if (rows.isEmpty()) return 0;
        double t = 0;
        for (JsonObject o : rows) t += d(s(o, f));
        return t / rows.size();
    }

    /** A rate kept as a fraction (0..1) or a percent, written as a percent number. */
    static String pct(double v) {
        return String.format("%.0f", v <= 1 ? v * 100 : v);
    }
}
