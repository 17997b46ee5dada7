// Stand-in for the banner library (Youth Banner 1.4): click on a page.
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
