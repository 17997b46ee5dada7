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
            return ok(table(rows));
        });
        s.on("/Home/GetActivity/", r -> {
            List<JsonObject> rows = db.where("activities", o -> true);
            rows.sort(bySort());
            return ok(table(rows));
        });
        s.on("/Home/GetCourseInfo", r -> {
            String cate = r.get("bookcate");
            List<JsonObject> rows = db.where("courses", o -> cate.isEmpty() || cate.equals(s(o, "BookCate")));
            rows.sort(bySort());
            return ok(rows);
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
        s.on("/QuestionPaper/GetData/", r -> {
            List<JsonObject> out = new java.util.ArrayList<>();
            for (JsonObject p : db.where("papers", "BookCode", r.get("bookcode"))) {
                out.add(copy(p, "QuestionCode", "QuestionTitle", "FullMark", "PartName", "WorkType", "ModuleName", "QuestionVersion", "FileUrl", "FileHash"));
            }
            return ok(table(out));
        });
        s.on("/Book/TGetData/", r -> books(r));
        s.on("/Book/GetData/", r -> books(r));
    }

    /** Books on line, of the asked type and category, newest sort first; IsPay from the caller's orders. */
    private JsonObject books(Req r) {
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
            out.add(v);
        }
        return ok(table(out));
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

    static Comparator<JsonObject> bySort() {
        return Comparator.comparingInt(o -> i(s(o, "SortNum"), 0));
    }
}
