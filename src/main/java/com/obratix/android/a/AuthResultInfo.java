package com.obratix.android.a;

/**
 * A coupon from the coupon reply, shown on the result panel after login: its item, number and
 * period of use.
 */
public class AuthResultInfo {

    private final String couponNo, itemName, startTime, endTime;

    public AuthResultInfo(String couponNo, String title, String itemName, String itemDesc, int status,
            String startTime, String endTime) {
        this.couponNo = couponNo;
        this.itemName = itemName;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getName() {
        return itemName;
    }

    public String getIdPrefix() {
        return "券号：";
    }

    public String getIdSuffix() {
        return couponNo;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
