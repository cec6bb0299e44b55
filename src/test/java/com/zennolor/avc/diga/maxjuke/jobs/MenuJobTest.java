package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.zennolor.avc.diga.maxjuke.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import standin.AppRunner;
import standin.AppTestBase;

public class MenuJobTest extends AppTestBase {
    /** The titles the menu's rows show. */
    static List<String> titles(Activity activity) {
        ListView list = activity.findViewById(R.id.listViewMenuList);
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh row view is built from the adapter for every position, instead of reading
            // the visible children, so rows scrolled off screen are counted too.
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.textViewItemTitle))
                    .getText().toString());
        }
        return titles;
    }

    @Test
    public void eachModelsMenuListsItsItems() throws Exception {
        speaker(13, 0);
        startApp();
        tap("Demo3 (TMAX5)");
        tap(activity.getString(R.string.ms_3_5_ok));
        assertEquals(List.of("Music Player", "Jukebox", "Remote Control", "DJ Illumination", "Device Settings",
                "YouTube", "Information"), titles(activity));

        activity.findViewById(R.id.buttonLeft).performClick();
        settle(2000);
        tap(AppRunner.SPEAKER_NAME);
        settle(3000);
        // Compared with the demo list, this one adds DJ Scratch and drops Device Settings.
        assertEquals(List.of("Music Player", "Jukebox", "DJ Scratch", "Remote Control", "DJ Illumination",
                "YouTube", "Information"), titles(activity));
    }
}
