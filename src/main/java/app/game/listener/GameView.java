/*
 * Callbacks a game screen implements to display message details, messages, a rank, warnings and
 * toast text.
 */
package app.game.listener;

import com.gardavio.eng100.game.bean.GameMessage;
import com.gardavio.eng100.game.bean.GameRank;

import app.common.widget.listener.BaseView;

public interface GameView extends BaseView {

    void showMessageDetail(GameMessage msg);

    void showMessage(GameMessage msg);

    void showRank(GameRank rank);

    void showWarning(String msg);

    void showToast(String msg);
}
