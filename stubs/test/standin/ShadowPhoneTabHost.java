/*
 * Part of the phone stand-in (test scope): TabHost as the phone runs it. Robolectric's own
 * ShadowTabHost adds each tab's indicator view to the TabHost itself instead of its TabWidget, so
 * the tabs lie over the content. These shadows replace it and its tab spec and implement nothing,
 * so the framework's TabHost runs as it is.
 */
package standin;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowPhoneTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class ShadowPhoneTabSpec {
    }
}
