/*
 * Ranking screen callbacks for a loaded ranking, an empty result, ending the loading state and an
 * error.
 */
package g.s.a.e.b.d.order;

import com.gardavio.eng100.teacher.bean.RankInfo;

import app.common.widget.listener.BaseView;

public interface RankView extends BaseView {
    void showRankList(RankInfo rankInfo);

    void showRankEmpty();

    void hideRankLoading();

    void showRankError(String msg);
}
