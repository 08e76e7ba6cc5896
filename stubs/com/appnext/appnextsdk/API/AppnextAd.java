// Stand-in for the Appnext SDK's ad: a Serializable value holding what the app reads of an ad.
package com.appnext.appnextsdk.API;

import java.io.Serializable;

public class AppnextAd implements Serializable {

    private final String adTitle;
    private final String adDescription;
    private final String imageURL;
    private final String videoUrlHigh;
    private final String revenueRate;
    private final String adPackage;
    private final String storeDownloads;

    public AppnextAd(String adTitle, String adDescription, String imageURL, String videoUrlHigh,
                     String revenueRate, String adPackage, String storeDownloads) {
        this.adTitle = adTitle;
        this.adDescription = adDescription;
        this.imageURL = imageURL;
        this.videoUrlHigh = videoUrlHigh;
        this.revenueRate = revenueRate;
        this.adPackage = adPackage;
        this.storeDownloads = storeDownloads;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getVideoUrlHigh() {
        return videoUrlHigh;
    }

    public String getRevenueRate() {
        return revenueRate;
    }

    public String getAdPackage() {
        return adPackage;
    }

    public String getStoreDownloads() {
        return storeDownloads;
    }
}
