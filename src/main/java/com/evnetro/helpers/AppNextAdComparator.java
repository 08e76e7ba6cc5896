package com.evnetro.helpers;

import android.text.TextUtils;

import com.appnext.appnextsdk.API.AppnextAd;

import java.util.Comparator;

public class AppNextAdComparator implements Comparator<AppnextAd> {

    /**
     * Sorts by revenue rate in descending order, hence rate2 before rate1. An empty rate counts
     * as 0. A non-numeric rate throws NumberFormatException.
     */
    @Override
    public int compare(AppnextAd o1, AppnextAd o2) {
        String revenueRate1 = o1.getRevenueRate();
        String revenueRate2 = o2.getRevenueRate();
        Float rate1 = TextUtils.isEmpty(revenueRate1) ? 0f : Float.valueOf(revenueRate1);
        Float rate2 = TextUtils.isEmpty(revenueRate2) ? 0f : Float.valueOf(revenueRate2);
        return rate2.compareTo(rate1);
    }
}
