package com.valrono.prirenix;

public final class Manifest {
  public static final class permission {
    /**
     * Permission name for receiving MiPush push messages.
     */
    public static final String MIPUSH_RECEIVE = "com.alibaba.cloudpushdemo.permission.MIPUSH_RECEIVE";
    /**
     * Held by this app alone (signature level). Below Android 13 the upload receivers take the
     * uploader's broadcast only from senders that hold it.
     */
    public static final String UPLOAD_BROADCAST = "com.valrono.prirenix.permission.UPLOAD_BROADCAST";
  }
}
