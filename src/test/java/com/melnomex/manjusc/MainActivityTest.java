/*
 * Checks that the main screen opens with the home fragment visible and the works fragment added
 * but hidden, and that tapping the works tab swaps which one is visible.
 */
package com.melnomex.manjusc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import com.melnomex.manjusc.ui.MainActivity;
import com.melnomex.manjusc.ui.frag.HomeFrag;
import com.melnomex.manjusc.ui.frag.WorkFrag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Looks up an added fragment by class. Throwing when none is added keeps a missing fragment
     * apart from a hidden one.
     */
    private static Fragment shown(MainActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type.getSimpleName() + " not added");
    }

    @Test
    public void startsOnHomeTabAndSwitchesToWorks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity, HomeFrag.class).isVisible());
        assertFalse(shown(activity, WorkFrag.class).isVisible());

        activity.findViewById(R.id.works).performClick();
        // The switch is checked only after the queued main-looper work has run.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertTrue(shown(activity, WorkFrag.class).isVisible());
        assertFalse(shown(activity, HomeFrag.class).isVisible());
    }
}
