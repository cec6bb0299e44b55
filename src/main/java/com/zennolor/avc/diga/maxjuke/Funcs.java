/*
 * Static helpers shared by the player screens. They turn millisecond or "h:mm:ss" durations into
 * display strings, read durations and album art paths from MediaStore, and build a play order for
 * shuffle. They also load and shrink bitmaps from a URL or a file, scale font sizes by screen
 * width and dump byte or int arrays as hex to the log. The methods keep no state between calls
 * apart from a finishing flag set through setIsFinishing, so they can be called in any order.
 * makeDurationWithBrowse chains makeTimeLong and the makeTimeString variants, switching to the
 * hour form once a length passes 3599 seconds.
 */
package com.zennolor.avc.diga.maxjuke;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Formatter;
import java.util.Random;

/**
 * 機能クラス<br>
 * 汎用定義<br>
 */
public class Funcs
{
    private static final String TAG = Funcs.class.getSimpleName();
    private static final boolean DEBUG = false;
    
    private static boolean mIsFinishing = false;

    /**
     * Wraps the whole string, from index 0 to its length, in a single AlignmentSpan, so the
     * alignment is carried by the text itself.
     */
    public static void setText(TextView aTextView, String aString, Layout.Alignment aAlignment) {
        SpannableStringBuilder tmpSSB = new SpannableStringBuilder();
        tmpSSB.append(aString);
        tmpSSB.setSpan(new AlignmentSpan.Standard(aAlignment), 0, tmpSSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        aTextView.setText(tmpSSB);
    }
    /**
     * Formats as m:ss with minutes space-padded to two places and no hour field. For example
     * 125000 ms gives 125 s, then 2 min 5 s, shown as " 2:05". Past an hour the minutes keep
     * growing, so 3725000 ms gives "62:05", and the integer division drops any part of a second.
     */
    public static String makeTimeString(Context context, long millis) {
        StringBuilder formatBuilder  = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder);
        long minutes, seconds;
        seconds = millis/1000;
        
        minutes = seconds / 60;
        seconds = seconds % 60;

        return formatter.format("%1$2d:%2$02d", minutes, seconds).toString();
    }
    /**
     * Same split with an hour field added and hours space-padded. For example 3725000 ms gives
     * 3725 s, then 62 min 5 s, then 1 h 2 min, shown as " 1:02:05".
     */
    public static String makeTimeString2(Context context, long millis) {
        StringBuilder formatBuilder  = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder);
        long hours, minutes, seconds;
        seconds = millis/1000;
        
        minutes = seconds / 60;
        seconds = seconds % 60;
        hours = minutes / 60;
        minutes = minutes % 60;

        return formatter.format("%1$2d:%2$02d:%3$02d", hours, minutes, seconds).toString();
    }
    /**
     * Like makeTimeString2 but with zero-padded hours, so 3725000 ms gives "01:02:05".
     */
    public static String makeTimeString3(Context context, long millis) {
        StringBuilder formatBuilder  = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder);
        long hours, minutes, seconds;
        seconds = millis/1000;
        
        minutes = seconds / 60;
        seconds = seconds % 60;
        hours = minutes / 60;
        minutes = minutes % 60;

        return formatter.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds).toString();
    }

    public static String makeTimeStringCheck(Context context, long millis) {
        StringBuilder formatBuilder  = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder);
        long hours, minutes, seconds;
        seconds = millis/1000;
        // The hour form starts at 3600 s, so 3599000 ms gives "59:59" and 3600000 ms gives "
        // 1:00:00".
        if(seconds > 3599){
            minutes = seconds / 60;
            seconds = seconds % 60;
            hours = minutes / 60;
            minutes = minutes % 60;
            return formatter.format("%1$2d:%2$02d:%3$02d", hours, minutes, seconds).toString();
        }else{
            minutes = seconds / 60;
            seconds = seconds % 60;
            return formatter.format("%1$2d:%2$02d", minutes, seconds).toString();
        }
    }
    
    /*
     * 再生最大時間取得メソッド
     * 
     */
    public static long getDURATION(Cursor cursor){
        // Reads the DURATION column of the cursor's current row as text and parses it; MediaStore
        // keeps this value in milliseconds. A null value gives 0, and text that is not a whole
        // number also gives 0 after being logged.
        long sec = 0;
        
        String duration_str = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
        if(duration_str == null){
            sec = 0;
        }else{
            try{
                sec = Long.parseLong(duration_str);
            }catch (NumberFormatException e){
                //NumberFormatException発生時の対応
                MyLog.i(DEBUG, TAG, "getDURATION: DURATION=`" + duration_str + "`", e);
                sec = 0;
            }
        }
        
        return sec;
    }
    
    public static String makeDurationWithBrowse(Context context, String str_duration){
        long dr = 0;
        String ret_str = null;
        // Keeps only the part before the first dot, so "0:03:25.480" becomes "0:03:25", which
        // makeTimeLong turns into 205 s. Since 205 is not above 3599, the m:ss form is used and
        // the result is " 3:25".
        String sInfo = str_duration.split("\\.")[0];
        dr = Funcs.makeTimeLong(context, sInfo);
        
        if(dr > 3599)
            ret_str = makeTimeString2(context, dr * 1000);
        else
            ret_str = makeTimeString(context, dr * 1000);
        return ret_str;
    }
    /**
     * Parses exactly three colon-separated fields as hours, minutes and seconds, dropping any
     * fraction after a dot in the seconds, so "1:02:05.5" gives 3600 + 120 + 5 = 3725. Null input,
     * or a field count other than three such as "02:05", returns 0. A non-numeric field throws
     * NumberFormatException to the caller.
     */
    public static long makeTimeLong(Context context, String time) {
        if(time == null){
            return 0;
        }
        String[] st = time.split(":");
        if(st.length != 3){
            return 0;
        }
        String tmp = st[2].split("\\.")[0];
        long hourse = Integer.parseInt(st[0]) * 3600;
        long minutes = Integer.parseInt(st[1]) * 60;
        return (hourse + minutes + Integer.parseInt(tmp));
    }
	
	// ランダム再生を行う為のロジック
    public static int[] reqMakeRandamPos(int num, int first_pos){
    
        // Returns num track positions with first_pos at index 0 and the remaining positions after
        // it in shuffled order. Returns null when num is 0 or less or first_pos is negative.
        int[] randam = null;
        
        if(num <= 0){
            MyLog.e(DEBUG, TAG, "reqMakeRandamPos num err:" + num);
            return null;
        }
        if(first_pos < 0 ){
            MyLog.e(DEBUG, TAG, "<<reqMakeRandamPos>> first:" + first_pos);
            return null;
        }else{
            randam = new int[num];
            
            //まず最初の楽曲/先頭の楽曲を再生する
            randam[0] = first_pos;
            
            //2曲目以降には選択された楽曲を除いた楽曲を元の順序で並べる
            for(int i=1; i < num; i++) {
                // Fills the slots after index 0 with every position except first_pos, in order, so
                // num 5 with first_pos 2 gives [2, 0, 1, 3, 4].
                if(i <= first_pos){
                    //最初に指定された楽曲の位置までは1つずらして設定する
                    randam[i] = i-1;
                }else{
                    //最初に指定された楽曲の位置よりあとはそのまま設定する
                    randam[i] = i;
                }
            }            
            
            for(int i=1; i < num; i++)
            {
                //最初に再生する楽曲は先頭に固定されているので
                //先頭を除く 1から(num - 1)の範囲で乱数を発生させ交換する
                int tmp = randam[i];
                // Swaps each slot from 1 onward with a random slot in 1..num-1, so index 0 stays
                // fixed. With num of 1 this loop never runs, so nextInt is never asked for a bound
                // of 0.
                int pos = new Random().nextInt(num-1) + 1;
                randam[i] = randam[pos];
                randam[pos] = tmp;
            }
            
            // デバッグコード
            for(int loop = 0; loop < num; loop++)
            {
                MyLog.d(DEBUG, TAG, "ランダム確認 Randam: " + loop + "pos: " + randam[loop]);
            }
            
        }
        return randam;
    }

    /**
     * Opens the URL and decodes whatever the response stream holds. Returns null when opening or
     * reading throws IOException, and decodeStream itself returns null for data it cannot decode.
     */
    public static Bitmap getBitmapFromURL(Resources res, String ImageURL, int size){
        HttpURLConnection conn = null;
        Bitmap bitmap = null;
        try{
            URL url = new URL(ImageURL);
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.connect();                    
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        
        }catch (IOException e){
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }
    /**
     * Returns the text after the last dot: "a.b.flac" gives "flac" and "song." gives an empty
     * string. A name with no dot comes back whole, and null gives null.
     */
    public static String getSuffix(String file){
        int fsp = -1;
        String type = null;
        
        if(file == null){
            return null;
        }else{
            if((fsp = file.lastIndexOf("."))!= -1){
                type = file.substring(fsp+1);
            }else{
                // 拡張子がない場合は元の文字列を返す
                return file;
            }
        }
        return type;
    }

    public static void setIsFinishing(boolean flag) {
        mIsFinishing = flag;
    }
    /**
     * Masks the size bits of screenLayout and compares them against LARGE, so large and xlarge
     * screens count as tablets while small, normal and undefined do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    public static float getDispFontSize(Context context, float fontSize) {
        Display disp = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);
        
        // Scales the font by a quarter of the screen width in dp, over 360. At 1080 px width and
        // density 3, widthDp is 360 / 4 = 90, and a fontSize of 30 gives 30 / 3 * 90 / 360 = 2.5.
        float widthDp = (metrics.widthPixels/metrics.density) / 4.0f;
        return fontSize/metrics.density * widthDp / 360.0f;
    }
    /**
     * Looks up the album row whose ALBUM_KEY equals albumKey and returns the ALBUM_ART path of the
     * first match. Returns null when the query gives no cursor or no rows, and closes the cursor
     * on both branches.
     */
    public static String getAlbumArtWithMediaId(Context context, String albumKey) {
        Cursor cur = null;
        cur = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                                                 null,
                                                 MediaStore.Audio.Albums.ALBUM_KEY + " = ?",
                                                 new String[] {albumKey},
                                                 null);
        String artPath = null;
        if(cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            artPath = cur.getString(cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
            cur.close();
        } else {
            if(cur != null) {
                cur.close();
            }
            MyLog.e(DEBUG, TAG, "getArtWithPos() with albumkey: cursor is null.");
        }
        return artPath;
    }

    public static Bitmap getBitmapFromExternal(Resources res, String path){
        Bitmap bitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        int sampleSize;
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path,opt);

        // The first decode only reads the image size. The sample size is one more than each side
        // divided by 120, taking the larger, so 1000 x 600 gives max(9, 6) = 9 and 120 x 120 gives
        // 2; the second decode then loads pixels at that sampling.
        sampleSize = Math.max((opt.outWidth / 120) + 1, (opt.outHeight / 120) + 1);

        opt.inJustDecodeBounds = false;
        opt.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(path,opt);
        return bitmap;
    }

    public static void printDataArray(String tag, byte[] aData){
        int[] aryData = new int[aData.length];

        for(int i=0; i < aData.length; i++){
            // Masks with 0xff so a negative byte prints as two hex digits: -1 becomes 255, shown
            // as "ff" rather than "ffffffff".
            aryData[i] = (int)aData[i]&0xff;
        }

        printDataArray(tag, aryData);
    }

    public static void printDataArray(String tag, int[] aData){
        String str8digit = " : ";
        for(int aI = 0; aI < aData.length; aI++){
            String strHex = Integer.toHexString(aData[aI]);
            // Builds " : " followed by each value in hex with a trailing space, padding single
            // digits with a leading 0, so {10, 255} logs as "tag(2) : 0a ff ". Values above 0xff
            // print with more digits.
            if(strHex.length() == 1){
                str8digit += "0";
            }
            str8digit += strHex + " ";
        }
        // Passes true where the other log calls in this class pass DEBUG.
        MyLog.d(true, TAG, tag + "(" + aData.length + ")" + str8digit);
    }
}
