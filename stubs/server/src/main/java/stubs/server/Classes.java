// Stand-in backend: a teacher's classes — suggest, check, create, list, rename, open/close, delete — and their students.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

class Classes extends Api {
    private static final int CLASS_COUNT = 12;
    private final SecureRandom random = new SecureRandom();

    Classes(StubServer s) {
        super(s);
        s.on("/ClassCode/GetDefaultClass/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            // The class names to pick from, the same under each grade tab (CreateClassActivity stamps the grade it shows);
            // picking one the teacher already has in that grade is refused by verifyClass.
            List<JsonObject> rows = new ArrayList<>();
            for (int n = 1; n <= CLASS_COUNT; n++) {
                JsonObject row = new JsonObject();
                row.addProperty("ClassStr", n + "班");
                row.addProperty("Grade", 0);
                row.addProperty("ID", String.valueOf(n));
                row.addProperty("status", 0);
                rows.add(row);
            }
            return ok(table(rows));
        });
        s.on("/ClassCode/verifyClass/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            boolean exists = find(u, r.get("gradestr"), r.get("classstr")) != null;
            return ok(exists ? "班级已存在" : "班级可以创建", String.valueOf(exists));
        });
        s.on("/ClassCode/SaveClass/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonArray data = jsonField(r, "classdata").getAsJsonArray();
            if (data.size() == 0) return err("1002", "请选择班级");
            List<String> made = new ArrayList<>();
            for (JsonElement e : data) {
                JsonObject c = e.getAsJsonObject();
                String grade = s(c, "GradeStr"), name = s(c, "ClassStr");
                if (name.isEmpty()) return err("1002", "班级名称不能为空");
                if (find(u, grade, name) != null) return err("2005", grade + name + "已存在");
            }
            for (JsonElement e : data) {
                JsonObject c = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("ID", db.newCode("classes", "ID", ""));
                row.addProperty("ClassCode", newClassCode());
                row.addProperty("GradeStr", s(c, "GradeStr"));
                row.addProperty("ClassStr", s(c, "ClassStr"));
                row.addProperty("TeacherCode", s(u, "UserCode"));
                row.addProperty("SchoolName", s(u, "SchoolName"));
                row.addProperty("Status", "1");
                row.addProperty("CreateTime", now());
                db.add("classes", row);
                made.add(s(row, "GradeStr") + s(row, "ClassStr") + "（班级码 " + s(row, "ClassCode") + "）");
            }
            return ok("创建成功：" + String.join("、", made), "");
        });
        s.on("/ClassCode/GetTeacherClass/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : db.where("classes", "TeacherCode", s(u, "UserCode"))) rows.add(classView(c));
            return ok(table(rows));
        });
        s.on("/ClassCode/UpdateClass/", r -> {
            JsonObject c = own(r);
            if (c == null) return err("2006", "班级不存在");
            JsonObject other = find(user(r), r.get("gradestr"), r.get("classstr"));
            if (other != null && other != c) return err("2005", "班级已存在");
            if (!r.get("gradestr").isEmpty()) c.addProperty("GradeStr", r.get("gradestr"));
            if (!r.get("classstr").isEmpty()) c.addProperty("ClassStr", r.get("classstr"));
            db.save("classes");
            return ok("修改成功", "");
        });
        s.on("/ClassCode/UpdateClassStatus/", r -> {
            JsonObject c = own(r);
            if (c == null) return err("2006", "班级不存在");
            String st = r.get("status");
            // "1" open to joining, "-1" closed (EditGradeClassActivity).
            if (!st.equals("-1") && !st.equals("1")) return err("1002", "状态不正确");
            c.addProperty("Status", st);
            db.save("classes");
            return ok("1".equals(st) ? "班级已开放加入" : "班级已关闭加入", st);
        });
        s.on("/ClassCode/DeleteClass/", r -> {
            JsonObject c = own(r);
            if (c == null) return err("2006", "班级不存在");
            String code = s(c, "ClassCode");
            db.remove("classes", o -> code.equals(s(o, "ClassCode")));
            db.remove("members", o -> code.equals(s(o, "ClassCode")));
            return ok("班级已删除", "");
        });
        s.on("/ClassCode/GetUsers/", r -> {
            JsonObject c = own(r);
            if (c == null) return err("2006", "班级不存在");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : db.where("members", "ClassCode", s(c, "ClassCode"))) {
                JsonObject st = db.first("users", "UserCode", s(m, "UserCode"));
                if (st != null) rows.add(copy(st, "UserCode", "RealName", "HeadPic"));
            }
            return ok(table(rows));
        });
        s.on("/ClassCode/KickOut/", r -> {
            JsonObject c = own(r);
            if (c == null) return err("2006", "班级不存在");
            String stu = r.get("stucode");
            int n = db.remove("members", o -> s(c, "ClassCode").equals(s(o, "ClassCode")) && stu.equals(s(o, "UserCode")));
            return n == 0 ? err("2007", "该学生不在班级中") : ok("已移出班级", "");
        });
    }

    /** A class row as ClassListBean.TableBean reads it. */
    JsonObject classView(JsonObject c) {
        String code = s(c, "ClassCode");
        JsonObject v = copy(c, "ID", "ClassCode", "ClassStr", "GradeStr", "SchoolName", "Status");
        v.addProperty("StuCount", String.valueOf(db.where("members", "ClassCode", code).size()));
        boolean hasWork = !db.where("homework", o -> o.has("ClassCodes") && o.getAsJsonArray("ClassCodes").toString().contains("\"" + code + "\"")).isEmpty();
        v.addProperty("IsExsitHomeWork", String.valueOf(hasWork));
        JsonObject share = new JsonObject();
        share.addProperty("PageUrl", server.baseUrl() + "/ClassCode/Join/?classcode=" + code);
        share.addProperty("ShareTitle", "加入班级 " + s(c, "GradeStr") + s(c, "ClassStr"));
        share.addProperty("ShareContent", "班级码 " + code + "，打开应用输入班级码即可加入");
        share.addProperty("ShareImage", "");
        v.addProperty("ShareInfo", URLEncoder.encode(share.toString(), StandardCharsets.UTF_8));
        return v;
    }

    private JsonObject find(JsonObject u, String grade, String name) {
        for (JsonObject c : db.where("classes", "TeacherCode", s(u, "UserCode"))) {
            if (s(c, "GradeStr").equals(grade) && s(c, "ClassStr").equals(name)) return c;
        }
        return null;
    }

    /** The class named by classcode, when it belongs to the calling teacher. */
    private JsonObject own(Req r) {
        JsonObject u = user(r);
        JsonObject c = db.first("classes", "ClassCode", r.get("classcode"));
        return u == null || c == null || !s(u, "UserCode").equals(s(c, "TeacherCode")) ? null : c;
    }

    private String newClassCode() {
        String code;
        do code = String.valueOf(100000 + random.nextInt(900000)); while (db.first("classes", "ClassCode", code) != null);
        return code;
    }
}
