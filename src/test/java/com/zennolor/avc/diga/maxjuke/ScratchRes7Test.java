package com.zennolor.avc.diga.maxjuke;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScratchRes7Test {

    private void check(View root, int id, Class<?> cls) {
        View v = root.findViewById(id);
        assertNotNull("missing id " + id, v);
        assertTrue(v.getClass().getName() + " !instanceof " + cls, cls.isInstance(v));
    }

    @Test
    public void layoutsAndResources() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setTheme(R.style.AppTheme);
        LayoutInflater inf = LayoutInflater.from(a);
        View v;
        v = inf.inflate(R.layout.activity_menu, null);
        check(v, R.id.fragmentContents, android.view.ViewGroup.class);
        check(v, R.id.fragmentTitleBar, android.view.ViewGroup.class);
        v = inf.inflate(R.layout.fragment_splash, null);
        check(v, R.id.OpeningImg, android.widget.ImageView.class);
        v = inf.inflate(R.layout.fragment_title_bar, null);
        check(v, R.id.textViewTitle, android.widget.TextView.class);
        check(v, R.id.buttonLeft, android.widget.Button.class);
        check(v, R.id.buttonRight, android.widget.Button.class);
        check(v, R.id.progressBar, android.widget.ProgressBar.class);
        check(v, R.id.toggleButtonSpeaker, android.widget.ToggleButton.class);
        check(v, R.id.imageViewDemo, android.widget.ImageView.class);
        check(v, R.id.imageViewTutorial, android.widget.ImageView.class);
        v = inf.inflate(R.layout.fragment_device_list, null);
        check(v, R.id.listViewDevices, android.widget.ListView.class);
        v = inf.inflate(R.layout.device_row, null);
        for (int id : new int[]{R.id.deviceLayout, R.id.demoLayout, R.id.sectionLayout}) check(v, id, android.widget.LinearLayout.class);
        for (int id : new int[]{R.id.textViewDeviceAddress, R.id.textViewDeviceName, R.id.textViewDemoName, R.id.textViewSectionName}) check(v, id, android.widget.TextView.class);
        v = inf.inflate(R.layout.fragment_menu, null);
        check(v, R.id.listViewMenuList, android.widget.ListView.class);
        v = inf.inflate(R.layout.menu_item_row, null);
        check(v, R.id.textViewItemTitle, android.widget.TextView.class);
        check(v, R.id.imageViewItemIcon, android.widget.ImageView.class);
        v = inf.inflate(R.layout.fragment_tutorial, null);
        check(v, R.id.listViewItemList, android.widget.ListView.class);
        check(v, R.id.buttonOk, android.widget.Button.class);
        v = inf.inflate(R.layout.tutorial_item_row, null);
        for (int id : new int[]{R.id.linearLayoutScreen, R.id.linearLayoutItem, R.id.linearLayoutItemTitle}) check(v, id, android.widget.LinearLayout.class);
        for (int id : new int[]{R.id.imageViewScreenIcon, R.id.imageViewItemIcon}) check(v, id, android.widget.ImageView.class);
        for (int id : new int[]{R.id.textViewScreenTitle, R.id.textViewItemTitle, R.id.textViewItemDescription}) check(v, id, android.widget.TextView.class);
        inf.inflate(R.layout.custom_progress_dialog, null);
        v = inf.inflate(R.layout.fragment_youtube, null);
        check(v, R.id.webview, android.webkit.WebView.class);
        check(v, R.id.mainFrame, android.view.ViewGroup.class);
        v = inf.inflate(R.layout.fragment_battery_status, null);
        for (int id : new int[]{R.id.txtBattVal, R.id.text_charging, R.id.text_error}) check(v, id, android.widget.TextView.class);
        for (int id : new int[]{R.id.img_batt_val, R.id.img_ac, R.id.img_error}) check(v, id, android.widget.ImageView.class);
        v = inf.inflate(R.layout.fragment_device_settings, null);
        check(v, R.id.apdCheckBox, android.widget.CheckBox.class);
        check(v, R.id.btstandbyCheckBox, android.widget.CheckBox.class);
        check(v, R.id.text_fwversion, android.widget.TextView.class);
        check(v, R.id.text_auxlevel_value, android.widget.TextView.class);
        check(v, R.id.img_aux_arrow, android.widget.ImageButton.class);
        v = inf.inflate(R.layout.fragment_information, null);
        check(v, R.id.TextViewVersion, android.widget.TextView.class);
        check(v, R.id.TextViewLicense, android.widget.TextView.class);

        Resources r = a.getResources();
        int[] drawables = {R.drawable.battery_01, R.drawable.battery_02, R.drawable.battery_03, R.drawable.battery_04,
            R.drawable.device_list_state, R.drawable.menu_state, R.drawable.search_state, R.drawable.top_state, R.drawable.update_list_state,
            R.drawable.menu_icon_battery, R.drawable.menu_icon_dj_effect, R.drawable.menu_icon_dj_illumi, R.drawable.menu_icon_dj_scratch,
            R.drawable.menu_icon_information, R.drawable.menu_icon_jukebox, R.drawable.menu_icon_karaoke_effect, R.drawable.menu_icon_music_player,
            R.drawable.menu_icon_remote, R.drawable.menu_icon_settings, R.drawable.menu_icon_youtube, R.drawable.notification_icon,
            R.drawable.title_speaker_state, R.drawable.ic_launcher};
        for (int d : drawables) assertNotNull(a.getDrawable(d));
        assertEquals(3, r.getStringArray(R.array.demonstration_device_name_list).length);
        assertEquals(r.getString(R.string.ms_1_2_device_name_demo3), r.getStringArray(R.array.demonstration_device_name_list)[2]);
        assertEquals("High", r.getStringArray(R.array.aux_level_list)[0]);
        Animation an = AnimationUtils.loadAnimation(a, R.anim.fade_in_on);
        assertEquals(1500, an.getDuration());
        BufferedReader br = new BufferedReader(new InputStreamReader(r.openRawResource(R.raw.license)));
        assertTrue(br.readLine().length() > 0);

        XmlResourceParser p = r.getXml(R.xml.tutorial);
        int screens = 0, items = 0, t;
        while ((t = p.next()) != XmlPullParser.END_DOCUMENT) {
            if (t == XmlPullParser.START_TAG && (p.getName().equals("screen") || p.getName().equals("item"))) {
                if (p.getName().equals("screen")) screens++; else items++;
                String img = p.getAttributeValue(null, "image");
                if (img != null) assertTrue("image " + img, r.getIdentifier(img, "drawable", a.getPackageName()) != 0);
            }
        }
        assertEquals(6, screens);
        System.out.println("screens=" + screens + " items=" + items);
    }
}
