/*
 * Drives the class detail screen: finish rate, per-item point statistics and per-student
 * statistics, each fetched through HomeWorkApi and shown on a ClassDetailView. Each public request
 * method checks connectivity and sends a fixed prompt to the view when offline. Two of them also
 * keep a cache in shared preferences, keyed by itemName plus a fixed suffix. The fetch writes the
 * raw data string on a "0000" response, and a companion method reads it back and shows it right
 * after the request is sent. The other two read only from the network and ask the view for a retry
 * view when the returned table is null or empty.
 */
package app.homework.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.teacher.homework.bean.ClassDetailItemPointBean;
import com.wh.teacher.homework.bean.ClassDetailStudentBean;

import app.classes.api.HomeWorkApi;
import app.config.PrefKeys;
import app.ui.dialog.BaseActivityPresenter;
import app.homework.view.ClassDetailView;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.SharedPrefsUtils;

import java.util.List;
import java.util.Map;

public class ClassDetailPresenter extends BaseActivityPresenter<ClassDetailView> {

    /**
     * Shared by all four fetches and built once in the constructor.
     */
    private final HomeWorkApi model;

    /**
     * Fetches special-item statistics with no caching. The whole bean, not just its table, goes to
     * showItemPoint, but only when the table has at least one row.
     */
    private void loadItemPoints(String itemName, String workStage, String classId) {
        model.fetchSpecialItemStat(getToken(), itemName, workStage, classId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    ClassDetailItemPointBean classDetailItemPointBean =
                            JsonUtils.fromJson(baseInfo.getData(), ClassDetailItemPointBean.class);
                    List<ClassDetailItemPointBean.TableBean> table = classDetailItemPointBean.getTable();
                    if (getView() != null) {
                        // A null or empty table counts as no data. For example, a table of 0 rows
                        // takes the showRetryView branch instead of an empty display.
                        if (table != null && table.size() > 0) {
                            getView().showItemPoint(classDetailItemPointBean);
                        } else {
                            getView().showRetryView();
                        }
                    }
                } else {
                    // Non-"0000" codes surface the server message through showDetailStatus, the
                    // same channel this request uses for network failures.
                    String msg = baseInfo.getMsg();
                    if (getView() != null) {
                        getView().showDetailStatus(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showDetailStatus("访问失败！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }
        });
    }

    /**
     * Fetches per-student statistics for one point, class and date. Its errors go to
     * showDetailNote, while the item-point fetches use showDetailStatus.
     */
    private void loadStudents(String point, String classId, String sdata) {
        model.fetchStudentStat(getToken(), point, classId, sdata, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    ClassDetailStudentBean classDetailStudentBean =
                            JsonUtils.fromJson(baseInfo.getData(), ClassDetailStudentBean.class);
                    List<ClassDetailStudentBean.TableBean> table = classDetailStudentBean.getTable();
                    if (getView() != null) {
                        // Same empty-table rule as loadItemPoints: rows go to showStudentList, and
                        // a null or empty table asks for the retry view.
                        if (table != null && table.size() > 0) {
                            getView().showStudentList(table);
                        } else {
                            getView().showRetryView();
                        }
                    }

                } else {
                    String msg = baseInfo.getMsg();
                    if (getView() != null) {
                        getView().showDetailNote(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showDetailNote("访问失败！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }
        });
    }

    /**
     * Fetches topic-type statistics and stores the raw data string before showing it, so
     * showCachedItemPoints can replay it later.
     */
    private void fetchItemPointsAndCache(String itemName, String workStage, String classId) {
        model.fetchTopicTypeStat(getToken(), itemName, workStage, classId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    // The data string is kept unparsed so that the exact text can be stored and
                    // decoded again from the cache.
                    String dataString = baseInfo.getData();
                    ClassDetailItemPointBean classDetailItemPointBean =
                            JsonUtils.fromJson(dataString, ClassDetailItemPointBean.class);
                    // Cached under the same key that showCachedItemPoints reads
                    SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR,
                            itemName.concat(PrefKeys.CLASS_DETAIL_TYPE_STATISTIC), dataString);
                    classDetailItemPointBean.getTable();
                    // Here the bean is shown whatever the size of its table; unlike loadItemPoints
                    // there is no retry branch.
                    if (getView() != null) {
                        getView().showItemPoint(classDetailItemPointBean);
                    }

                } else {
                    String msg = baseInfo.getMsg();
                    if (getView() != null) {
                        getView().showDetailStatus(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showDetailStatus("访问失败！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }
        });
    }

    /**
     * Fetches the class finish rate. On "0000" the raw data is cached under itemName's key and its
     * "FinishRate" entry is passed to showDetailError. Other codes go to showDetailTitle, and
     * network errors go to showDetailNote.
     */
    private void fetchFinishRate(String itemName, String workStage, String classId) {
        // This request does not toggle the loading indicator; its onStart and onFinish only call
        // getView().
        model.fetchClassStatistics(getToken(), itemName, workStage, classId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonUtils.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    String dataString = baseInfo.getData();
                    // The key starts with itemName, as the item points' key does, so each class
                    // has its own cached finish rate. Each success overwrites it.
                    SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR,
                            itemName.concat(PrefKeys.CLASS_DETAIL_CLASS_STATISTIC), dataString);
                    // The data is read as a flat map. A missing FinishRate key yields null, which
                    // is passed to the view unchanged.
                    Map stringStringMap = JsonUtils.parseStringMap(dataString);
                    String finishRate = (String) stringStringMap.get("FinishRate");
                    if (getView() != null) {
                        getView().showDetailError(finishRate);
                    }
                } else {
                    String msg = baseInfo.getMsg();
                    if (getView() != null) {
                        getView().showDetailTitle(msg);
                    }
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showDetailNote("访问失败！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                getView();
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                getView();
            }
        });
    }

    /**
     * Replays the finish rate from the last stored success for this itemName. Nothing happens when
     * the stored string is null or empty, for example before any fetch has succeeded.
     */
    private void showCachedFinishRate(String itemName) {
        String statisticsCache = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, itemName.concat(PrefKeys.CLASS_DETAIL_CLASS_STATISTIC));
        if (!TextUtils.isEmpty(statisticsCache)) {
            Map stringStringMap = JsonUtils.parseStringMap(statisticsCache);
            String finishRate = (String) stringStringMap.get("FinishRate");
            if (getView() != null) {
                getView().showDetailError(finishRate);
            }
        }
    }

    /**
     * Replays the topic-type statistics written by fetchItemPointsAndCache; a null or empty stored
     * string leaves the view untouched.
     */
    private void showCachedItemPoints(String itemName) {
        String cacheItemPoint = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, itemName.concat(PrefKeys.CLASS_DETAIL_TYPE_STATISTIC));
        if (!TextUtils.isEmpty(cacheItemPoint)) {
            ClassDetailItemPointBean classDetailItemPointBean =
                    JsonUtils.fromJson(cacheItemPoint, ClassDetailItemPointBean.class);
            classDetailItemPointBean.getTable();
            if (getView() != null) {
                getView().showItemPoint(classDetailItemPointBean);
            }
        }
    }

    /**
     * Offline, the cache is not consulted; only the prompt is shown.
     */
    public void requestFinishRate(String itemName, String workStage, String classId) {
        if (NetworkUtils.isNetworkAvailable()) {
            fetchFinishRate(itemName, workStage, classId);
            // The cache is read after the request is issued. If the response arrives later through
            // the callback, the view first gets the rate from an earlier success and then the
            // fresh one, which also replaces the stored value.
            showCachedFinishRate(itemName);
        } else {
            if (getView() != null) {
                getView().showDetailNote("请检查网络！");
            }
        }
    }

    /**
     * Cache-backed counterpart of requestItemPoints: it uses the topic-type endpoint and replays
     * stored data, whereas requestItemPoints uses the special-item endpoint and keeps no cache.
     */
    public void requestItemPointsCached(String itemName, String workStage, String classId) {
        if (NetworkUtils.isNetworkAvailable()) {
            fetchItemPointsAndCache(itemName, workStage, classId);
            // As with the finish rate, the stored statistics are shown after the request is sent,
            // ahead of any response that arrives later.
            showCachedItemPoints(itemName);
        } else {
            if (getView() != null) {
                getView().showDetailStatus("请检查网络！");
            }
        }
    }

    public void requestItemPoints(String itemName, String workStage, String classId) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadItemPoints(itemName, workStage, classId);
        } else {
            if (getView() != null) {
                getView().showDetailStatus("请检查网络！");
            }
        }
    }

    /**
     * The offline prompt goes to showDetailNote, the channel loadStudents uses for its own errors.
     */
    public void requestStudents(String point, String classId, String sdata) {
        if (NetworkUtils.isNetworkAvailable()) {
            loadStudents(point, classId, sdata);
        } else {
            if (getView() != null) {
                getView().showDetailNote("请检查网络！");
            }
        }
    }

    public ClassDetailPresenter(AppCompatActivity activity) {
        super(activity);
        this.model = new HomeWorkApi();
    }
}
