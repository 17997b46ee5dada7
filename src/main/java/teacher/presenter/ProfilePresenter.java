/*
 * Sends single profile-field updates to UserProfileApi and reports each outcome to a ReviewView.
 * Every save method takes a caller-chosen int type and calls checkNetwork first. It then passes a
 * CodeCallback built with that type, so loading, success and failure reports all carry the type
 * back to the view. CodeCallback's onSuccess calls parseProfile, which handles type 5 specially by
 * reading school, grade and class names from the response data. joinActivityBook shares the
 * network check but uses its own callback.
 */
package teacher.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;

import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.study.sample.api.UserProfileApi;
import g.s.a.e.b.d.order.ReviewView;

import java.io.File;
import java.util.Map;

public class ProfilePresenter extends BaseActivityPresenter<ReviewView> {
    private final UserProfileApi model;

    public ProfilePresenter(AppCompatActivity context) {
        super(context);
        model = new UserProfileApi();
    }

    /**
     * 修改信息的方法
     */
    private void parseProfile(Response<String> response, int type) {
        BaseInfo info = JsonUtils.fromJson(response.body(), BaseInfo.class);

        if ("0000".equals(info.getCode())) {
            // Only the caller's type value decides whether the response data is read as a map; the
            // save methods never check which type they receive.
            if (type == 5) {
                // Keys missing from the returned map come back as null from Map.get and reach the
                // view as null.
                Map<String, String> map = JsonUtils.parseStringMap(info.getData());
                String SchoolName = map.get("SchoolName");
                String GradeStr = map.get("GradeStr");
                String ClassStr = map.get("ClassStr");
                if (getView() != null) {
                    getView().showClassCodeSaved(SchoolName, GradeStr, ClassStr);
                }
            } else {
                if (getView() != null) {
                    getView().showSaved(type);
                }
            }
        } else {
            String msg = info.getMsg();
            if (getView() != null) {
                getView().showSaveFailed(type, msg);
            }
        }
    }

    /**
     * 检查网络，无网络时提示并返回 true
     */
    private boolean checkNetwork(int type) {
        // Returns true when offline, after reporting showSaveFailed with the caller's type.
        // Callers stop on true.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (getView() != null)
                getView().showSaveFailed(type, "请连接网络后，再试试！");
            return true;
        }
        return false;
    }

    /**
     * 保存班级
     *
     * @param userKey     用户名
     * @param deviceToken 设备号
     */
    public void saveClass(int type, String userKey, String deviceToken, String classStr) {
        // A true result means the failure is already reported, so the method returns without
        // calling the API. The other save methods follow the same pattern.
        if (checkNetwork(type)) return;
        model.saveClass(getToken(), userKey, deviceToken, classStr, new CodeCallback(type));
    }

    /**
     * 保存班级码
     *
     * @param userKey     用户名
     * @param deviceToken 设备号
     */
    public void saveClassCode(int type, String userKey, String deviceToken, String classCode) {
        if (checkNetwork(type)) return;
        model.saveClassCode(getToken(), userKey, deviceToken, classCode, new CodeCallback(type));
    }

    /**
     * 修改性别
     *
     * @param userKey     用户名
     * @param deviceToken 设备号
     */
    public void saveGender(int type, String userKey, String deviceToken, String gender) {
        if (checkNetwork(type)) return;
        model.saveGender(getToken(), userKey, deviceToken, gender, new CodeCallback(type));
    }

    /**
     * 修改年级
     *
     * @param userKey     用户名
     * @param deviceToken 设备号
     */
    public void updateGrade(int type, String userKey, String deviceToken, String grade) {
        if (checkNetwork(type)) return;
        model.saveGrade(getToken(), userKey, deviceToken, grade, new CodeCallback(type));
    }

    /**
     * 修改姓名
     *
     * @param userKey     用户名
     * @param deviceToken 设备号
     */
    public void saveRealName(int type, String userKey, String deviceToken, String realName) {
        if (checkNetwork(type)) return;
        model.saveRealName(getToken(), userKey, deviceToken, realName, new CodeCallback(type));
    }

    /**
     * 修改学校
     *
     * @param userKey     用户名
     * @param deviceToken 设备号
     */
    public void updateSchool(int type, String userKey, String deviceToken, String schoolName) {
        if (checkNetwork(type)) return;
        model.saveSchoolName(getToken(), userKey, deviceToken, schoolName, new CodeCallback(type));
    }

    /**
     * 上传头像
     *
     * @param userKey  用户名
     * @param imageUrl 头像路径
     */
    public void uploadAvatar(int type, String userKey, String deviceToken, File imageUrl) {
        if (checkNetwork(type)) return;
        // The file check comes after the network check. So when offline, a missing file still
        // produces the network message, not the missing-file one.
        if (!imageUrl.exists()) {
            if (getView() != null) {
                getView().showSaveFailed(type, "头像文件不存在！");
            }
            return;
        }
        model.saveHeadPic(getToken(), userKey, deviceToken, imageUrl, new CodeCallback(type));
    }

    /**
     * 保存信息的方法
     *
     * @param userKey     用户名
     * @param deviceToken 设备号
     */
    public void joinActivityBook(int type, String userKey, String deviceToken, String bookCode, String activityCode) {
        if (checkNetwork(type)) return;
        // Uses its own callback instead of CodeCallback, so no loading indicator is shown or
        // hidden, and results go to showJoinSucceeded and showJoinFailed rather than by type.
        model.joinActivityBook(getToken(), userKey, deviceToken, bookCode, activityCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().showJoinSucceeded(msg);
                    }
                } else {
                    if (getView() != null) {
                        getView().showJoinFailed(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showJoinFailed("保存失败！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * @param userKey  用户名
     * @param birthday 生日
     */
    public void saveBirthday(int type, String userKey, String deviceToken, String birthday) {
        if (checkNetwork(type)) return;
        model.saveBirthday(getToken(), userKey, deviceToken, birthday, new CodeCallback(type));
    }

    /**
     * Being a non-static inner class lets it call getView and parseProfile of the enclosing
     * presenter. Each request gets its own instance, which holds that request's type for all four
     * callbacks.
     */
    public class CodeCallback extends StringCallback {
        private int type;

        public CodeCallback(int type) {
            this.type = type;
        }

        @Override
        public void onStart(Request<String, ? extends Request> request) {
            // The loading shown here is hidden in onFinish, which OkGo runs after either onSuccess
            // or onError.
            super.onStart(request);
            if (getView() != null) {
                getView().showLoading();
            }
        }

        @Override
        public void onSuccess(Response<String> response) {
            parseProfile(response, type);
        }

        @Override
        public void onError(Response<String> response) {
            // Transport failures use a fixed message instead of a server msg, but still report the
            // request's type.
            super.onError(response);
            if (getView() != null) {
                getView().showSaveFailed(type, "保存失败！");
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (getView() != null) {
                getView().hideLoading();
            }
        }
    }
}
