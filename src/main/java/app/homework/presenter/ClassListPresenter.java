/*
 * Drives the class list screen: loads the default classes, checks whether a candidate class
 * already exists before it is added, and saves the whole list, all through ClassApi with
 * getToken() as the request tag. Grades are held as integers and turned into their text names by
 * gradeName before any of them are sent. Each request shows the loading indicator in onStart,
 * hides it in onFinish, and reads the BaseInfo envelope where code "0000" means success; every
 * view call is skipped when getView() is null.
 */
package app.homework.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.teacher.homework.bean.ClassBean;

import app.classes.api.ClassApi;
import app.homework.view.ClassView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.JsonUtils;
import app.util.NetworkUtils;

import java.util.List;

/**
 * 班级列表
 */
public class ClassListPresenter extends BaseActivityPresenter<ClassView> {

    /**
     * Shared by all requests of this presenter; getToken() is passed to each of its methods as the
     * OkGo tag.
     */
    private final ClassApi api = new ClassApi();

    public ClassListPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Offline, the message goes through showClassName, the same view method the save path uses for
     * failures.
     */
    public void saveClassTable(final List<ClassBean.TableBean> classTable, String ucode, String deviceToken) {
        if (NetworkUtils.isNetworkAvailable())
            postClassTable(classTable, ucode, deviceToken);
        else {
            if (null != getView())
                getView().showClassName("请检查网络！");
        }
    }

    /**
     * Builds the JSON array by hand, one object per row. Example: rows (1, "3班") and (2, "5班")
     * give [{"GradeStr":"高一","ClassStr":"3班"},{"GradeStr":"高二","ClassStr":"5班"}].
     */
    private void postClassTable(final List<ClassBean.TableBean> classTable, String ucode, String deviceToken) {
        //构建json
        StringBuilder builder = new StringBuilder("[");
        for (ClassBean.TableBean table : classTable) {
            builder.append("{");
            int gradeInt = table.getGrade();
            // gradeName returns one of three fixed literals, so the grade value needs no escaping.
            String gradeStr = gradeName(gradeInt);
            builder.append("\"GradeStr\":");
            builder.append("\"" + gradeStr + "\",");
            builder.append("\"ClassStr\":");
            String classStr = table.getClassStr();
            //转义反斜杠和引号，避免破坏json结构
            if (classStr != null)
                classStr = classStr.replace("\\", "\\\\").replace("\"", "\\\"");
            // After escaping, a class name containing a quote, such as a"b, is written as a\"b and
            // cannot close the JSON string early.
            builder.append("\"" + classStr + "\"");
            builder.append("},");
        }
        //删除最后一个,字符
        if (!classTable.isEmpty())
            builder.deleteCharAt(builder.length() - 1);
        // The trailing comma was removed only when a row was appended, so an empty list yields [].
        builder.append("]");
        String classDataStr = builder.toString();

        // saveClass URL-encodes this string before it is posted.
        api.saveClass(getToken(), classDataStr, ucode, deviceToken, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != getView())
                    getView().showClassName("网络加载异常");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null != getView())
                    getView().hideLoading();
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (null != getView())
                    getView().showLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = JsonUtils.fromJson(body, BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                // On success the server's msg goes to showClassId; any other code sends msg to
                // showClassName.
                if ("0000".equals(code)) {
                    if (null != getView())
                        getView().showClassId(msg);
                } else {
                    if (null != getView())
                        getView().showClassName(msg);
                }
            }
        });
    }

    /**
     * Asks the server whether the candidate class exists, sending the grade as its text name.
     */
    public void checkClass(String ucode, final ClassBean.TableBean table, String deviceToken) {
        int grade = table.getGrade();
        String classStr = table.getClassStr();
        String gradeStr = gradeName(grade);
        api.verifyClass(getToken(), ucode, deviceToken, gradeStr, classStr, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                // Network errors go to showClassTip, the same method used when the class already
                // exists.
                super.onError(response);
                if (null != getView())
                    getView().showClassTip("网络错误！");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null != getView())
                    getView().hideLoading();
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (null != getView())
                    getView().showLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = JsonUtils.fromJson(body, BaseInfo.class);
                String msg = baseInfo.getMsg();
                String code = baseInfo.getCode();
                String dataStr = baseInfo.getDataStr();
                if ("0000".equals(code)) {
                    // Boolean.valueOf is true only for "true" in any letter case; null or any
                    // other text, such as "1", counts as not existing, and the row is handed to
                    // showClassItem.
                    boolean isExist = Boolean.valueOf(dataStr);
                    if (!isExist) {
                        if (null != getView())
                            getView().showClassItem(table);
                    } else {
                        if (null != getView())
                            getView().showClassTip(msg);
                    }
                } else {
                    if (null != getView())
                        getView().showClassTip(msg);
                }
            }
        });
    }


    /**
     * Passes the decoded table to showClassList directly, with no empty check, so the view
     * receives whatever list the reply holds, null included.
     */
    public void loadDefaultClass(String ucode, String deviceToken) {
        api.getDefaultClass(getToken(),ucode, deviceToken, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != getView())
                    getView().showError("网络错误！");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null != getView())
                    getView().hideLoading();
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (null != getView())
                    getView().showLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = JsonUtils.fromJson(body, BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    ClassBean classBean = JsonUtils.fromJson(baseInfo.getData(), ClassBean.class);
                    List<ClassBean.TableBean> table = classBean.getTable();
                    if (null != getView())
                        getView().showClassList(table);
                } else {
                    if (null != getView())
                        getView().showError(msg);
                }
            }
        });
    }

    /**
     * Maps 1 to 高一 and 2 to 高二; every other value, including 0, 3 and negatives, falls through to
     * 高三.
     */
    public String gradeName(int paraInt) {
        if (paraInt == 1) {
            return "高一";
        } else if (paraInt == 2) {
            return "高二";
        } else {
            return "高三";
        }
    }
}
