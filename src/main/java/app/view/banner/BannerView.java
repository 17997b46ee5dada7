/*
 * Screen contract for showing carousel and small banner lists, toasts and a no-data state, on top
 * of loading and retry.
 */
package app.view.banner;

import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;

import app.common.widget.listener.BaseView;

import java.util.List;

public interface BannerView extends BaseView {
    void showBanners(List<BannerInfo.TableBean> list);

    void showToast(String string);

    void hideNoData();

    void showSmallBanners(List<SmallBannerInfo.TableBean> list);

    void showNoData();
}
