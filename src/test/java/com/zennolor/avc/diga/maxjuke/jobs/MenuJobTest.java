package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.MenuItemList;
import com.zennolor.avc.diga.maxjuke.menu.MenuItemList.MenuItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import standin.AppRunner;
import standin.AppTestBase;

public class MenuJobTest extends AppTestBase {
    /** The menu's rows: its items and the titles the rows show. */
    private List<Object> rows(List<String> titles) {
        ListView list = activity.findViewById(R.id.listViewMenuList);
        ListAdapter adapter = list.getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.textViewItemTitle))
                    .getText().toString());
        }
        return items;
    }

    private static List<Object> items(MenuItemList list) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getMenuItemNum(); i++) {
            items.add(list.getMenuItemAtIndex(i));
        }
        return items;
    }

    private void backToDeviceList() throws InterruptedException {
        activity.findViewById(R.id.buttonLeft).performClick();
        settle(2000);
    }

    @Test
    public void eachModelsMenuListsItsMenuItemListEntriesAndATapOpensTheEntry() throws Exception {
        speaker(13, 0);
        startApp();
        tap("Demo2 (TMAX20)");
        tap(activity.getString(R.string.ms_3_5_ok));
        List<String> titles = new ArrayList<>();
        assertEquals(items(new MenuItemList(61, 0)), rows(titles));
        assertEquals(List.of("Music Player", "Jukebox", "Karaoke Effect", "DJ Effect", "Remote Control",
                "DJ Illumination", "YouTube", "Battery Status", "Information"), titles);

        backToDeviceList();
        tap("Demo3 (TMAX5)");
        tap(activity.getString(R.string.ms_3_5_ok));
        titles.clear();
        assertEquals(items(new MenuItemList(69, 0)), rows(titles));
        assertEquals(List.of("Music Player", "Jukebox", "Remote Control", "DJ Illumination", "Device Settings",
                "YouTube", "Information"), titles);

        backToDeviceList();
        tap(AppRunner.SPEAKER_NAME);
        settle(3000);
        titles.clear();
        assertEquals(items(new MenuItemList(MenuItemList.MenuType.FULL)), rows(titles));
        assertEquals(List.of("Music Player", "Jukebox", "DJ Scratch", "Remote Control", "DJ Illumination",
                "YouTube", "Information"), titles);

        tap("Information");
        assertTrue(texts().toString(), activity.getSupportFragmentManager()
                .findFragmentByTag("InformationFragment").isVisible());
    }
}
