package com.zennolor.avc.diga.maxjuke.jobs;

import static com.zennolor.avc.diga.maxjuke.jobs.JukeboxRequestJobTest.title;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennolor.avc.diga.maxjuke.R;
import org.junit.Test;
import standin.AppRunner;
import standin.AppTestBase;

/** Jukebox: the request (reservation) list. */
public class RequestListJobTest extends AppTestBase {

    @Test
    public void theTitleBarButtonShowsTheSpeakersRequestsAndRefreshReloadsThem() throws Exception {
        speaker(0, 0).reservations.add(1);
        startApp();
        tap(AppRunner.SPEAKER_NAME);
        // The Jukebox entry can take a while to appear after connecting, so this polls up to 20
        // times, 250 ms apart, which is up to five seconds of app time.
        for (int i = 0; i < 20 && !shows("Jukebox"); i++) {
            settle(250);
        }
        tap("Jukebox");

        activity.findViewById(R.id.buttonRight).performClick();
        settle(2000);
        assertTrue(speaker.received(0x02));
        // Request 1 is preset, so only Bravo may show here and Alpha, request 0, must not show
        // yet.
        assertTrue(texts().toString(), shows("Request List") && shows(title("Bravo")));
        assertFalse(shows(title("Alpha")));

        // another phone's request, then refresh
        speaker.reservations.add(0);
        // The same button reloads the list, which must now hold both the earlier request and the
        // new one.
        activity.findViewById(R.id.buttonRight).performClick();
        settle(2000);
        assertTrue(texts().toString(), shows(title("Bravo")) && shows(title("Alpha")));
    }
}
