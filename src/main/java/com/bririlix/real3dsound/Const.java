/*
 * Collects the app's fixed settings as interface fields, which are implicitly public, static and
 * final. They cover build flags, a cross-promotion list with a parallel icon array, remote file
 * locations and refresh intervals, ad identifiers and initial weights, market and language codes,
 * and the sound catalogue. The catalogue is two 48-row tables that list ids 1 to 48 in the same
 * order. mySoundRes gives each id a key equal to 100 plus the id, a raw sound, a picture and a
 * button drawable. mySoundName gives Persian and English titles and a duration string, written
 * either as a plain number such as 10 or with a colon such as 01:20.
 */
package com.bririlix.real3dsound;

import com.bririlix.real3dsoundfree.R;

/**
 * Primitive and String fields set from constant expressions are compile-time constants, and the
 * compiler copies their values into every class that uses them, so changing one means recompiling
 * those classes as well. Array fields are shared final references whose elements can still be
 * written at run time, so any code that writes to them changes the value for every reader.
 */
public interface Const {

    int VERSION_CODE = 2;
    /**
     * Being a compile-time constant, this false value is fixed into any branch that tests it in
     * other classes when those classes are compiled.
     */
    boolean PAID_VERSION = false;
    String TAG = "AAA";
    String APP_LANGUAGE = "en";
    String DEF_FONT = "PYekan";
    /**
     * Concatenated into messageLink and updateLink, so the remote file names end in message_ or
     * setting_ followed by this code and .txt. It holds the same text as the last of the MARKET_
     * codes below.
     */
    String APP_MARKET = "googleplay";
    String APP_NUMBER = "";

    //----------------------- Product Ids -----------------------
    String BUY_PRODUCT1 = "buy_real3dsoundsfree";

    /**
     * Each row holds three strings in a fixed order: a Persian title, a short Persian description
     * and a market details URI for one package. Rows are paired by index with MY_APP_LIST_ICON, so
     * both arrays hold 12 entries. A row added, removed or reordered here must be changed at the
     * same index there.
     */
    String[][] MY_APP_LIST = {
            {"رادیو تلویزیون همراه",
                    "شبکه های ملی، برون مرزی، خارجی، ورزشی (کاملا رایگان) ...",
                    "market://details?id=com.bririlix.tv"},
            {"ترانه های کودکانه",
                    "ترانه های زیبای کودک همراه با انیمیشن ها و تصاویر زیبا...",
                    "market://details?id=com.bririlix.childrensongs"},
            {"صدای حیوانات (آموزش کودکان)",
                    "آشنایی کودکان با شکل و صدای حیوانات. جغد و گرگ و جوجه و ...",
                    "market://details?id=com.bririlix.animalsound"},
            {"تکنیکال بورس",
                    "آموزش جامع تکنیکال به همراه مثال های عملی تحلیل تکنیکال و ...",
                    "market://details?id=com.bririlix.technical"},
            {"فرهنگ نام ایرانی",
                    "مجموعه کاملی از نام های ایرانی، فراوانی نام، شناسنامه و ...",
                    "market://details?id=com.bririlix.name"},
            {"بازی لغت چی؟",
                    "جذاب و مرحله ای با گروه بندی سینما کارتون ورزش ...",
                    "market://details?id=com.bririlix.words"},
            {"بازی چقدر میدونی؟",
                    "ذهن و معلومات خود را به چالش بکشید و ...",
                    "market://details?id=com.bririlix.youknow"},
            {"آموزش بورس + تکنیکال",
                    "آموزش جامع بورس و تکنیکال، اخبار، شاخص ها، کارگزاران و ...",
                    "market://details?id=com.bririlix.bourse"},
            {"داستان شب (کاملا رایگان)",
                    "مجموعه کاملی از داستان های عاشقانه، طنز، ترسناک، پندآموز و ...",
                    "market://details?id=com.bririlix.dastan"},
            {"تبدیل تاریخ",
                    "تبدیل تاریخ میلادی، شمسی و قمری به یکدیگر، محاسبه سن و ...",
                    "market://details?id=com.bririlix.dateconvert"},
            {"شگفتی ها و عجایب",
                    "انسانهای عجیب، موجودات و غذاهای عجیب؛  ترسناکترین مکان ها و ...",
                    "market://details?id=com.bririlix.ajayeb"},
            {"دنیای شاد حیوانات",
                    "شادی حیوانات مزرعه با میکس صداهای موزیکال شاد...",
                    "market://details?id=com.bririlix.real3dsound"}};

    /**
     * Drawable ids in the same order as the MY_APP_LIST rows. The length, 12, has to stay equal to
     * that array's length, or a consumer that pairs the two by position will read past the shorter
     * one or show the wrong icon.
     */
    int[] MY_APP_LIST_ICON = new int[]
            {R.drawable.app_tv,
                    R.drawable.app_childrensongs,
                    R.drawable.app_animalsound,
                    R.drawable.app_technical,
                    R.drawable.app_name,
                    R.drawable.app_words,
                    R.drawable.app_youknow,
                    R.drawable.app_bourse,
                    R.drawable.app_dastan,
                    R.drawable.app_dateconvert,
                    R.drawable.app_ajayeb,
                    R.drawable.app_animalringtone};

    //---------------------- our links ------------------------------
    String ExtPath = "/vendorapp/real3dsoundsfree/";
    /**
     * Since APP_MARKET is itself a constant, this whole concatenation is a compile-time constant.
     * A new market code therefore only takes effect here after recompiling.
     */
    String messageLink = "http://vendorapp.example/remote/real3dsoundsfree/message_" + APP_MARKET + ".txt";
    String myAppLink = "http://vendorapp.example/applist/";
    /**
     * Built the same way as messageLink, with a setting_ prefix in place of message_.
     */
    String updateLink = "http://vendorapp.example/remote/real3dsoundsfree/setting_" + APP_MARKET + ".txt";
    String appDirectDownloadLink = "http://vendorapp.example/download/";
    String statLink = "http://vendorapp.example/remote/stat/stat.php";
    /**
     * Twelve hours in milliseconds. 24*60*60*1000 is 86,400,000, which is computed in int
     * arithmetic, halved to 43,200,000 and only then widened to long. Any change to the factors
     * that pushes the product past 2,147,483,647 overflows the int before the widening takes
     * place.
     */
    long UPDATE_DURATION = 24 * 60 * 60 * 1000 / 2;
    /**
     * One hour: 1*60*60*1000 gives 3,600,000 milliseconds, well inside the int range before
     * widening.
     */
    long ERROR_DURATION = 1 * 60 * 60 * 1000;
    String myMessageFileName = "message.xml";

    //---------------------------------- AD Names -----------------------
    public static enum AD_TYPE {
        /**
         * An enum nested in an interface is implicitly public and static. Ordinals follow the
         * declaration order, so AD_DISABLE is 0 and AD_ALL is 1. Inserting a constant shifts every
         * later ordinal, which matters wherever ordinals are stored or compared.
         */
        AD_DISABLE, AD_ALL, AD_Adad, AD_AdMob, AD_AdAppBrain,
        AD_AdStartApp, AD_AdMobileCore, AD_AdToApp
    }

    //---------------------------------- client AD Id -----------------------
    String ioDisplayAppID = "YOUR_IODISPLAY_APP_ID";
    String ioDisplayPlacementID = "YOUR_IODISPLAY_PLACEMENT_ID";
    String AdadID = "";
    String AdToAppKEY = "YOUR_ADTOAPP_KEY";
    String AdMobIntegrationID = "";
    String AdMobIntegrationURL = "";
    String StartApp_DeveloperID = "YOUR_STARTAPP_DEVELOPER_ID";
    String StartApp_AppID = "YOUR_STARTAPP_APP_ID";
    String FlurryID = "YOUR_FLURRY_API_KEY";

    //------------------------- initial Ad Setting ----------------------
    int init_AD_Adad_Percent = 0;
    int init_AD_AdMob_Percent = 0;
    int init_AD_Rotate_Period = 59;
    int init_AD_NoFill_Percent = 0;
    int init_AD_DgAd_Percent = 0;
    int init_AD_AppBrain_Percent = 0;
    int init_AD_StartApp_Percent = 0;
    int init_AD_MobileCore_Percent = 0;
    /**
     * The three exit values total 0 + 300 + 700 = 1000, while every non-exit percent field above
     * is 0.
     */
    int init_EXIT_AD_No_Fill_Percent = 0;
    int init_EXIT_AD_AppBrain_Percent = 300;
    int init_EXIT_AD_AdToApp_Percent = 700;

    //---------------------- market ------------------------------
    String MARKET_AVVALMARKET = "avvalmarket";
    /**
     * These are lowercase market codes. APP_MARKET is compared against none of them in this file;
     * it only shares its text with the last one.
     */
    String MARKET_BAZAAR = "bazaar";
    String MARKET_CANDO = "cando";
    String MARKET_MYKET = "myket";
    String MARKET_IRANAPPS = "iranapps";
    String MARKET_PARSHUB = "parshub";
    String MARKET_GOOGLEPLAY = "googleplay";
    boolean iranapp = false;

    /**
     * APP_LANGUAGE above holds the same text as LANGUAGE_EN.
     */
    String LANGUAGE_EN = "en";
    String LANGUAGE_FA = "fa";

    //---------------------- settings ------------------------------
    int TYPE_NOT_CONNECTED = 0, TYPE_WIFI = 1, TYPE_MOBILE = 2;
    /**
     * The TYPE_ values on the line above are 0, 1 and 2, and the ANIM_ values here are 0 and 1.
     * The two groups reuse the same integers, so a stored value only has meaning alongside the
     * group it came from.
     */
    int ANIM_NO = 0, ANIM_SHOW = 1;

    //---------------------- REWARD VIDEO ------------------------------
    int REWARD_VIDEO_CLICK_COUNT = 7;
    int REWARD_VIDEO_COUNT = 5;

    //---------------------- APP SETTING ------------------------------
    int FREE_ITEMS = 10;

    //---------------------------------------------------------------------
    /*            Sound Configurations      */
    //---------------------------------------------------------------------
    int SOUND_DEFAULT_REPEAT = 0;
    /**
     * The repeat modes are 0 and 1, and SOUND_KEY1 and SOUND_KEY2 below reuse 1 and 2. These small
     * keys are separate from the 101 to 148 values held in column 1 of mySoundRes.
     */
    int SOUND_FORCE_NO_REPEAT = 1;
    int SOUND_KEY1 = 1;
    int SOUND_KEY2 = 2;
    int SOUND_REPEAT_TIME = 9;
    int SOUND_MAXIMUM_SIMULTANEOUS = 1;             //maximum simultaneous playing sound


    /* List of Sounds:
        Id, Key, Sound Resource, Picture, Button
     */
    int[][] mySoundRes = new int[][]{
            {1, 101, R.raw.sound1, R.drawable.pic1, R.drawable.btn_play},
            {2, 102, R.raw.sound2, R.drawable.pic2, R.drawable.btn_play},
            {3, 103, R.raw.sound3, R.drawable.pic3, R.drawable.btn_play},
            {4, 104, R.raw.sound4, R.drawable.pic4, R.drawable.btn_play},
            {5, 105, R.raw.sound5, R.drawable.pic5, R.drawable.btn_play},
            {6, 106, R.raw.sound6, R.drawable.pic6, R.drawable.btn_play},
            {7, 107, R.raw.sound7, R.drawable.pic7, R.drawable.btn_play},
            {8, 108, R.raw.sound8, R.drawable.pic8, R.drawable.btn_play},
            {9, 109, R.raw.sound9, R.drawable.pic9, R.drawable.btn_play},
            {10, 110, R.raw.sound10, R.drawable.pic10, R.drawable.btn_play},
            {11, 111, R.raw.sound11, R.drawable.pic11, R.drawable.btn_play},
            {12, 112, R.raw.sound12, R.drawable.pic12, R.drawable.btn_play},
            {13, 113, R.raw.sound13, R.drawable.pic13, R.drawable.btn_play},
            {14, 114, R.raw.sound14, R.drawable.pic14, R.drawable.btn_play},
            {15, 115, R.raw.sound15, R.drawable.pic15, R.drawable.btn_play},
            {16, 116, R.raw.sound16, R.drawable.pic16, R.drawable.btn_play},
            {17, 117, R.raw.sound17, R.drawable.pic17, R.drawable.btn_play},
            {18, 118, R.raw.sound18, R.drawable.pic18, R.drawable.btn_play},
            {19, 119, R.raw.sound19, R.drawable.pic19, R.drawable.btn_play},
            {20, 120, R.raw.sound20, R.drawable.pic20, R.drawable.btn_play},
            {21, 121, R.raw.sound21, R.drawable.pic21, R.drawable.btn_play},
            {22, 122, R.raw.sound22, R.drawable.pic22, R.drawable.btn_play},
            {23, 123, R.raw.sound23, R.drawable.pic23, R.drawable.btn_play},
            {24, 124, R.raw.sound24, R.drawable.pic24, R.drawable.btn_play},
            {25, 125, R.raw.sound25, R.drawable.pic25, R.drawable.btn_play},
            {26, 126, R.raw.sound26, R.drawable.pic26, R.drawable.btn_play},
            {27, 127, R.raw.sound27, R.drawable.pic27, R.drawable.btn_play},
            {28, 128, R.raw.sound28, R.drawable.pic28, R.drawable.btn_play},
            {29, 129, R.raw.sound29, R.drawable.pic29, R.drawable.btn_play},
            {30, 130, R.raw.sound30, R.drawable.pic30, R.drawable.btn_play},
            {31, 131, R.raw.sound31, R.drawable.pic31, R.drawable.btn_play},
            {32, 132, R.raw.sound32, R.drawable.pic32, R.drawable.btn_play},
            {33, 133, R.raw.sound33, R.drawable.pic33, R.drawable.btn_play},
            {34, 134, R.raw.sound34, R.drawable.pic34, R.drawable.btn_play},
            {35, 135, R.raw.sound35, R.drawable.pic35, R.drawable.btn_play},
            {36, 136, R.raw.sound36, R.drawable.pic36, R.drawable.btn_play},
            {37, 137, R.raw.sound37, R.drawable.pic37, R.drawable.btn_play},
            {38, 138, R.raw.sound38, R.drawable.pic38, R.drawable.btn_play},
            {39, 139, R.raw.sound39, R.drawable.pic39, R.drawable.btn_play},
            {40, 140, R.raw.sound40, R.drawable.pic40, R.drawable.btn_play},
            {41, 141, R.raw.sound41, R.drawable.pic41, R.drawable.btn_play},
            {42, 142, R.raw.sound42, R.drawable.pic42, R.drawable.btn_play},
            {43, 143, R.raw.sound43, R.drawable.pic43, R.drawable.btn_play},
            {44, 144, R.raw.sound44, R.drawable.pic44, R.drawable.btn_play},
            {45, 145, R.raw.sound45, R.drawable.pic45, R.drawable.btn_play},
            {46, 146, R.raw.sound46, R.drawable.pic46, R.drawable.btn_play},
            {47, 147, R.raw.sound47, R.drawable.pic47, R.drawable.btn_play},
            {48, 148, R.raw.sound48, R.drawable.pic48, R.drawable.btn_play}
    };
    // Id, Persian Name, English Name, Duration
    String[][] mySoundName = new String[][]{
            {"1", "سشوار", "Hairdryer", "10"},
            {"2", "ماشین مسابقه ی", "Car Race", "37"},
            {"3", "آرایشگاه", "virtual barber shop", "4:38"},
            {"4", "دلهره آور", "Scary Ghost", "23"},
            {"5", "صدای بچه", "Baby Sound", "30"},
            {"6", "بارش باران", "Rain", "01:01"},
            {"7", "تیکآف هواپیما", "Takeoff the Airplane", "28"},
            {"8", "هلی کوپتر", "Helicopter", "14"},
            {"9", "بازی پینگ پونگ", "Ping Pong", "12"},
            {"10", "فضایی ها", "Alien", "8"},
            {"11", "ساحل", "Beach", "28"},
            {"12", "امواج دریا", "Sea Waves", "01:20"},
            {"13", "استارت ماشین", "Turn on the Car", "25"},
            {"14", "قطار", "Train", "28"},
            {"15", "طوفان", "Storm", "18"},
            {"16", "طوفان", "Thunderstorms", "19"},
            {"17", "صدای ترسناک", "Scary Sounds", "27"},
            {"18", "صدای سگ ها", "Dog", "32"},
            {"19", "رودخانه", "River", "01:00"},
            {"20", "آتش بازی", "Fire Works", "34"},
            {"21", "ماشین", "Car", "13"},
            {"22", "شماره گیری تلفن", "Dial Phone Number", "18"},
            {"23", "نوشیدنی", "Cold Drink", "6"},
            {"24", "جیرجیرک", "Cricket", "13"},
            {"25", "عقاب", "Eagle", "19"},
            {"26", "شنا در رودخانه", "Swimming in River", "26"},
            {"27", "مسابقه موتور سواری", "Bike Race", "17"},
            {"28", "ماشین", "Car Come And Go", "15"},
            {"29", "ترسناک", "Scary", "16"},
            {"30", "خروس", "Rooster", "19"},
            {"31", "هواپیما", "Aeroplane", "11"},
            {"32", "آواز پرندگان", "Birds Singing Nearby River", "25"},
            {"33", "کشتی", "Ship", "6"},
            {"34", "ماشین پلیس", "Police Car", "7"},
            {"35", "حیوانات جنگل", "Jungle", "29"},
            {"36", "موتور سیکلت", "Motorcycle", "13"},
            {"37", "ویولون", "Violin", "77"},
            {"38", "مرغ", "Hen And Cricket", "20"},
            {"39", "رودخانه", "River", "5"},
            {"40", "سیل دریایی", "Seagull", "17"},
            {"41", "ماشین", "Car", "29"},
            {"42", "اسب", "Horse", "9"},
            {"43", "هلی کوپتر", "Helicopter", "10"},
            {"44", "موتور", "Motorbike Leave", "16"},
            {"45", "حرکت ماشین", "Car Leave", "18"},
            {"46", "آوای پرندگان", "Bird", "28"},
            {"47", "قایقی در دریا", "At The Boat In Sea", "30"},
            {"48", "قطره آن", "Drop Water", "4"},

    };
}
