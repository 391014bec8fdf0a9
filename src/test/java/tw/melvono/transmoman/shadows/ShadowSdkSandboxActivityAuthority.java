package tw.melvono.transmoman.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On SDK 35 the ActivityThread asks this hidden class with a null context when a
 * LocalActivityManager starts an activity; no intent here is a sandbox activity's.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Answering false makes every intent an ordinary activity start and never reads the null
        // context.
        return false;
    }
}
