// Stand-in for youth5201314 banner 1.x (com.youth.banner), which the registry does not serve.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position: index of the tapped image in the list given to setImages. */
    void OnBannerClick(int position);
}
