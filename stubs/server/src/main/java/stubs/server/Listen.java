// Stand-in backend: listening drills by category, item and unit — the package of a unit (its texts and audio), the
// questions of a unit, the user's answer to it, reset.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Listen extends Api {
    Listen(StubServer s) {
        super(s);
        s.on("/ListenSpecial/GetSpecialCate/", r -> {
            Map<String, JsonObject> cates = new LinkedHashMap<>();
            for (JsonObject u : db.where("listenunits", o -> true)) {
                cates.computeIfAbsent(s(u, "CateID"), id -> copy(u, "Grade", "GradeStr"));
                JsonObject c = cates.get(s(u, "CateID"));
                c.addProperty("ID", s(u, "CateID"));
                c.addProperty("Type", s(u, "CateID"));
                c.addProperty("TypeStr", s(u, "CateName"));
            }
            return ok(table(new ArrayList<>(cates.values())));
        });
        s.on("/ListenSpecial/GetSpecialItem/", r -> {
            JsonObject u = user(r);
            Map<String, JsonObject> items = new LinkedHashMap<>();
            for (JsonObject unit : db.where("listenunits", "CateID", r.get("cateid"))) {
                JsonObject it = items.computeIfAbsent(s(unit, "ItemID"), id -> {
                    JsonObject x = copy(unit, "ItemID", "ItemName");
                    x.addProperty("UnitCount", "0");
                    x.addProperty("AnsweredCount", "0");
                    return x;
                });
                it.addProperty("UnitCount", String.valueOf(i(s(it, "UnitCount"), 0) + 1));
                if (answer(u, s(unit, "UnitCode")) != null) it.addProperty("AnsweredCount", String.valueOf(i(s(it, "AnsweredCount"), 0) + 1));
            }
            return ok(table(new ArrayList<>(items.values())));
        });
        s.on("/ListenSpecial/GetSpecialUnit/", r -> {
            JsonObject u = user(r);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject unit : db.where("listenunits", o -> r.get("cateid").equals(s(o, "CateID")) && r.get("itemid").equals(s(o, "ItemID")))) {
                JsonObject a = answer(u, s(unit, "UnitCode"));
                JsonObject row = copy(unit, "UnitCode", "UnitName");
                row.addProperty("FileHash", Integer.toHexString(unit.toString().hashCode()));
                row.addProperty("FilePath", unitPackage(unit, s(row, "FileHash")));
                row.addProperty("IsAnswered", a == null ? "false" : "true");
                row.addProperty("RightRate", a == null ? "0" : s(a, "RightRate"));
                row.addProperty("AnswerCode", s(a, "AnswerCode"));
                row.addProperty("AnswerInfo", s(a, "AnswerInfo"));
                row.addProperty("AnswerDate", s(a, "AnswerDate"));
                rows.add(row);
            }
            return ok(table(rows));
        });
        s.on("/ListenSpecial/GetSpecialQuestion/", r -> {
            JsonObject unit = db.first("listenunits", "UnitCode", r.get("unitcode"));
            if (unit == null) return err("2016", "单元不存在");
            JsonObject q = unit.getAsJsonObject("Question").deepCopy();
            q.addProperty("CateID", s(unit, "CateID"));
            q.addProperty("ItemID", s(unit, "ItemID"));
            q.addProperty("UnitCode", s(unit, "UnitCode"));
            q.addProperty("UnitName", s(unit, "UnitName"));
            return ok(q);
        });
        s.on("/ListenSpecial/SaveAnswer/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonObject unit = db.first("listenunits", "UnitCode", r.get("unitcode"));
            if (unit == null) return err("2016", "单元不存在");
            db.remove("listenanswers", o -> o == answer(u, s(unit, "UnitCode")));
            JsonObject a = new JsonObject();
            a.addProperty("AnswerCode", db.newCode("listenanswers", "AnswerCode", "L"));
            a.addProperty("UserCode", s(u, "UserCode"));
            a.addProperty("UnitCode", s(unit, "UnitCode"));
            a.addProperty("RightRate", r.get("rightrate"));
            a.addProperty("AnswerInfo", r.get("answerdata"));
            a.addProperty("AnswerDate", now());
            db.add("listenanswers", a);
            return ok("提交成功", copy(a, "AnswerCode", "RightRate", "AnswerDate"));
        });
        s.on("/ListenSpecial/ResetAnswerQuestion/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            int n = db.remove("listenanswers", o -> s(u, "UserCode").equals(s(o, "UserCode")) && r.get("unitcode").equals(s(o, "UnitCode")));
            return n == 0 ? err("2009", "没有可重置的答题记录") : ok("已重置", "");
        });
    }

    /**
     * A unit's package, as ListenSpecialQuestionActivity reads it from the unzipped folder: Section.txt and Topic.txt
     * (GBK text), Section.mp3 and Topic.mp3, and each topic's TopicAudio.
     */
    private String unitPackage(JsonObject unit, String hash) throws Exception {
        JsonObject q = unit.getAsJsonObject("Question");
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("Section.txt", s(q, "sectionText").getBytes("GBK"));
        files.put("Section.mp3", Oral.silence(2));
        files.put("Topic.txt", s(q, "TopicText").getBytes("GBK"));
        files.put("Topic.mp3", Oral.silence(2));
        for (com.google.gson.JsonElement t : q.getAsJsonArray("TopicList")) files.put(s(t.getAsJsonObject(), "TopicAudio"), Oral.silence(3));
        return Oral.pack(db, "special-" + s(unit, "UnitCode") + "-" + hash + ".zip", files);
    }

    private JsonObject answer(JsonObject u, String unit) {
        if (u == null) return null;
        List<JsonObject> l = db.where("listenanswers", o -> s(u, "UserCode").equals(s(o, "UserCode")) && unit.equals(s(o, "UnitCode")));
        return l.isEmpty() ? null : l.get(0);
    }
}
