// Stand-in backend: the activity game — stages per grade, their questions, scoring a stage, results, ranking, comments.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Game extends Api {
    private static final int PASS_MARK = 60;
    private static final int COMMENT_PAGE = 10;

    Game(StubServer s) {
        super(s);
        // A game kept with OpenDays and no EndDate closes that many days after the data was first kept.
        for (JsonObject g : db.where("games", o -> s(o, "EndDate").isEmpty() && !s(o, "OpenDays").isEmpty())) {
            g.addProperty("EndDate", new java.text.SimpleDateFormat("yyyy-MM-dd 23:59").format(
                    new java.util.Date(System.currentTimeMillis() + i(s(g, "OpenDays"), 0) * 86400000L)));
            db.save("games");
        }
        // The activity's entry page: its links are the app: actions LoadBannerWebActivity routes to the game screens.
        s.page("/Activity/Index/", r -> {
            JsonObject g = game(r);
            if (g == null) return "<html><head><meta charset=\"utf-8\"><title>活动</title></head><body><p>活动不存在</p></body></html>";
            String link = "app:action/loginclick?activitycode=" + s(g, "ActivityCode") + "&action=";
            return "<html><head><meta charset=\"utf-8\"><title>" + s(g, "Title") + "</title></head><body><h3>" + s(g, "Title")
                    + "</h3><p>" + s(g, "Message") + "</p><p>截止 " + s(g, "EndDate") + "</p><p><a href=\"" + link + "join\">参加闯关</a></p><p><a href=\""
                    + link + "rank\">排行榜</a></p></body></html>";
        });
        s.on("/Activity/GetActivityInfo/", r -> {
            JsonObject g = game(r);
            if (g == null) return err("2015", "活动不存在");
            java.util.Date end = Homework.date(s(g, "EndDate"));
            long days = end == null ? 0 : Math.max(0, (end.getTime() - System.currentTimeMillis()) / 86400000L);
            boolean open = "1".equals(s(g, "OpenStatus")) && days > 0;
            JsonObject d = new JsonObject();
            d.addProperty("ActivityCode", s(g, "ActivityCode"));
            d.addProperty("OpenStatus", open ? "1" : "0");
            d.addProperty("Message", open ? s(g, "Message") : "活动已结束");
            d.addProperty("Days", String.valueOf(days));
            return ok(d);
        });
        s.on("/Activity/SaveUserInfo/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            if (r.get("realname").trim().isEmpty()) return err("1002", "请填写姓名");
            // The player profile is kept apart from the teacher's own record.
            db.remove("players", o -> s(u, "UserCode").equals(s(o, "UserCode")));
            JsonObject player = new JsonObject();
            player.addProperty("UserCode", s(u, "UserCode"));
            player.addProperty("RealName", r.get("realname"));
            player.addProperty("SchoolName", r.get("schoolName"));
            player.addProperty("Grade", r.get("grade"));
            player.addProperty("Gender", i(r.get("gender"), 0));
            db.add("players", player);
            return ok("保存成功", player(u));
        });
        s.on("/Activity/GetUserPassInfo/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            List<JsonObject> rows = new ArrayList<>();
            for (int st = 1; st <= stages(r); st++) {
                JsonObject res = result(u, r, st);
                JsonObject row = new JsonObject();
                row.addProperty("StageNum", st);
                row.addProperty("Mark", res == null ? 0 : i(s(res, "Mark"), 0));
                row.addProperty("Level", res == null ? 0 : i(s(res, "Level"), 0));
                row.addProperty("Status", res == null ? 0 : "1".equals(s(res, "IsPassed")) ? 2 : 1);
                row.addProperty("StageTime", res == null ? 0 : Long.parseLong(s(res, "StageTime")));
                row.addProperty("AnswerInfo", s(res, "AnswerInfo"));
                rows.add(row);
            }
            return ok(rows);
        });
        s.on("/Activity/GetStageInfo/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            int st = i(r.get("stage"), 1);
            if (st < 1 || st > stages(r)) return err("10002", "关卡不存在");
            if (st > 1) {
                JsonObject prev = result(u, r, st - 1);
                if (prev == null || !"1".equals(s(prev, "IsPassed"))) return err("10002", "请先通过第" + (st - 1) + "关");
            }
            return ok("可以进入", "");
        });
        s.on("/Activity/GetQuestionData/", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject q : questions(r, i(r.get("stage"), 1))) rows.add(q.getAsJsonObject("Topic"));
            return rows.isEmpty() ? err("10002", "关卡不存在") : ok(rows);
        });
        s.on("/Activity/SaveAnswer/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            int st = i(r.get("stage"), 1);
            List<JsonObject> right = new ArrayList<>();
            for (JsonObject t : questions(r, st)) for (JsonElement q : t.getAsJsonObject("Topic").getAsJsonArray("QuestionList")) right.add(q.getAsJsonObject());
            if (right.isEmpty()) return err("10002", "关卡不存在");
            JsonElement given = jsonField(r, "answerinfo");
            int good = 0;
            for (JsonObject q : right) {
                String user = answerOf(given, s(q, "QuestionCode"));
                if (user != null && user.trim().equalsIgnoreCase(s(q, "RightAnswer").trim())) good++;
            }
            int mark = Math.round(100f * good / right.size());
            int level = mark >= 90 ? 3 : mark >= 75 ? 2 : mark >= PASS_MARK ? 1 : 0;
            JsonObject old = result(u, r, st);
            if (old == null || mark > i(s(old, "Mark"), 0)) {
                db.remove("gameresults", o -> o == old);
                JsonObject res = new JsonObject();
                res.addProperty("UserCode", s(u, "UserCode"));
                res.addProperty("ActivityCode", code(r));
                res.addProperty("Grade", r.get("grade"));
                res.addProperty("Stage", String.valueOf(st));
                res.addProperty("Mark", String.valueOf(mark));
                res.addProperty("Level", String.valueOf(level));
                res.addProperty("IsPassed", mark >= PASS_MARK ? "1" : "0");
                res.addProperty("StageTime", String.valueOf(Math.max(0, Long.parseLong("0" + r.get("stagetime").replaceAll("\\D", "")))));
                res.addProperty("AnswerInfo", r.get("answerinfo"));
                res.addProperty("AnswerDate", now());
                db.add("gameresults", res);
            }
            JsonObject d = new JsonObject();
            d.addProperty("Mark", String.valueOf(mark));
            d.addProperty("Level", String.valueOf(level));
            d.addProperty("IsPassed", mark >= PASS_MARK);
            return ok(mark >= PASS_MARK ? "闯关成功" : "闯关失败", d);
        });
        s.on("/Activity/GetUserResult/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            return ok(total(u, code(r), r.get("grade")));
        });
        s.on("/Activity/GetRankData/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            String grade = r.get("grade");
            List<JsonObject> ranks = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (JsonObject res : db.where("gameresults", o -> code(r).equals(s(o, "ActivityCode")) && grade.equals(s(o, "Grade")))) {
                if (seen.contains(s(res, "UserCode"))) continue;
                seen.add(s(res, "UserCode"));
                ranks.add(total(db.first("users", "UserCode", s(res, "UserCode")), code(r), grade));
            }
            ranks.sort(Comparator.comparingInt((JsonObject o) -> -i(s(o, "StageMark"), 0)).thenComparingLong(o -> Long.parseLong(s(o, "StageTime"))));
            JsonObject mine = total(u, code(r), grade);
            mine.addProperty("SortNum", "0");
            mine.addProperty("IsAnswered", seen.contains(s(u, "UserCode")) ? "1" : "0");
            for (int n = 0; n < ranks.size(); n++) {
                ranks.get(n).addProperty("SortNum", String.valueOf(n + 1));
                if (s(u, "UserCode").equals(s(ranks.get(n), "UserCode"))) mine.addProperty("SortNum", String.valueOf(n + 1));
            }
            JsonObject d = new JsonObject();
            d.add("UserData", mine);
            d.add("RankData", toJson(ranks));
            return ok(d);
        });
        s.on("/Activity/ShareBack/", r -> {
            JsonObject row = new JsonObject();
            row.addProperty("UserCode", r.get("ucode"));
            row.addProperty("ActivityCode", code(r));
            row.addProperty("SharePage", r.get("sharepage"));
            row.addProperty("ShareTo", r.get("shareto"));
            row.addProperty("ShareInfo", r.get("shareinfo"));
            row.addProperty("ShareDate", now());
            db.add("shares", row);
            return ok("分享成功", "");
        });
        s.on("/Activity/SaveComment/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            if (r.get("comment").trim().isEmpty()) return err("1002", "请输入评论内容");
            JsonObject c = new JsonObject();
            c.addProperty("ID", String.valueOf(db.all("comments").size() + 1));
            c.addProperty("ActivityCode", code(r));
            c.addProperty("UCode", s(u, "UserCode"));
            c.addProperty("Comment", r.get("comment"));
            c.addProperty("CommentDate", now());
            c.addProperty("IsTop", "0");
            c.addProperty("Status", "1");
            db.add("comments", c);
            return ok("评论成功", "");
        });
        s.on("/Activity/GetTopComment/", r -> comments(r, o -> "1".equals(s(o, "IsTop"))));
        s.on("/Activity/GetActivityComment/", r -> comments(r, o -> true));
        s.on("/Activity/GetOldActivityComment/", r -> comments(r, o -> i(s(o, "ID"), 0) < i(r.get("lastid"), 0)));
    }

    /** The activity asked for, as the server writes its code (links in pages reach the app lower-cased); none asked: the open one. */
    private String code(Req r) {
        String c = r.fields.containsKey("activitycode") ? r.get("activitycode") : r.get("activityCode");
        for (JsonObject g : db.where("games", o -> c.isEmpty() ? "1".equals(s(o, "OpenStatus")) : c.equalsIgnoreCase(s(o, "ActivityCode")))) {
            return s(g, "ActivityCode");
        }
        return c;
    }

    private JsonObject game(Req r) {
        return db.first("games", "ActivityCode", code(r));
    }

    /** A user as the game shows him: his player profile over his own record. */
    private JsonObject player(JsonObject u) {
        if (u == null) return new JsonObject();
        JsonObject v = Account.userView(u);
        JsonObject p = db.first("players", "UserCode", s(u, "UserCode"));
        if (p != null) for (String f : p.keySet()) v.add(f, p.get(f));
        return v;
    }

    private int stages(Req r) {
        int n = 0;
        for (JsonObject q : db.where("gamequestions", o -> code(r).equals(s(o, "ActivityCode")) && r.get("grade").equals(s(o, "Grade")))) {
            n = Math.max(n, i(s(q, "Stage"), 0));
        }
        return n;
    }

    private List<JsonObject> questions(Req r, int stage) {
        return db.where("gamequestions", o -> code(r).equals(s(o, "ActivityCode")) && r.get("grade").equals(s(o, "Grade"))
                && String.valueOf(stage).equals(s(o, "Stage")));
    }

    private JsonObject result(JsonObject u, Req r, int stage) {
        List<JsonObject> l = db.where("gameresults", o -> s(u, "UserCode").equals(s(o, "UserCode")) && code(r).equals(s(o, "ActivityCode"))
                && r.get("grade").equals(s(o, "Grade")) && String.valueOf(stage).equals(s(o, "Stage")));
        return l.isEmpty() ? null : l.get(0);
    }

    /** A player's summed best marks and times over the grade's stages. */
    private JsonObject total(JsonObject u, String code, String grade) {
        int mark = 0;
        long time = 0;
        for (JsonObject res : db.where("gameresults", o -> s(u, "UserCode").equals(s(o, "UserCode")) && code.equals(s(o, "ActivityCode"))
                && grade.equals(s(o, "Grade")))) {
            mark += i(s(res, "Mark"), 0);
            time += Long.parseLong(s(res, "StageTime"));
        }
        JsonObject t = copy(player(u), "UserCode", "RealName", "HeadPic", "SchoolName");
        t.addProperty("StageMark", String.valueOf(mark));
        t.addProperty("StageTime", String.valueOf(time));
        return t;
    }

    /** The user's answer to a question, from the answered GameTestBean list (QuestionList[].UserAnswer). */
    private static String answerOf(JsonElement e, String code) {
        if (e == null) return null;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                String a = answerOf(x, code);
                if (a != null) return a;
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (code.equals(s(o, "QuestionCode")) && o.has("UserAnswer")) return s(o, "UserAnswer");
            for (String k : o.keySet()) {
                String a = answerOf(o.get(k), code);
                if (a != null) return a;
            }
        }
        return null;
    }

    private JsonObject comments(Req r, java.util.function.Predicate<JsonObject> test) {
        List<JsonObject> rows = db.where("comments", o -> code(r).equals(s(o, "ActivityCode")) && "1".equals(s(o, "Status")) && test.test(o));
        rows.sort(Comparator.comparingInt((JsonObject o) -> i(s(o, "ID"), 0)).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject c : rows.subList(0, Math.min(COMMENT_PAGE, rows.size()))) {
            JsonObject v = c.deepCopy();
            JsonObject u = player(db.first("users", "UserCode", s(c, "UCode")));
            v.addProperty("RealName", s(u, "RealName"));
            v.addProperty("HeadPic", s(u, "HeadPic"));
            v.addProperty("SchoolName", s(u, "SchoolName"));
            out.add(v);
        }
        JsonObject d = new JsonObject();
        d.add("Table", out);
        return ok(d);
    }
}
