/*
 * Checks that launch sets up tab navigation with three titled tabs, shows the today page first,
 * and asks for StepsService. It then checks that a tab choice moves the pager and a pager move
 * selects the matching tab.
 */
package com.valrora.mysteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class MyStepsTest extends AppTest {

    @Test
    public void launchShowsThreePagesUnderTabsThatFollowSwipes() {
        launch();
        ActionBar bar = activity.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals(3, bar.getTabCount());
        assertEquals("Today", bar.getTabAt(0).getText());
        assertEquals("History", bar.getTabAt(1).getText());
        assertEquals("Settings", bar.getTabAt(2).getText());
        assertTrue(activity.getFragmentManager().findFragmentByTag("page:0") instanceof MainFragment);
        assertEquals(StepsService.class.getName(), startedService.getComponent().getClassName());

        // Goes through the tab; the pager must end on page 2.
        assertTrue(page(2) instanceof SettingsFragment);
        assertEquals(2, activity.pager.getCurrentItem());

        // A move on the pager itself must update the tab through the page listener.
        activity.pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, bar.getSelectedNavigationIndex());
        assertTrue(activity.getFragmentManager().findFragmentByTag("page:1") instanceof ChartFragment);
        // Switching back to page 0 must show the today page again.
        assertTrue(((MainFragment) page(0)).getView().isShown());
    }
}
