package tw.melvono.transmoman.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Puts the real TabHost.TabSpec back, so a tab's Intent content starts its activity. */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
