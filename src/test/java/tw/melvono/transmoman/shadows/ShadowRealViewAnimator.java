package tw.melvono.transmoman.shadows;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Puts the real ViewAnimator back in place of Robolectric's own shadow, which keeps its own shown child. */
@Implements(ViewAnimator.class)
public class ShadowRealViewAnimator extends ShadowViewGroup {
}
