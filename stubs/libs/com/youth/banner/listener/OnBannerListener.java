// Stand-in for the banner library (Youth Banner 1.4, used as com.xy.banner.Banner): click on a page.
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
