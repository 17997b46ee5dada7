/*
 * Holds the arguments that ListenQuestionPresenter.loadQuestionsInBackground captures, and in emit
 * turns the response into one of three results for the presenter's view. Each result is wrapped in
 * ShowListRunnable, ShowProgressListRunnable or ShowMapRunnable and posted with runOnUiThread;
 * these runnables read the view and this task's public fields. The emitter itself is never
 * signalled.
 */
package app.homework.presenter;

import com.gardavio.eng100.base.bean.BaseInfo;
import com.wh.teacher.homework.bean.HomeworkBookInfo;
import com.wh.teacher.homework.bean.HomeworkListenQuestionInfo;

import app.common.util.rx.EmitterAction;
import app.util.JsonUtils;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Parses a fetched question list off the UI thread and hands it to the view, shaped by the requested type
public class QuestionLoadTask implements EmitterAction<String> {

    public final ListenQuestionPresenter presenter;
    public final String response;
    public final int type;
    /**
     * Items already chosen; for type 2 each fetched item whose QCode matches one of these gets
     * marked, so the list must be non-null then.
     */
    public final List tables;
    public final int part;
    public final String name;
    public final String code;
    public final List levels;

    public QuestionLoadTask(ListenQuestionPresenter presenter, String response, int type, List tables, int part, String name, String code, List levels) {
        this.presenter = presenter;
        this.response = response;
        this.type = type;
        this.tables = tables;
        this.part = part;
        this.name = name;
        this.code = code;
        this.levels = levels;
    }

    @Override
    public void emit(ObservableEmitter<String> emitter) {
        BaseInfo ret = JsonUtils.fromJson(response, BaseInfo.class);
        // A code other than "0000", or a type outside 1 to 4, posts nothing.
        if (ret.getCode().equals("0000")) {
            List<HomeworkListenQuestionInfo.TableBean> tableList = JsonUtils.fromJsonArray(ret.getDataArr(), HomeworkListenQuestionInfo.TableBean.class);
            if (type == 1) {
                presenter.getActivity().runOnUiThread(new ShowListRunnable(this, tableList));
            } else if (type == 2) {
                // Every fetched item is compared with every chosen one, so 20 fetched and 5 chosen
                // make 100 comparisons; a match sets status 1, and getQCode on fetched items must
                // not be null.
                for (HomeworkListenQuestionInfo.TableBean t1 : tableList) {
                    for (HomeworkListenQuestionInfo.TableBean t2 : (List<HomeworkListenQuestionInfo.TableBean>) tables) {
                        if (t1.getQCode().equals(t2.getQCode())) {
                            t1.setStatus(1);
                        }
                    }
                }
                presenter.getActivity().runOnUiThread(new ShowProgressListRunnable(this, tableList));
            } else if (type == 3 || type == 4) {
                Map<String, List<HomeworkListenQuestionInfo.TableBean>> map = new HashMap<>();

                // 初始化题类
                if (levels != null && levels.size() > 0) {
                    for (HomeworkBookInfo.TableBean.PartInfoBean.LevelBean level : (List<HomeworkBookInfo.TableBean.PartInfoBean.LevelBean>) levels) {
                        map.put(level.getLevel(), new ArrayList<>());
                    }
                } else {
                    map.put("0", new ArrayList<>());
                }

                // 加入题目
                for (HomeworkListenQuestionInfo.TableBean table : tableList) {
                    if (levels != null && levels.size() > 0) {
                        map.get(table.getQLevel()).add(table);
                    } else {
                        map.get("0").add(table);
                    }
                }
                presenter.getActivity().runOnUiThread(new ShowMapRunnable(this, map));
            }
        }
    }
}
