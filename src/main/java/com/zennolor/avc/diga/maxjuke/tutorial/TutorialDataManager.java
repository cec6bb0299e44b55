/*
 * Reads the packaged tutorial XML resource and turns it into a flat list of TutorialData entries,
 * keeping only screens and items that apply to the device model and region read from the
 * application object. getData drives one pull parser over the document and passes each selected
 * screen element to getScreenData, which passes each item element to getItemData. The two nested
 * methods advance that same parser and stop on a closing tag without stepping past it, so the
 * caller's own next() moves on from there. Model and region values in the XML are hexadecimal
 * strings compared with the integers read in the constructor, and mDatas is the list the methods
 * append to. Item descriptions are built as styled text from a small set of HTML-like tags.
 */
package com.zennolor.avc.diga.maxjuke.tutorial;

import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableStringBuilder;

import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * このクラスはチュートリアルデータを取り扱うクラスです。
 */
public class TutorialDataManager {
    /** デバガ表示 */
    private final static boolean DEBUG = false;
    
    /** ログタグTAG */
    private static final String TAG = TutorialDataManager.class.getSimpleName();
    
    //--------------------------------------------------------------------------------
    // スクリーン定義名
    public static final String TUTORIAL_SCREEN_NAME_REMOTE_CONTROL  = "remote_control"; // リモートコントロール
    /**
     * Screen names are matched against the name attribute of screen elements in getData; the
     * dj_sampling_maker value also selects a special case in getScreenData.
     */
    public static final String TUTORIAL_SCREEN_NAME_MUSIC_PLAYER    = "music_player";   // 音楽プレイヤー
    public static final String TUTORIAL_SCREEN_NAME_MAIN_MENU       = "main_menu";      // メインメニュー
    public static final String TUTORIAL_SCREEN_NAME_JUKEBOX_REQUEST = "jukebox_request";// ジュークボックスリクエスト
    public static final String TUTORIAL_SCREEN_NAME_DJ_SAMPLING_MAKER   = "dj_sampling_maker";  // DJ（サンプリングメイカー）
    public static final String TUTORIAL_SCREEN_NAME_DJ_ILLUMINATION     = "dj_illumination";    // DJ（イルミネーション）
    public static final String TUTORIAL_SCREEN_NAME_INFORMATION     = "information";    // 情報表示
    
    
    //--------------------------------------------------------------------------------
    // TURORIALタグ定義
    private static final String TARGET_TAG_TUTORIAL                 = "max_juke_tutorial";
    /**
     * Read only for logging; the version value does not change how the document is parsed.
     */
    private static final String TARGET_ATTR_TUTORIAL_VERSION        = "version";        // タグ属性 : version
    private static final String TARGET_TAG_SCREEN                   = "screen";         // スクリーンタグ
    private static final String TARGET_ATTR_SCREEN_NAME             = "name";           // タグ属性 : name
    private static final String TARGET_ATTR_SCREEN_IMAGE            = "image";          // タグ属性 : image
    private static final String TARGET_ATTR_SCREEN_TITLE            = "title";          // タグ属性 : title
    /**
     * A screen's items are collected only after one of its target elements matches the device; see
     * getScreenData.
     */
    private static final String TARGET_TAG_TARGET_MODEL             = "target";         // ターゲットMODEL
    private static final String TARGET_ATTR_TARGET_MODEL_NAME       = "model";          // タグ属性 : model
    private static final String TARGET_ATTR_TARGET_REGION           = "region";         // タグ属性 : region
    private static final String TARGET_TAG_EXCLUSION_MODEL          = "exclusion";      // 除外MODEL
    /**
     * getItemData reads exclusion attributes through the TARGET_ATTR_TARGET_* constants, which
     * hold the same strings as these two.
     */
    private static final String TARGET_ATTR_EXCLUSION_MODEL_NAME    = "model";          // タグ属性 : model
    private static final String TARGET_ATTR_EXCLUSION_REGION        = "region";         // タグ属性 : region
    private static final String TARGET_TAG_ITEM                     = "item";           // アイテムタグ
    private static final String TARGET_ATTR_ITEM_NAME               = "name";           // タグ属性 : name
    private static final String TARGET_ATTR_ITEM_IMAGE              = "image";          // タグ属性 : image
    private static final String TARGET_ATTR_ITEM_TITLE              = "title";          // タグ属性 : title
    /**
     * Text becomes part of a description only between the start and end of this element.
     */
    private static final String TARGET_TAG_ITEM_VALUE               = "item_value";     // アイテム値（説明文）
    /**
     * Each of these names is both recognised as a child tag of item_value and rebuilt as HTML
     * around every text line, so each one must also be a tag Html.fromHtml understands.
     */
    private static final String TARGET_TAG_STYLE_BOLD               = "b";              // スタイル：太字
    private static final String TARGET_TAG_STYLE_ITALIC             = "i";              // スタイル：斜体
    private static final String TARGET_TAG_STYLE_UNDER_LINE         = "u";              // スタイル：下線
    private static final String TARGET_TAG_STYLE_BIG                = "big";            // スタイル：大きい文字
    private static final String TARGET_TAG_STYLE_SMALL              = "small";          // スタイル：小さい文字
    private static final String TARGET_TAG_STYLE_SUB                = "sub";            // スタイル：下付き文字
    private static final String TARGET_TAG_STYLE_SUP                = "sup";            // スタイル：上付き文字
    private static final String TARGET_TAG_STYLE_TT                 = "tt";             // スタイル：等幅文字 teletype
    private static final String TARGET_TAG_STYLE_STRONG             = "strong";         // スタイル：強調
    /**
     * Appends the platform line separator; this is the only way to put a line break into a
     * description, since line breaks inside the text itself are dropped.
     */
    private static final String TARGET_TAG_BR                       = "br";             // 改行
    
    //--------------------------------------------------------------------------------
    // TURORIAL説明文スタイル定義
    private static final int TUTORIAL_STYLE_NORMAL                  = 0;
    /**
     * Only one style is in effect at a time; these values are compared, not combined, so nested
     * style tags do not stack.
     */
    private static final int TUTORIAL_STYLE_UNDER_LINE              = 1;
    private static final int TUTORIAL_STYLE_ITALIC                  = 2;
    private static final int TUTORIAL_STYLE_BOLD                    = 3;
    private static final int TUTORIAL_STYLE_BIG                     = 4;
    private static final int TUTORIAL_STYLE_SMALL                   = 5;
    private static final int TUTORIAL_STYLE_SUB                     = 6;
    private static final int TUTORIAL_STYLE_SUP                     = 7;
    private static final int TUTORIAL_STYLE_TT                      = 8;
    private static final int TUTORIAL_STYLE_STRONG                  = 9;

    /** Activity */
    private MainActivity mActivity = null;
    
    /** 対象スクリーン名 */
    private String mScreen;
    
    /** Model Name */
    private int mModelName = -1;
    
    /** Region */
    private int mRegion = -1;
    
    /** チュートリアルデータ */
    private ArrayList<TutorialData> mDatas = null;


    /**
     * 
     * @param activity MainActivity
     */
    public TutorialDataManager(MainActivity activity) {

        this.mActivity = activity;
        // A null screen name makes getData collect every screen, with a header entry for each one.
        this.mScreen = null;
        
        // アプリケーションクラスから機種名、リージョンを取得します。
        MaxApplication application = (MaxApplication)mActivity.getApplication();
        // Without an application object the model and region stay -1.
        if (application != null) {
            mModelName = application.getModelName();
            mRegion = application.getRegion();
        }
    }

    /**
     * 
     * @param activity MainActivity
     * @param screenName スクリーン定義名
     */
    public TutorialDataManager(MainActivity activity, String screenName) {

        this.mActivity = activity;
        // An empty string also selects every screen in getData, but without header entries,
        // because getScreenData is told to add headers only when the name is null.
        this.mScreen = screenName;
        
        // アプリケーションクラスから機種名、リージョンを取得します。
        MaxApplication application = (MaxApplication)mActivity.getApplication();
        if (application != null) {
            mModelName = application.getModelName();
            mRegion = application.getRegion();
        }
    }

    /**
     * チュートリアルチェック処理
     * @param activity MainActivity
     * @return true=チュートリアル可能
     *         false=チュートリアル不可の機種、地域
     */
    public static boolean isTargetModel(MainActivity activity) {
        
        // No screen name is given, so getData walks every screen; the result is true when at least
        // one screen header or item applies to this model and region.
        TutorialDataManager tutorialDataManager = new TutorialDataManager(activity);
        // チュートリアル情報を取得します。
        ArrayList<TutorialData> datas = tutorialDataManager.getData();
        
        // 全画面分のチュートリアル情報が存在している場合は、チュートリアル可能機種とします。
        return (datas != null && datas.size() > 0);
    }
    
    /**
     * チュートリアルデータの取得
     * @return チュートリアルデータの配列
     */
    public ArrayList<TutorialData> getData() {
        
        // Stays null, and getData returns null, when there is no activity or no Resources object.
        XmlPullParser parser = null;
        
        // チュートリアルXMLファイルの取得
        if (mActivity != null) {
            Resources res = mActivity.getResources();
            if (res != null) {
                try {
                    // The returned parser starts at START_DOCUMENT and is moved forward only by
                    // the next() calls in the loops below.
                    parser = res.getXml(R.xml.tutorial);
                } catch (Resources.NotFoundException e) {
                    // NotFound
                    MyLog.e(DEBUG, TAG, "getData:", e);
                    
                    // A missing tutorial resource is logged and reported as null, the same result
                    // as having no activity.
                    return null;
                }
            }
        }
        
        // XMLファイルが取得時しか処理しません。
        if (parser == null) {
            // null means no document could be opened; an empty list means the document was read
            // but nothing applied to this device.
            return null;
        }

        // データエリアの生成
        mDatas = new ArrayList<TutorialData>();
        
        // Name of the element just seen; cleared at each closing tag inside the top element.
        String startTagName = "";
        // True between the opening and closing max_juke_tutorial tags; screen elements outside
        // that element are ignored.
        boolean tutorialTag = false;
        int type;
        
        try {
            // タグの終了までループ
            while ((type = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
                // The event type is read first and next() is called at the bottom, so when
                // getScreenData returns while sitting on a closing screen tag, the next() below
                // steps past it.
                switch (type) {
                    case XmlPullParser.START_TAG:
                        // 開始タグ処理
                        startTagName = parser.getName();
                        if (startTagName == null) {
                            break;
                        }
                        MyLog.v(DEBUG, TAG, "getData: Tag='" + startTagName + "'");
                        
                        if (startTagName.equals(TARGET_TAG_TUTORIAL)) {
                            // トップタグの場合
                            String version = parser.getAttributeValue(null, TARGET_ATTR_TUTORIAL_VERSION);
                            if (startTagName != null && version != null) {
                                MyLog.v(DEBUG, TAG, "getData: Tag='" + startTagName + "', Version='" + version + "'");
                            }
                            
                            // トップタグ
                            tutorialTag = true;
                        
                        } else if (tutorialTag) {
                            // トップタグ配下のみ処理する。
                            if (startTagName.equals(TARGET_TAG_SCREEN)) {
                                // 画面タグの場合
                                String screenName = parser.getAttributeValue(null, TARGET_ATTR_SCREEN_NAME);

                                MyLog.v(DEBUG, TAG, "getData: screenName='" + screenName + "', mScreen='" + mScreen + "'");
                                // Example: with mScreen "music_player", a screen named "main_menu"
                                // is skipped and its children are then seen here as ordinary start
                                // tags, which match nothing; with mScreen null or "" every screen
                                // is handed on.
                                if (mScreen == null
                                        || mScreen.length() <= 0
                                        || (screenName != null && screenName.equals(mScreen))) {
                                    // getScreenData begins on this same start tag and returns on
                                    // the closing tag of a screen whose target matched; for a
                                    // screen with no matching target it keeps reading into the
                                    // following screens, so one call can cover several screen
                                    // elements.
                                    getScreenData(parser, ((mScreen == null) ? true : false));
                                }
                            }
                        }
                        break;
                        
                    case XmlPullParser.END_TAG:
                        // 終了タグ処理
                        MyLog.v(DEBUG, TAG, "getData: End Tag='" + startTagName + "'");
                        
                        if (tutorialTag) {
                            // Only the closing top element changes state here; any other closing
                            // tag just clears the name.
                            startTagName = parser.getName();
                            if (startTagName != null) {
                                if (startTagName.equals(TARGET_TAG_TUTORIAL)) {
                                    // トップタグの場合
                                    tutorialTag = false;
                                }
                                startTagName = "";
                            }
                        }
                        break;
                        
                    default:
                        break;
                }
                
                // An exception from next() ends the whole walk; entries added before it are still
                // returned.
                parser.next();
            }
        } catch (XmlPullParserException e) {
            MyLog.e(DEBUG, TAG, "getData: XmlPullParserException", e);
        } catch (IOException e) {
            MyLog.e(DEBUG, TAG, "getData: IOException", e);
        }
        
        // A later getData call assigns a fresh list to mDatas, so a list returned earlier is not
        // changed by it.
        return mDatas;
    }
    
    /**
     * スクリーンデータの取得
     * @param parser XMLファイルパーサ
     * @param getAllData true=スクリーンデータも追加する
     */
    private void getScreenData(XmlPullParser parser, boolean getAllData) {
        
        // Items gathered for the current screen; they reach mDatas only when that screen element
        // closes after a matching target.
        ArrayList<TutorialData> screenItems = new ArrayList<TutorialData>();
        // Set by a matching target element and cleared at each screen start tag; items are read
        // only while it is true, so target elements must come before the items they enable.
        boolean screenTag = false;
        int type;
        String startTagName = null;
        String screenName = null; 
        String screenTitle = null;
        String screenImage = null;
        try {
            while ((type = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        startTagName = parser.getName();
                        if (startTagName == null) {
                            break;
                        }
                        // Reached first for the start tag the caller stopped on, and again for
                        // each later screen when an earlier one had no matching target.
                        if (startTagName.equals(TARGET_TAG_SCREEN)) {
                            // スクリーン
                            screenName = parser.getAttributeValue(null, TARGET_ATTR_SCREEN_NAME);
                            screenTitle = parser.getAttributeValue(null, TARGET_ATTR_SCREEN_TITLE);
                            screenImage = parser.getAttributeValue(null, TARGET_ATTR_SCREEN_IMAGE);

                            MyLog.d(DEBUG, TAG, "getScreenData: Tag='" + startTagName + "'" +
                                                                ", screenName='" + screenName + "'" +
                                                                ", screenTitle='" + screenTitle + "'" +
                                                                ", screenImage='" + screenImage + "'");
                            
                            screenTag = false;
                            
                        } else if (startTagName.equals(TARGET_TAG_TARGET_MODEL)) {
                            // 対象機種・リージョン
                            String modelName = null;
                            String region = null;
                            // Both attributes are hexadecimal strings; a model of "-1" stands for
                            // every model, and an absent or unparseable region matches every
                            // region.
                            modelName = parser.getAttributeValue(null, TARGET_ATTR_TARGET_MODEL_NAME);
                            region = parser.getAttributeValue(null, TARGET_ATTR_TARGET_REGION);
                            boolean targetModel = false;
                            // A target element without a model attribute never enables the screen.
                            if (modelName != null) {
                                // 機種が設定済みの場合の処理
                                int targetRegion = -1;
                                if (region != null) {
                                    // 地域が設定済みの場合の処理
                                    try {
                                        // 16進数のto数値
                                        targetRegion = Integer.parseInt(region, 16);
                                    } catch (NumberFormatException e) {
                                        // 数値でない文字列
                                        MyLog.e(DEBUG, TAG, "getScreenData: Tag='" + startTagName + "'(region), NumberFormatException", e);
                                        // An unreadable region is treated like a missing one, so
                                        // it matches every region.
                                        targetRegion = -1;
                                    }
                                }
                                
                                if (modelName.equals("-1")) {
                                    MyLog.v(DEBUG, TAG, "getScreenData: TARGET# mModelName='" + mModelName + "', model='" + modelName + "'");
                                }
                                
                                // Example: model="-1" region="1" with mRegion 1 matches here; with
                                // mRegion 2 it falls to the else branch, where "-1" parses to -1
                                // and the region test fails again, so the screen stays disabled.
                                if (modelName.equals("-1") && (targetRegion == -1 || targetRegion == mRegion)) {
                                    // 全機種の場合は、地域のみチェックします。
                                    targetModel = true;
                                
                                } else {
                                    // 16進数のto数値
                                    int targetMode = -2;
                                    // Starts at -2 so that an unparseable model matches neither
                                    // the every-model value -1 nor any mModelName other than -2.
                                    try {
                                        // Example: "1a" parses to 26, which is compared with
                                        // mModelName as read in the constructor.
                                        targetMode = Integer.parseInt(modelName, 16);
                                    } catch (NumberFormatException e) {
                                        // 数値でない文字列
                                        MyLog.e(DEBUG, TAG, "getScreenData: Tag='" + startTagName + "'(model), NumberFormatException", e);
                                    }
                                    MyLog.v(DEBUG, TAG, "getScreenData: TARGET# mModelName='" + mModelName + "', modelName='" + targetMode + "'");
                                    
                                    
                                    // The -1 test also covers spellings that parse to -1 but fail
                                    // the string test above, such as "-01"; the region must still
                                    // match.
                                    if ((targetMode == mModelName || targetMode == -1)
                                            && (targetRegion == -1 || targetRegion == mRegion)) {
                                        targetModel = true;
                                    }
                                }
                            }
                            
                            // 対象機種の場合のみスクリーンを設定対象とします。
                            if (targetModel) {
                                // Several target elements in one screen act as alternatives: a
                                // later non-matching target does not clear the flag.
                                screenTag = true;
                            }
                            
                        } else if (screenTag && startTagName.equals(TARGET_TAG_ITEM)) {
                            // アイテム
                            TutorialData data = null;
                            // getItemData advances the shared parser to the item's closing tag, so
                            // the item's children are never seen by this loop.
                            data = getItemData(parser);
                            // null means an exclusion element matched, and the item is dropped.
                            if (data != null) {
                                screenItems.add(data);
                            }
                        }
                        
                        break;
                        
                    case XmlPullParser.END_TAG:
                        startTagName = parser.getName();
                        if (startTagName == null) {
                            break;
                        }
                        // Closing tags of screens without a matching target fall through, and the
                        // loop goes on into the next screen.
                        if (startTagName.equals(TARGET_TAG_SCREEN)) {
                            // スクリーン
                            if (screenTag) {
                                // スクリーンを設定対象とする場合
                                if (getAllData) {
                                    
                                    // For the dj_sampling_maker screen on models 46, 47, 49 or 50
                                    // in region 3, the header entry is left out but the screen's
                                    // items are still added.
                                    if (screenName != null
                                            && screenName.equals(TUTORIAL_SCREEN_NAME_DJ_SAMPLING_MAKER)) {
                                        // サンプリングメイカーの場合
                                        if ((mModelName == 46 || mModelName == 47
                                                || mModelName == 49 || mModelName == 50)
                                                    && mRegion == 3) {
                                            // 特定機種かつ特定地域の場合はスクリーンデータを追加しません
                                            if (!screenItems.isEmpty()) {
                                                mDatas.addAll(screenItems);
                                            }
                                            // Returning here skips only the header code below; the
                                            // items were already added just above.
                                            return;
                                        }
                                    }
                                    
                                    // スクリーン全て取得する場合
                                    if (screenTitle != null) { // タイトル属性があればタイトル、なければスクリーン名を使用
                                        // スクリーンデータを作成します。
                                        mDatas.add(createScreenData(screenTitle, screenImage));
                                        
                                    } else if (screenName != null) {
                                        // Falls back to the screen name when there is no title
                                        // attribute; with neither, no header entry is added,
                                        // though the items still are.
                                        mDatas.add(createScreenData(screenName, screenImage));
                                    }
                                }
                                
                                // スクリーンデータのリストを登録します。
                                if (!screenItems.isEmpty()) {
                                    // When a header is added it comes just before its items, so
                                    // the list reads as each screen's header followed by its
                                    // items.
                                    mDatas.addAll(screenItems);
                                }
                                
                                // スクリーンタグの終了
                                return;
                            }
                        }
                        
                        break;

                    default:
                        break;
                };
                
                // The parser only moves forward here, never inside a case, so the return
                // statements above leave it on the closing screen tag for getData to step past.
                parser.next();
            }
        } catch (XmlPullParserException e) {
            // On a parse error the current screen's items are not added; getData then reads the
            // event type again from wherever the parser stopped.
            MyLog.e(DEBUG, TAG, "getScreenData: XmlPullParserException", e);
        } catch (IOException e) {
            MyLog.e(DEBUG, TAG, "getScreenData: IOException", e);
        }
    }
    
    /**
     * アイテムデータの取得
     * @param parser XMLファイルパーサ
     * @return アイテムデータ（除外対象の場合はnull）
     */
    private TutorialData getItemData(XmlPullParser parser) {
        
        // name is read from the item element for logging only; title, image and the description
        // are what get passed on.
        String name = null;
        String image = null;
        String title = null;
        
        boolean valueTag = false;
        String startTagName = null; 
        String endTagName = null; 
        // Style in effect for the next piece of text; a style start tag replaces it rather than
        // adding to it.
        int style = TUTORIAL_STYLE_NORMAL;
        // Cleared by a matching exclusion element; at the closing item tag it decides whether an
        // entry or null is returned.
        boolean getItemData = true;
        int type;
        // Used both to emit a break for br tags and to split text into lines; String.split treats
        // it as a regular expression.
        String br = System.getProperty("line.separator");
        // テキスト部分のデータ格納
        SpannableStringBuilder styleDescription = new SpannableStringBuilder();
        
        try {
            // Entered with the parser on the item start tag that getScreenData just saw.
            while ((type = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        startTagName = parser.getName();
                        if (startTagName == null) {
                            break;
                        }
                        // Resets the exclusion flag and reads the attributes; getScreenData makes
                        // one call per item, so this runs once per call.
                        if (startTagName.equals(TARGET_TAG_ITEM)) {
                            // アイテム
                            name = parser.getAttributeValue(null, TARGET_ATTR_ITEM_NAME);
                            title = parser.getAttributeValue(null, TARGET_ATTR_ITEM_TITLE);
                            image = parser.getAttributeValue(null, TARGET_ATTR_ITEM_IMAGE);
                            MyLog.v(DEBUG, TAG, "getItemData: Tag='" + startTagName + "', Name='" + name +  "', image='" + image + "', title='" + title + "'");
                            
                            getItemData = true;

                        } else if (startTagName.equals(TARGET_TAG_ITEM_VALUE)) {
                            // Text events and style tags are handled only while this is set; the
                            // closing item_value tag clears it.
                            valueTag = true;
                        
                        } else if (startTagName.equals(TARGET_TAG_EXCLUSION_MODEL)) {
                            // 除外機種・リージョン(アイテム情報は取得しない)
                            String modelName = null;
                            String region = null;
                            // Same matching rules as target elements in getScreenData, with the
                            // opposite effect: a match removes the item.
                            modelName = parser.getAttributeValue(null, TARGET_ATTR_TARGET_MODEL_NAME);
                            region = parser.getAttributeValue(null, TARGET_ATTR_TARGET_REGION);
                            // true means keep the item; an exclusion element without a model
                            // attribute removes nothing.
                            boolean targetModel = true;
                            if (modelName != null) {
                                // 機種が設定済みの場合の処理
                                int targetRegion = -1;
                                if (region != null) {
                                    // 地域が設定済みの場合の処理
                                    try {
                                        // 16進数のto数値
                                        targetRegion = Integer.parseInt(region, 16);
                                    } catch (NumberFormatException e) {
                                        // 数値でない文字列
                                        MyLog.e(DEBUG, TAG, "getItemData: Tag='" + startTagName + "'(region), NumberFormatException", e);
                                        // An unreadable region is treated as missing, so the
                                        // exclusion applies in every region.
                                        targetRegion = -1;
                                    }
                                }
                                
                                // Example: model="-1" with no region attribute excludes the item
                                // on every device.
                                if (modelName.equals("-1") && (targetRegion == -1 || targetRegion == mRegion)) {
                                    // 全機種の場合は、地域のみチェックします。
                                    targetModel = false;
                                
                                } else {
                                    // 16進数のto数値
                                    int targetMode = -1;
                                    // targetMode stays -1 when the model does not parse, which
                                    // excludes only when mModelName is also -1, the value kept
                                    // when no application object was found.
                                    try {
                                        targetMode = Integer.parseInt(modelName, 16);
                                    } catch (NumberFormatException e) {
                                        // 数値でない文字列
                                        MyLog.e(DEBUG, TAG, "getItemData: Tag='" + startTagName + "'(model), NumberFormatException", e);
                                    }
                                    MyLog.v(DEBUG, TAG, "getItemData: EXCLUSION# mModelName='" + mModelName + "', modelName='" + targetMode + "'");
                                    
                                    // 除外機種のみ処理
                                    if (targetMode == mModelName && (targetRegion == -1 || targetRegion == mRegion)) {
                                        // Unlike the target check, a value that parses to -1 here
                                        // only matches an mModelName of -1.
                                        targetModel = false;
                                    }
                                }
                            }
                            
                            // 除外対象の場合はアイテム情報を取得しません。
                            if (!targetModel) {
                                // Once cleared the flag stays cleared for this item, so any one
                                // matching exclusion element is enough.
                                getItemData = false;
                            }
                            
                        } else if (valueTag) {
                            // 説明文の整形
                            if (startTagName.equals(TARGET_TAG_BR)) {
                                // 改行の場合
                                styleDescription.append(br);
                                
                            } else if (startTagName.equals(TARGET_TAG_STYLE_BOLD)) {
                                // 太字の場合
                                style = TUTORIAL_STYLE_BOLD;
                                
                            } else if (startTagName.equals(TARGET_TAG_STYLE_ITALIC)) {
                                // 斜体の場合
                                style = TUTORIAL_STYLE_ITALIC;
                                
                            } else if (startTagName.equals(TARGET_TAG_STYLE_UNDER_LINE)) {
                                // 下線の場合
                                style = TUTORIAL_STYLE_UNDER_LINE;
                                
                            } else if (startTagName.equals(TARGET_TAG_STYLE_BIG)) {
                                // 大きい文字の場合
                                style = TUTORIAL_STYLE_BIG;
                                
                            } else if (startTagName.equals(TARGET_TAG_STYLE_SMALL)) {
                                // 小さい文字の場合
                                style = TUTORIAL_STYLE_SMALL;
                                
                            } else if (startTagName.equals(TARGET_TAG_STYLE_SUB)) {
                                // 下付き文字の場合
                                style = TUTORIAL_STYLE_SUB;
                                
                            } else if (startTagName.equals(TARGET_TAG_STYLE_SUP)) {
                                // 上付き文字の場合
                                style = TUTORIAL_STYLE_SUP;
                                
                            } else if (startTagName.equals(TARGET_TAG_STYLE_TT)) {
                                // 等幅文字の場合
                                style = TUTORIAL_STYLE_TT;
                                
                            } else if (startTagName.equals(TARGET_TAG_STYLE_STRONG)) {
                                // 強調の場合
                                style = TUTORIAL_STYLE_STRONG;
                            }
                        }
                        
                        // Both names are cleared after each start tag; they are only read within
                        // the event that set them.
                        startTagName = "";
                        endTagName = "";
                        break;
                        
                    case XmlPullParser.END_TAG:
                        endTagName = parser.getName();
                        if (endTagName == null) {
                            break;
                        }
                        // The closing item tag ends this call; the parser is left on it for the
                        // loop in getScreenData to advance.
                        if (endTagName.equals(TARGET_TAG_ITEM)) {
                            if (getItemData) {
                                // アイテムデータを作成します。
                                return createItemData(title, image, styleDescription);
                            } else {
                                // null tells getScreenData to skip this item.
                                return null;
                            }
                            
                        } else if (valueTag) {
                            // アイテムの説明文補正
                            if (endTagName.equals(TARGET_TAG_ITEM_VALUE)) {
                                // 説明文のデータの終了
                                valueTag = false;
                                
                            } else if (  (endTagName.equals(TARGET_TAG_STYLE_UNDER_LINE) 
                                            && style == TUTORIAL_STYLE_UNDER_LINE)
                                      || (endTagName.equals(TARGET_TAG_STYLE_ITALIC) 
                                            && style == TUTORIAL_STYLE_ITALIC)
                                      || (endTagName.equals(TARGET_TAG_STYLE_BOLD) 
                                            && style == TUTORIAL_STYLE_BOLD)
                                      || (endTagName.equals(TARGET_TAG_STYLE_BIG) 
                                            && style == TUTORIAL_STYLE_BIG)
                                      || (endTagName.equals(TARGET_TAG_STYLE_SMALL) 
                                            && style == TUTORIAL_STYLE_SMALL)
                                      || (endTagName.equals(TARGET_TAG_STYLE_SUB) 
                                            && style == TUTORIAL_STYLE_SUB)
                                      || (endTagName.equals(TARGET_TAG_STYLE_SUP) 
                                            && style == TUTORIAL_STYLE_SUP)
                                      || (endTagName.equals(TARGET_TAG_STYLE_TT) 
                                            && style == TUTORIAL_STYLE_TT)
                                      || (endTagName.equals(TARGET_TAG_STYLE_STRONG)
                                            && style == TUTORIAL_STYLE_STRONG )) {
                                // 現在のスタイルの終了タグの場合はNORMALに戻します。
                                style = TUTORIAL_STYLE_NORMAL;
                            }
                        }
                        endTagName = "";
                        break;
                        
                    // Text outside item_value, such as text placed directly inside an item
                    // element, adds nothing.
                    case XmlPullParser.TEXT:
                        if (valueTag) {
                            String value = parser.getText();
                            if (value != null) {
                                MyLog.v(DEBUG, TAG, value);
                                // 改行毎に文字列を変換します。
                                String[] values = value.split(br);
                                if (values != null) {
                                    for (String line : values) {
                                        if (line != null) {
                                            // Trimming also removes spaces next to style tags:
                                            // "Turn <b>on</b> now" arrives as three text events
                                            // and yields "Turn", bold "on", "now" joined as
                                            // "Turnonnow".
                                            String text = line.trim();
                                            // A line that trims to nothing becomes one space, so
                                            // "\n  abc" gives " abc"; String.split drops trailing
                                            // empty pieces, so text ending in a line break adds
                                            // nothing for that break.
                                            if (text.length() == 0) {
                                                text = " ";
                                            }
                                            
                                            // Each styled piece is wrapped in its tag and parsed
                                            // by Html.fromHtml, so the resulting spans are
                                            // appended to styleDescription; plain text is appended
                                            // as is, without HTML parsing.
                                            switch (style) {
                                                case TUTORIAL_STYLE_UNDER_LINE:
                                                    styleDescription.append(Html.fromHtml("<"+TARGET_TAG_STYLE_UNDER_LINE+">" +text+ "</"+TARGET_TAG_STYLE_UNDER_LINE+">"));
                                                    break;
                                                    
                                                case TUTORIAL_STYLE_ITALIC:
                                                    styleDescription.append(Html.fromHtml("<"+TARGET_TAG_STYLE_ITALIC+">" +text+ "</"+TARGET_TAG_STYLE_ITALIC+">"));
                                                    break;
                                                    
                                                case TUTORIAL_STYLE_BOLD:
                                                    styleDescription.append(Html.fromHtml("<"+TARGET_TAG_STYLE_BOLD+">" +text+ "</"+TARGET_TAG_STYLE_BOLD+">"));
                                                    break;
                                                    
                                                case TUTORIAL_STYLE_BIG:
                                                    styleDescription.append(Html.fromHtml("<"+TARGET_TAG_STYLE_BIG+">" +text+ "</"+TARGET_TAG_STYLE_BIG+">"));
                                                    break;
                                                    
                                                case TUTORIAL_STYLE_SMALL:
                                                    styleDescription.append(Html.fromHtml("<"+TARGET_TAG_STYLE_SMALL+">" +text+ "</"+TARGET_TAG_STYLE_SMALL+">"));
                                                    break;
                                                    
                                                case TUTORIAL_STYLE_SUB:
                                                    styleDescription.append(Html.fromHtml("<"+TARGET_TAG_STYLE_SUB+">" +text+ "</"+TARGET_TAG_STYLE_SUB+">"));
                                                    break;
                                                    
                                                case TUTORIAL_STYLE_SUP:
                                                    styleDescription.append(Html.fromHtml("<"+TARGET_TAG_STYLE_SUP+">" +text+ "</"+TARGET_TAG_STYLE_SUP+">"));
                                                    break;
                                                    
                                                case TUTORIAL_STYLE_TT:
                                                    styleDescription.append(Html.fromHtml("<"+TARGET_TAG_STYLE_TT+">" +text+ "</"+TARGET_TAG_STYLE_TT+">"));
                                                    break;
                                                    
                                                case TUTORIAL_STYLE_STRONG:
                                                    styleDescription.append(Html.fromHtml("<"+TARGET_TAG_STYLE_STRONG+">" +text+ "</"+TARGET_TAG_STYLE_STRONG+">"));
                                                    break;
                                                    
                                                case TUTORIAL_STYLE_NORMAL:
                                                default:
                                                    styleDescription.append(text);
                                                    break;
                                            };
                                            MyLog.v(DEBUG, TAG, ">" + line);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                        
                    default:
                        break;
                };
                
                // The parser moves forward only here, and the returns above leave it on the
                // closing item tag; if the document ends or a parse error is thrown first, control
                // drops to the final createItemData call, which builds an entry even when
                // getItemData was cleared.
                parser.next();
            }
        } catch (XmlPullParserException e) {
            MyLog.e(DEBUG, TAG, "getItemData: XmlPullParserException", e);
        } catch (IOException e) {
            MyLog.e(DEBUG, TAG, "getItemData: IOException", e);
        }
        
        // アイテムデータを作成します。
        return createItemData(title, image, styleDescription);
    }
    
    /**
     * Resolves a drawable by its resource name at run time; returns 0 when the name is null, the
     * activity or its Resources is missing, or no drawable has that name, as
     * Resources.getIdentifier returns 0 for unknown names.
     */
    private int getImageResId(String imageName) {

        int imageId = 0;
        
        Resources res = null;
        String packageName = null;
        
        if (mActivity != null) {
            res = mActivity.getResources();
            packageName = mActivity.getPackageName();
        }

        if (imageName != null && res != null && packageName != null) {
            imageId = res.getIdentifier(imageName, "drawable", packageName);
        }
        return imageId;
    }
    
    /**
     * アイテムデータの生成
     * @param title タイトル文字
     * @param image 画像名
     * @param description 説明文
     * @return アイテムデータ
     */
    private TutorialData createItemData(String title, String image, CharSequence description) {

        // A 0 from getImageResId means no image was found; it is passed on unchanged.
        int imageResId = getImageResId(image);
        
        String titleStr = title;
        // A null title or description is replaced with an empty string, so these arguments to
        // TutorialData are never null.
        if (title == null) {
            titleStr = new String("");
        }
        
        CharSequence descriptionData = description;
        if (description == null) {
            descriptionData = new String("");
        }
        
        MyLog.v(DEBUG, TAG, "createItemData: title='" + titleStr + "', description='" + descriptionData + "', imageId='" + imageResId + "'");
        
        // Items use the three-argument form; createScreenData uses the two-argument form, which
        // has no description.
        return new TutorialData(titleStr, imageResId, descriptionData);
    }
    
    /**
     * スクリーンデータの生成
     * @param title タイトル文字
     * @param image 画像名
     * @return スクリーンデータ
     */
    private TutorialData createScreenData(String title, String image) {

        // Screen header entries resolve their image by name the same way as items.
        int imageResId = getImageResId(image);
        
        String titleStr = title;
        if (title == null) {
            titleStr = new String("");
        }
        
        MyLog.v(DEBUG, TAG, "createScreenData: title='" + titleStr + "', imageId='" + imageResId + "'");
        
        return new TutorialData(titleStr, imageResId);
    }
}
