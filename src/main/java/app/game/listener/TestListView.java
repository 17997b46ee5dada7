/*
 * Screen callbacks that display a test's identifiers, a list of tests, and a test's playing state
 * with a refresh flag, plus toast messages.
 */
package app.game.listener;

import com.gardavio.eng100.game.bean.GameTestBean;

import java.util.List;

import app.common.widget.listener.BaseView;

public interface TestListView extends BaseView {

    void showTestInfo(String testId, String roomId, String userId, String testpaperId);

    void showTests(List<GameTestBean> testBeans);

    void showToast(String msg);

    void showPlayState(String testId, String isPlaying, boolean refresh);
}
