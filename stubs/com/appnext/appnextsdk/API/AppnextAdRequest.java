// Stand-in for the Appnext SDK's ad request; plain: the stand-in AppnextAPI has no ads to count.
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {

    public AppnextAdRequest setCount(int count) {
        return this;
    }
}
