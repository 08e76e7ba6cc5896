// Stand-in for the Tapjoy SDK's placement; plain: there is no offer network here, so it never has
// content and requesting or showing it does nothing.
package com.tapjoy;

import android.content.Context;

public class TJPlacement {

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
    }

    public void requestContent() {
    }

    public boolean isContentReady() {
        return false;
    }

    public boolean isContentAvailable() {
        return false;
    }

    public void showContent() {
    }
}
