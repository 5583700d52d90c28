// Stand-in for the xUtils 2 library, written from the app's calls.
package com.lidroid.xutils.http.client.multipart;

/** BROWSER_COMPATIBLE: each part carries only Content-Disposition (plus Content-Type for files), names in the entity's charset. */
public enum HttpMultipartMode {
    BROWSER_COMPATIBLE
}
