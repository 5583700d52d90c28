// Stand-in for the VCamera recording library. Nothing of it runs here, so there is nothing to set up.
package mabeijianxi.camera;

import android.content.Context;

public class VCamera {
    public static void initialize(Context context) {
    }
}
