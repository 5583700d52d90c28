package com.valrono.prirenix;

public final class Manifest {
  public static final class permission {
    /**
     * Permission name for receiving MiPush push messages.
     */
    public static final String MIPUSH_RECEIVE = "com.alibaba.cloudpushdemo.permission.MIPUSH_RECEIVE";
  }
}
