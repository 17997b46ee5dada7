// Stand-in backend: agreements, SMS codes, login and devices, teacher info and profile, version check, logs and opinions.
package stubs.server;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;

/**
 * Registers handlers on the StubServer for agreements, help and invite pages, SMS and key codes,
 * registration, login, password changes, device requests, profile fields, class joining, head
 * pictures, error logs, opinions and version checks, keeping every record as JSON rows in the
 * shared db tables. The "smscodes" table holds one row per mobile, with a 60 s resend gap and a 10
 * min life. Register, password reset and password change delete that row after a match, and they
 * decrypt the new password with the row's Key and IV. Login accepts either a valid SMS code or the
 * stored password encrypted with the "keycodes" row that GetKeyCode issued, so a password login
 * needs GetKeyCode to have been called first. The s.on handlers answer with JSON objects and the
 * s.page ones with HTML strings. The constructor writes a coupon picture under db.dir() when it is
 * missing, and latestVersion does the same for a placeholder package.
 */
class Account extends Api {
    private static final long CODE_TTL_MS = 10 * 60 * 1000;
    private static final long CODE_RESEND_MS = 60 * 1000;
    private final SecureRandom random = new SecureRandom();

    Account(StubServer s) throws java.io.IOException {
        super(s);
        // the coupon popup's picture: one solid shape
        java.io.File couponImg = new java.io.File(db.dir(), "files/coupon.png");
        if (!couponImg.exists()) {
            couponImg.getParentFile().mkdirs();
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(500, 412, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(0xF2, 0x5C, 0x3B));
            g.fillRect(0, 0, 500, 412);
            g.dispose();
            javax.imageio.ImageIO.write(img, "png", couponImg);
        }
        s.on("/AgreeMent/GetLatedData/", r -> {
            JsonObject a = latestAgreement();
            return ok(copy(a, "AgreementCode", "AgreementTitle", "AgreementContent", "AgreementVersion", "PostDate"));
        });
        s.page("/AgreeMent/Index/", r -> agreementPage(db.first("agreements", "AgreementCode", "2".equals(r.get("id")) ? "A2" : "A1")));
        s.page("/System/AgreeMent", r -> agreementPage(latestAgreement()));
        s.page("/About/Help/", r -> {
            // The help entries kept for the asked client (clientmodel 2 = the teacher app), in their order.
            List<JsonObject> rows = db.where("helps", "ClientModel", r.get("clientmodel"));
            rows.sort(Content.bySort());
            StringBuilder body = new StringBuilder();
            for (JsonObject h : rows) body.append("<h4>").append(s(h, "Question")).append("</h4><p>").append(s(h, "Answer")).append("</p>");
            return "<html><head><meta charset=\"utf-8\"><title>帮助</title></head><body><h3>常见问题</h3>" + body + "</body></html>";
        });
        s.on("/AgreeMent/Agreed/", r -> {
            JsonObject a = latestAgreement();
            JsonObject row = new JsonObject();
            row.addProperty("UserCode", r.get("ucode"));
            row.addProperty("DeviceCode", r.get("devicetoken"));
            row.addProperty("AgreementVersion", s(a, "AgreementVersion"));
            row.addProperty("AgreedTime", now());
            db.add("agreed", row);
            return ok("已同意", "");
        });
        s.on("/CheckCode/TLoginCode/", r -> sendCode(r, true));
        s.on("/CheckCode/GetCode/", r -> sendCode(r, false));
        s.on("/CheckCode/GetKeyCode/", r -> {
            JsonObject k = new JsonObject();
            k.addProperty("Mobile", r.get("mobile"));
            k.addProperty("Key", token(6).substring(0, 8));
            k.addProperty("IV", token(6).substring(0, 8));
            db.remove("keycodes", o -> r.get("mobile").equals(s(o, "Mobile")));
            db.add("keycodes", k);
            return ok(copy(k, "Key", "IV"));
        });
        s.on("/Teacher/Login/", this::login);
        s.on("/Users/Reg/", r -> {
            String mobile = r.get("mobile");
            if (db.first("users", "Mobile", mobile) != null) return err("6007", "该手机号已注册，请直接登录");
            JsonObject sms = checkCode(mobile, r.get("checkcode"));
            if (sms == null) return err("2002", "验证码错误或已过期");
            JsonObject u = new JsonObject();
            u.addProperty("UserCode", db.newCode("users", "UserCode", "U"));
            u.addProperty("Mobile", mobile);
            u.addProperty("PassWord", password(sms, r.get("password")));
            u.addProperty("RealName", "");
            u.addProperty("IsTeacher", "0");
            u.addProperty("UserType", 1);
            u.addProperty("Gender", 0);
            u.addProperty("IsLock", 0);
            u.addProperty("Status", 1);
            u.addProperty("ThirdType", i(r.get("thirdtype"), 0));
            u.addProperty("OpenCode", r.get("opencode"));
            u.addProperty("RegTime", now());
            u.addProperty("LastLoginTime", now());
            u.addProperty("DeviceCode", r.get("devicetoken"));
            u.addProperty("DeviceToken", r.get("udevicetoken"));
            db.add("users", u);
            db.remove("smscodes", o -> mobile.equals(s(o, "Mobile")));
            return ok("注册成功", userView(u));
        });
        s.on("/Users/ForgetPassWord/", r -> {
            String mobile = r.get("mobile");
            JsonObject u = db.first("users", "Mobile", mobile);
            if (u == null) return err("2003", "该手机号未注册");
            JsonObject sms = checkCode(mobile, r.get("checkcode"));
            if (sms == null) return err("2002", "验证码错误或已过期");
            u.addProperty("PassWord", password(sms, r.get("password")));
            db.save("users");
            db.remove("smscodes", o -> mobile.equals(s(o, "Mobile")));
            return ok("密码已重置", "");
        });
        s.on("/Users/SavePassWord/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonObject sms = checkCode(s(u, "Mobile"), r.get("checkcode"));
            if (sms == null) return err("2002", "验证码错误或已过期");
            u.addProperty("PassWord", password(sms, r.get("password")));
            db.save("users");
            db.remove("smscodes", o -> s(u, "Mobile").equals(s(o, "Mobile")));
            return ok("密码已修改", "");
        });
        s.on("/Users/ReplayChangeDevice/", r -> {
            JsonObject u = db.first("users", "Mobile", r.get("mobile"));
            if (u == null) return err("2003", "该手机号未注册");
            JsonObject row = new JsonObject();
            row.addProperty("UserCode", s(u, "UserCode"));
            row.addProperty("Mobile", r.get("mobile"));
            row.addProperty("DeviceCode", r.get("devicetoken"));
            row.addProperty("UDeviceToken", r.get("udevicetoken"));
            row.addProperty("ApplyTime", now());
            row.addProperty("Status", "0");
            db.add("devicerequests", row);
            return ok("更换设备申请已提交，请等待审核", "");
        });
        s.on("/Teacher/GetTeacherInfo/", r -> {
            JsonObject u = db.first("users", "UserCode", r.get("ucode"));
            if (u == null) return err("2001", "用户不存在，请重新登录");
            if (s(u, "DeviceCode").isEmpty()) return err("2014", "您已退出登录，请重新登录");
            if (!r.get("devicetoken").equals(s(u, "DeviceCode"))) return err("2014", "账号已在其他设备登录，请重新登录");
            return userEnvelope(ok(userView(u)), u);
        });
        s.on("/Users/GetUserInfo/", r -> {
            JsonObject u = user(r);
            return u == null ? notLoggedIn() : userEnvelope(ok(userView(u)), u);
        });
        s.on("/Teacher/GetTeacherAdditionaInfo/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            String code = s(u, "UserCode");
            List<JsonObject> classes = db.where("classes", "TeacherCode", code);
            int students = 0;
            for (JsonObject c : classes) students += db.where("members", "ClassCode", s(c, "ClassCode")).size();
            JsonObject d = new JsonObject();
            d.addProperty("StudentCount", String.valueOf(students));
            d.addProperty("ClassCount", String.valueOf(classes.size()));
            d.addProperty("WorkCount", String.valueOf(db.where("homework", "TeacherCode", code).size()));
            return ok(d);
        });
        s.on("/System/AndroidGetTeacherVersion/", r -> latestVersion());
        s.on("/System/GetVersion/", r -> latestVersion());
        s.on("/Users/UpdateDeviceToken/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            u.addProperty("DeviceToken", r.get("umdeviceToken"));
            db.save("users");
            return ok("设备信息已更新", "");
        });
        s.on("/Users/LogOut/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            u.addProperty("DeviceCode", "");
            db.save("users");
            return ok("已退出登录", "");
        });
        s.on("/System/AddErrorLog/", r -> {
            JsonObject row = new JsonObject();
            row.addProperty("UserCode", r.get("ucode"));
            row.addProperty("Cate", r.get("cate"));
            byte[] log = r.files.get("logfile");
            row.addProperty("Log", log == null ? "" : new String(log, java.nio.charset.Charset.forName("GBK")));   // CrashHandler writes the log in GBK
            row.addProperty("PostDate", now());
            db.add("errorlogs", row);
            return ok("已上传", "");
        });
        s.on("/System/AddOpinion/", r -> {
            if (r.get("content").trim().isEmpty()) return err("1002", "请填写意见内容");
            JsonObject row = new JsonObject();
            row.addProperty("UserCode", r.get("ucode"));
            row.addProperty("Content", r.get("content"));
            row.addProperty("LinkWay", r.get("linkWay"));
            row.addProperty("PostDate", now());
            db.add("opinions", row);
            return ok("感谢您的反馈", "");
        });
        profile("/Users/SaveRealName/", "realname", "RealName");
        profile("/Users/SaveGender/", "gender", "Gender");
        profile("/Users/SaveBirthday/", "birthday", "Birthday");
        profile("/Users/SaveSchoolName/", "schoolname", "SchoolName");
        profile("/Users/SaveGrade/", "grade", "Grade");
        profile("/Users/SaveClass/", "classstr", "ClassStr");
        s.on("/Users/SaveClassCode/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            // a student joins the class whose code he typed; the app reads the class's school, grade and name back
            JsonObject c = db.first("classes", "ClassCode", r.get("classcode").trim());
            if (c == null) return err("2012", "班级码不存在，请核对后重新输入");
            u.addProperty("ClassCode", s(c, "ClassCode"));
            u.addProperty("ClassStr", s(c, "ClassStr"));
            u.addProperty("SchoolName", s(c, "SchoolName"));
            u.addProperty("Grade", s(c, "GradeStr"));
            db.save("users");
            db.remove("members", o -> s(u, "UserCode").equals(s(o, "UserCode")));
            JsonObject m = new JsonObject();
            m.addProperty("ClassCode", s(c, "ClassCode"));
            m.addProperty("UserCode", s(u, "UserCode"));
            m.addProperty("JoinTime", now());
            db.add("members", m);
            return ok("加入班级成功", copy(c, "SchoolName", "GradeStr", "ClassStr"));
        });
        s.on("/Users/SaveHeadPic/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            byte[] img = r.files.get("heade");
            if (img == null) return err("1002", "请选择头像");
            java.io.File dir = new java.io.File(db.dir(), "files");
            dir.mkdirs();
            String name = "head-" + s(u, "UserCode") + ".jpg";
            Files.write(new java.io.File(dir, name).toPath(), img);
            u.addProperty("HeadPic", "/files/" + name);
            db.save("users");
            return ok("头像已保存", s(u, "HeadPic"));
        });
        s.page("/Invite/Index/", r -> {
            JsonObject u = db.first("users", "UserCode", r.get("ucode"));
            String name = u == null ? "" : s(u, "RealName");
            return "<html><head><meta charset=\"utf-8\"><title>邀请好友</title></head><body><h3>" + name + "邀请您加入</h3>"
                    + "<p>使用邀请码 " + r.get("ucode") + " 注册账号，一起学习英语。</p></body></html>";
        });
        s.page("/about/index/", r -> "<html><head><meta charset=\"utf-8\"><title>公司介绍</title></head><body><h3>公司介绍</h3>"
                + "<p>我们为中小学师生提供英语听说、词汇与作业服务。</p></body></html>");
        s.on("/Invite/InviteTeacher/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonObject d = new JsonObject();
            d.addProperty("Title", s(u, "RealName") + "邀请您加入");
            d.addProperty("Content", "使用邀请码 " + s(u, "UserCode") + " 注册教师账号");
            d.addProperty("LinkUrl", server.baseUrl() + "/Invite/Index/?ucode=" + s(u, "UserCode"));
            return ok(d);
        });
    }

    private JsonObject sendCode(Req r, boolean teacher) {
        String mobile = r.get("mobile");
        if (!mobile.matches("1\\d{10}")) return err("1002", "手机号格式不正确");
        if (teacher) {
            JsonObject u = db.first("users", "Mobile", mobile);
            if (u == null || !"1".equals(s(u, "IsTeacher"))) return err("2001", "你还没有认证教师资格，请先认证。");
        }
        long t = System.currentTimeMillis();
        JsonObject last = db.first("smscodes", "Mobile", mobile);
        if (last != null && t - last.get("SentAt").getAsLong() < CODE_RESEND_MS) return err("1003", "验证码已发送，请稍后再试");
        String code = String.format("%06d", random.nextInt(1000000));
        db.remove("smscodes", o -> mobile.equals(s(o, "Mobile")));
        JsonObject row = new JsonObject();
        row.addProperty("Mobile", mobile);
        row.addProperty("Code", code);
        row.addProperty("SentAt", t);
        // The register / password screens encrypt the password with this key and IV (DesCipherUtil.encryptStringWithKey).
        row.addProperty("Key", token(6).substring(0, 8));
        row.addProperty("IV", token(6).substring(0, 8));
        db.add("smscodes", row);
        // Where the real service sends an SMS, this one prints the code.
        System.out.println("SMS code for " + mobile + ": " + code);
        return ok("验证码已发送", teacher ? "" : copy(row, "Key", "IV"));
    }

    private JsonObject login(Req r) {
        String mobile = r.get("mobile");
        JsonObject u = db.first("users", "Mobile", mobile);
        if (u == null) return err("2003", "该手机号未注册");
        if ("1".equals(s(u, "IsLock"))) return err("2013", "账号已被锁定：" + s(u, "LockReason"));
        JsonObject sms = db.first("smscodes", "Mobile", mobile);
        String given = r.get("checkcode");
        boolean okCode = sms != null && s(sms, "Code").equals(given)
                && System.currentTimeMillis() - sms.get("SentAt").getAsLong() < CODE_TTL_MS;
        if (!okCode && !passwordMatches(u, mobile, given)) {
            if (sms != null && s(sms, "Code").equals(given)) return err("2004", "验证码已过期，请重新获取");
            return err("2002", "验证码错误");
        }
        db.remove("smscodes", o -> mobile.equals(s(o, "Mobile")));
        u.addProperty("DeviceCode", r.get("devicetoken"));
        u.addProperty("DeviceToken", r.get("udevicetoken"));
        u.addProperty("ThirdType", i(r.get("thirdtype"), 0));
        u.addProperty("LastLoginTime", now());
        db.save("users");
        JsonObject env = userEnvelope(ok("登录成功", userView(u)), u);
        // a user holding an unused coupon is reminded of it at login by the popup (IsAlert, AlertImg)
        if (!db.where("coupons", o -> s(u, "UserCode").equals(s(o, "UCode")) && "0".equals(s(o, "Status"))).isEmpty()) {
            env.addProperty("IsAlert", true);
            env.addProperty("AlertImg", server.baseUrl() + "/files/coupon.png");
        }
        return env;
    }

    /** The code row when the given code is the one issued to the mobile and still valid. */
    private JsonObject checkCode(String mobile, String given) {
        JsonObject sms = db.first("smscodes", "Mobile", mobile);
        boolean good = sms != null && s(sms, "Code").equals(given)
                && System.currentTimeMillis() - sms.get("SentAt").getAsLong() < CODE_TTL_MS;
        return good ? sms : null;
    }

    /** A password the app encrypted with the key and IV sent with the code; kept as given when it does not decrypt. */
    private static String password(JsonObject sms, String given) {
        String plain = Req.decrypt(given, s(sms, "Key"), s(sms, "IV"));
        return plain == null ? given : plain;
    }

    /** The key-code login: checkcode is the password DES-encrypted with the key and IV this server issued. */
    private boolean passwordMatches(JsonObject u, String mobile, String given) {
        JsonObject k = db.first("keycodes", "Mobile", mobile);
        if (k == null || s(u, "PassWord").isEmpty()) return false;
        String plain = Req.decrypt(given, s(k, "Key"), s(k, "IV"));
        return s(u, "PassWord").equals(plain);
    }

    static String agreementPage(JsonObject a) {
        String body = java.net.URLDecoder.decode(s(a, "AgreementContent"), java.nio.charset.StandardCharsets.UTF_8);
        return "<html><head><meta charset=\"utf-8\"><title>" + s(a, "AgreementTitle") + "</title></head><body><h3>"
                + s(a, "AgreementTitle") + "</h3><div>" + body + "</div></body></html>";
    }

    private void profile(String path, String field, String column) {
        server.on(path, r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            if ("Gender".equals(column)) u.addProperty(column, i(r.get(field), 0));
            else u.addProperty(column, r.get(field));
            db.save("users");
            return ok("保存成功", r.get(field));
        });
    }

    /** Adds the teacher flag and a teacher's own classes (codes joined by ",", names by "、", as ClassCodeDialog splits them). */
    private JsonObject userEnvelope(JsonObject env, JsonObject u) {
        env.addProperty("IsTeacher", s(u, "IsTeacher"));
        if ("1".equals(s(u, "IsTeacher"))) {
            StringBuilder codes = new StringBuilder(), names = new StringBuilder();
            for (JsonObject c : db.where("classes", "TeacherCode", s(u, "UserCode"))) {
                codes.append(codes.length() == 0 ? "" : ",").append(s(c, "ClassCode"));
                names.append(names.length() == 0 ? "" : "、").append(s(c, "GradeStr")).append(s(c, "ClassStr"));
            }
            env.getAsJsonObject("Data").addProperty("ClassCode", codes.toString());
            env.getAsJsonObject("Data").addProperty("ClassStr", names.toString());
        }
        return env;
    }

    /** The user row as the app's UserInfo reads it (the password stays on the server). */
    static JsonObject userView(JsonObject u) {
        JsonObject v = u.deepCopy();
        v.remove("PassWord");
        return v;
    }

    private JsonObject latestAgreement() {
        JsonObject best = null;
        for (JsonObject a : db.where("agreements", o -> true)) {
            if (best == null || i(s(a, "AgreementVersion"), 0) > i(s(best, "AgreementVersion"), 0)) best = a;
        }
        return best == null ? new JsonObject() : best;
    }

    /** The update check reads the body itself as UpdateApp: {Path, Version, VersionCode, VersionDescript}. */
    private JsonObject latestVersion() {
        JsonObject best = null;
        for (JsonObject v : db.where("versions", o -> true)) {
            if (best == null || i(s(v, "VersionCode"), 0) > i(s(best, "VersionCode"), 0)) best = v;
        }
        if (best == null) return err("1004", "暂无版本信息");
        JsonObject out = copy(best, "Path", "Version", "VersionCode", "VersionDescript");
        java.io.File apk = new java.io.File(db.dir(), s(best, "Path"));
        if (s(best, "Path").startsWith("/files/") && !apk.exists()) {
            // the package the update downloads: a placeholder archive (no build of the app is kept here)
            apk.getParentFile().mkdirs();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(apk))) {
                zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/MANIFEST.MF"));
                zip.write(("Manifest-Version: 1.0\nVersion: " + s(best, "Version") + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                return err("9999", "安装包生成失败");
            }
        }
        if (s(best, "Path").startsWith("/")) out.addProperty("Path", server.baseUrl() + s(best, "Path"));
        out.addProperty("Code", "0000");
        return out;
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
