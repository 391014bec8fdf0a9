package tw.melvono.transmoman.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Puts the real TabHost back in place of Robolectric's own shadow. */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
