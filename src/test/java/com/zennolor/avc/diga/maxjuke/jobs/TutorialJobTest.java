/*
 * Checks the title bar's tutorial icon with a model 0 speaker. The icon is visible on the menu and
 * opens the tutorial, which shows texts for the main menu and the device list. The icon is hidden
 * while the tutorial shows, and it is visible again after OK returns to the menu.
 */
package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.zennolor.avc.diga.maxjuke.R;
import org.junit.Test;
import standin.AppTestBase;

public class TutorialJobTest extends AppTestBase {
    @Test
    public void theTitleBarIconOpensTheModelsTutorialAndOkReturnsToTheMenu() throws Exception {
        connect(0);
        settle(3000);
        View icon = activity.findViewById(R.id.imageViewTutorial);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        settle(1000);
        assertTrue(texts().toString(), shows(activity.getString(R.string.tutorial_title)));
        assertTrue(texts().toString(), shows("Main menu"));
        assertTrue(texts().toString(), shows("Device list"));
        // The icon must be GONE while the tutorial is open, not merely invisible.
        assertEquals(View.GONE, icon.getVisibility());
        tap(activity.getString(R.string.ms_3_5_ok));
        assertTrue(texts().toString(), shows(activity.getString(R.string.ms_1_3_menu)));
        // The icon is looked up again, so the check reads whichever view now carries that id.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewTutorial).getVisibility());
    }
}
