// Stand-in for the Appnext SDK's NativeAds; plain: a watched video is reported nowhere, there is no
// ad network here.
package com.appnext.appnextsdk.API;

import android.content.Context;

public class NativeAds {

    public NativeAds(Context context, String placementId) {
    }

    public void videoWatched(AppnextAd ad) {
    }
}
