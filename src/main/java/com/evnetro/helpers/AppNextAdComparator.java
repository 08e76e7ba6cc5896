package com.evnetro.helpers;

import android.text.TextUtils;

import com.appnext.appnextsdk.API.AppnextAd;

import java.util.Comparator;

public class AppNextAdComparator implements Comparator<AppnextAd> {

    /**
     * Sorts by revenue rate in descending order, hence rate2 before rate1. If either rate is
     * empty, the two ads count as equal. A non-numeric rate throws NumberFormatException.
     */
    @Override
    public int compare(AppnextAd o1, AppnextAd o2) {
        String revenueRate1 = o1.getRevenueRate();
        String revenueRate2 = o2.getRevenueRate();
        if (!TextUtils.isEmpty(revenueRate1) && !TextUtils.isEmpty(revenueRate2)) {
            Float rate1 = Float.valueOf(revenueRate1);
            Float rate2 = Float.valueOf(revenueRate2);
            return rate2.compareTo(rate1);
        }
        return 0;
    }
}
