// Stand-in for the Alibaba OSS v1 SDK: where resumable tasks keep their records by default.
package com.alibaba.sdk.android.oss;

import java.io.File;

public class OSSClient {
    /** The app's files dir once the service has its context, else the temp dir. */
    public static File getDataDir() {
        File dir = OSSServiceProvider.getService().getDataDir();
        dir.mkdirs();
        return dir;
    }
}
