/*
 * Screen contract for the home page: it receives messages, course and banner lists, activity data
 * as a raw string, and signals for the empty and loading states.
 */
package listen.view;

import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.wh.listen.fullmarks.data.CourseInfo;

import java.util.List;

import app.common.widget.listener.BaseView;

public interface HomeView extends BaseView {

    void showMessage(String msg);

    void hideLoading5();

    void showNoData();

    void showCourses(List<CourseInfo> infoList);

    void showBanners(List<BannerInfo.TableBean> infoList);

    void showSmallBanners(List<SmallBannerInfo.TableBean> infoList);

    void showActivity(String data);
}
