/* Stand-in for the unserved Banner 1.4.x library (com.youth.banner): written from this app's calls only; told which page of a Banner was clicked. */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
