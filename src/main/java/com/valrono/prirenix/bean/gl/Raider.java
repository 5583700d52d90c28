/*
 * Wrapper with a single field, a RaidersResult, stored by reference.
 */
package com.valrono.prirenix.bean.gl;

public class Raider {
    private RaidersResult raiders;

    public RaidersResult getRaiders() {
        return raiders;
    }

    public void setRaiders(RaidersResult raiders) {
        this.raiders = raiders;
    }
}
