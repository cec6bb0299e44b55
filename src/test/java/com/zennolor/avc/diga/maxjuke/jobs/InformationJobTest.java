/*
 * Opens Information after connect(13) and checks that the shown texts include the installed
 * version name and a licence text.
 */
package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertTrue;

import com.zennolor.avc.diga.maxjuke.R;
import java.util.List;
import org.junit.Test;
import standin.AppTestBase;

public class InformationJobTest extends AppTestBase {
    @Test
    public void informationShowsTheVersionNameAndTheLicenceText() throws Exception {
        connect(13);
        settle(3000);
        tap(activity.getString(R.string.ms_1_10_information));
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains(version));
        boolean licence = false;
        for (String t : texts) {
            // A text counts as the licence only if that one string both starts with the "Max Juke"
            // line and mentions open source software; the |= keeps any earlier match.
            licence |= t.startsWith("Max Juke\n") && t.contains("Open source software");
        }
        assertTrue(texts.toString(), licence);
    }
}
