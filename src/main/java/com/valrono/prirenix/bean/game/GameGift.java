/*
 * Pairs a GiftPackage with a GiftPackageCode on top of CommonBean; either stays null until its
 * setter runs.
 */
package com.valrono.prirenix.bean.game;

import com.valrono.prirenix.bean.CommonBean;

public class GameGift extends CommonBean {

    private GiftPackage giftPackage;
    private GiftPackageCode giftPackageCode;

    public GiftPackage getGiftPackage() {
        return giftPackage;
    }

    public void setGiftPackage(GiftPackage giftPackage) {
        this.giftPackage = giftPackage;
    }

    public GiftPackageCode getGiftPackageCode() {
        return giftPackageCode;
    }

    public void setGiftPackageCode(GiftPackageCode giftPackageCode) {
        this.giftPackageCode = giftPackageCode;
    }

    /**
     * Prints both nested objects through their own toString, showing null for an unset one.
     */
    @Override
    public String toString() {
        return "GameGift{" +
                "giftPackage=" + giftPackage +
                ", giftPackageCode=" + giftPackageCode +
                '}';
    }
}
