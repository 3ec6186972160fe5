/*
 * A grab-bag of Android helpers for the app's screens. It picks typefaces by UI language and shows
 * toasts, network checks and package or version lookups. It reads reward counts from a preference
 * database, builds intents and web links for the configured app market, and builds popup dialogs,
 * the app-wide sound manager and expand/collapse height animations. Constructing a Util stores the
 * activity, sets the shared static context, opens the "UserInfo" preferences and the preference
 * database, and sets up sounds before caching the default face. Static helpers such as
 * getMarketName read that static context, so they need a Util to have been constructed first.
 */
package com.bririlix.real3dsound;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.bririlix.real3dsoundfree.R;

import java.util.List;
import java.util.Random;

public class Util {

    /**
     * Shared by every Util instance and overwritten by each constructor call, so static helpers
     * and all instances use whichever context was passed last.
     */
    static Context context;
    Activity activity;
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    /**
     * Kept static so the instance toast method can cancel the previous toast from any Util before
     * showing a new one, and messages don't queue up.
     */
    static Toast toast;
    /**
     * Both hold face(context, ""), the language-dependent default face used by the dialogs.
     */
    Typeface face, face3;
    /**
     * Preference store used for sound state, reward counts, version and message-number values,
     * fetched through getInstance so instances share it.
     */
    private SharedPreferencesDatabase prefDB;

    /**
     * initSounds needs prefDB, so prefDB must be assigned before that call; the faces are resolved
     * afterwards from the same context.
     */
    public Util(Activity act, Context ctx) {
        this.activity = act;
        context = ctx;
        settings = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        editor = settings.edit();
        prefDB = SharedPreferencesDatabase.getInstance(context);

        initSounds();

        face = face(context, "");
        face3 = face(context, "");
    }

    /**
     * Shorthand that uses Typeface.DEFAULT as the fallback face.
     */
    public static Typeface face(Context mCtx, String font) {
        return face(mCtx, font, Typeface.DEFAULT);
    }

    /**
     * Resolves a face only when the current language is Const.LANGUAGE_FA; every other language
     * gets def_tf unchanged. Under that language, the name "DEFAULT" returns def_tf. A non-empty
     * name such as "X" loads assets "font/X.ttf". An empty or null name is replaced by
     * Const.DEF_FONT and loaded the same way.
     */
    public static Typeface face(Context mCtx, String font, Typeface def_tf) {
        if (Const.LANGUAGE_FA.equals(LocaleHelper.getLanguage(mCtx))) {
            // Null is turned into "" so the equals calls below can't throw and null takes the
            // default-font path.
            if (font == null)
                font = "";
            if (font.equals("DEFAULT")) {
                return def_tf;
            } else if (!font.equals("")) {
                try {
                    return Typeface.createFromAsset(mCtx.getAssets(),
                            "font/" + font + ".ttf");
                } catch (Exception e) {
                    Log.e(Const.TAG, "can not find '" + font + "' font.");
                    // A failed asset load falls back to Typeface.DEFAULT, not def_tf, so a
                    // caller's fallback face is not used in this case.
                    return Typeface.DEFAULT;
                }
            } else {
                // Swapping in the default font name lets the second loading block below handle it.
                font = Const.DEF_FONT;
            }

            // Reached only for the default-font case. If Const.DEF_FONT is itself empty, nothing
            // loads and def_tf is returned below.
            if (!font.equals("")) {
                try {
                    return Typeface.createFromAsset(mCtx.getAssets(),
                            "font/" + font + ".ttf");
                } catch (Exception e) {
                    Log.e(Const.TAG, "can not find '" + font + "' font.");
                    return Typeface.DEFAULT;
                }
            }
        }
        // Reached for non-FA languages and when the default font name is empty.
        return def_tf;
    }

    /**
     * Static variant that needs an explicit context and does not cancel earlier toasts. A null
     * context shows nothing.
     */
    public static void toast(Context con, String str, int length) {
        if (con != null) {
            Toast toast = Toast.makeText(con, str, length);
            // Reaches into the toast's own view to restyle its first child TextView with the
            // language-dependent face.
            TextView toastTV = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
            toastTV.setTypeface(face(con, ""));
            toast.show();
        }
    }

    /**
     * Uses the shared static context and static toast, so a new message replaces any toast still
     * on screen.
     */
    public void toast(String str, int length) {
        if (context != null) {
            if (toast != null) toast.cancel();
            toast = Toast.makeText(context, str, length);
            TextView toastTV = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
            toastTV.setTypeface(face(context, ""));
            toast.show();
        }
    }

    /**
     * Returns a uniform int in the inclusive range [min, max]. For example, min 3 and max 5 gives
     * nextInt(3) + 3, so 3, 4 or 5. If max is below min, the bound is not positive and nextInt
     * throws IllegalArgumentException.
     */
    static int getRand(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max + 1) - min) + min;
    }

    /**
     * Returns {shorter side, longer side} in pixels whatever the current orientation. A 1920x1080
     * landscape display yields {1080, 1920}.
     */
    public static int[] getScreenSize(Context ctx) {
        int screenWidthPixel;
        int screenHeightPixel;
        WindowManager w = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        // Equal sides fall to the else branch, which gives the same result.
        if (metrics.widthPixels < metrics.heightPixels) {
            screenWidthPixel = metrics.widthPixels;
            screenHeightPixel = metrics.heightPixels;
        } else {
            screenWidthPixel = metrics.heightPixels;
            screenHeightPixel = metrics.widthPixels;
        }
        return new int[]{screenWidthPixel, screenHeightPixel};
    }

    /**
     * Boolean wrapper over checkOnlineState that also logs when offline.
     */
    boolean checkOnline() {
        if (checkOnlineState() == 0) {
            Log.d(Const.TAG, "network is offline ");
            return false;
        }
        return true;
    }

    /**
     * Returns 1 when an active network is connected or connecting, and 0 when there is no active
     * network or it is down.
     */
    public int checkOnlineState() {
        ConnectivityManager CManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo NInfo = CManager.getActiveNetworkInfo();
        return (NInfo == null || !NInfo.isConnectedOrConnecting()) ? 0 : 1;
    }

    /**
     * Reads a reward count stored in encrypted form. Both key and default value pass through
     * updateFetcher.encrypt, and the stored value is decrypted and parsed. When the key is absent,
     * the encrypted default comes back and decodes to Const.REWARD_VIDEO_COUNT.
     */
    public int getRewardVideoCount() {
        int c = Const.REWARD_VIDEO_COUNT;
        try {
            // A decrypted value that isn't an integer is caught below and replaced by the
            // constant.
            c = Integer.parseInt(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("RewardVideoCount"), updateFetcher.encrypt("" + Const.REWARD_VIDEO_COUNT))));
        } catch (java.lang.NumberFormatException e) {
            c = Const.REWARD_VIDEO_COUNT;
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Same encrypted read-decrypt-parse scheme as getRewardVideoCount, for the click count with
     * its own key and default.
     */
    public int getRewardVideoClickCount() {
        int c = Const.REWARD_VIDEO_CLICK_COUNT;
        try {
            c = Integer.parseInt(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("RewardVideoClickCount"), updateFetcher.encrypt("" + Const.REWARD_VIDEO_CLICK_COUNT))));
        } catch (java.lang.NumberFormatException e) {
            c = Const.REWARD_VIDEO_CLICK_COUNT;
            e.printStackTrace();
        }
        return c;
    }


    /**
     * Returns the manifest version name, or "0" if the package lookup fails.
     */
    public String appVersionName() {
        String appVersion = "0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Returns the manifest version code, or 1 if the package lookup fails.
     */
    public int appVersionCode() {
        int appVersion = 1;
        try {

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Parses the version name as a number, so the value can be compared with newAppVersion. It
     * returns 1 when the package lookup fails.
     */
    double thisAppVersion() {
        double thisAppVersion = 1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            thisAppVersion = Double.parseDouble(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return thisAppVersion;
    }

    /**
     * Reads the stored "NewVersion" string as a number. When the key is absent it defaults to this
     * app's own version, so the two compare equal. A stored value that doesn't parse gives 0.
     */
    double newAppVersion() {
        double newVersion = 0;
        try {
            newVersion = Double.parseDouble(prefDB.getString("NewVersion", thisAppVersion() + ""));
        } catch (NumberFormatException e) {
            System.out.println(e.getMessage());
        }
        return newVersion;
    }

    /**
     * True when at least one activity can handle the intent with the default category, so
     * startActivity would find a target.
     */
    public static boolean isAvailableIntent(Context ctx, Intent intent) {
        final PackageManager mgr = ctx.getPackageManager();
        List<ResolveInfo> list =
                mgr.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }


    /**
     * Probes whether a package is installed: the lookup throws NameNotFoundException when it
     * isn't, and that maps to false.
     */
    public boolean getAppExist(String app) {
        try {
            context.getPackageManager().getApplicationInfo(app, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same resolvability test as isAvailableIntent, using the shared static context.
     */
    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Strips only trailing '\n' characters, which Html.fromHtml tends to append. For example,
     * "a\n\n" becomes "a". Spaces and other whitespace stay, and empty input returns as is.
     */
    public static CharSequence noTrailingwhiteLines(CharSequence text) {
        while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text = text.subSequence(0, text.length() - 1);
        }
        return text;
    }

    /**
     * Returns true and shows a long toast when the configured market is one of the listed stores
     * and its app package is not installed. It returns false when that app is present or the
     * market is not listed here.
     */
    boolean marketNotInstall() {

        // APP_MARKET is "googleplay", and no branch below tests that market, so none of them
        // match. The method returns false and shows no toast.
        if (Const.APP_MARKET.equals(Const.MARKET_BAZAAR)) {
            if (!getAppExist("com.farsitel.bazaar")) {
                toast("مارکت بازار نصب نمی باشد.", Toast.LENGTH_LONG);
                return true;
            }
        } else if (Const.APP_MARKET.equals(Const.MARKET_CANDO)) {
            if (!getAppExist("com.ada.market")) {
                toast("مارکت کندو نصب نمی باشد.", Toast.LENGTH_LONG);
                return true;
            }
        } else if (Const.APP_MARKET.equals(Const.MARKET_MYKET)) {
            if (!getAppExist("ir.mservices.market")) {
                toast("مارکت مایکت نصب نمی باشد.", Toast.LENGTH_LONG);
                return true;
            }
        } else if (Const.APP_MARKET.equals(Const.MARKET_IRANAPPS)) {
            if (!getAppExist("ir.tgbs.android.iranapp")) {
                toast("مارکت ایران اپس نصب نمی باشد.", Toast.LENGTH_LONG);
                return true;
            }
        } else if (Const.APP_MARKET.equals(Const.MARKET_PARSHUB)) {
            if (!getAppExist("net.jhoobin.jhub")) {
                toast("مارکت پارس هاب نصب نمی باشد.", Toast.LENGTH_LONG);
                return true;
            }
        } else if (Const.APP_MARKET.equals(Const.MARKET_AVVALMARKET)) {
            if (!getAppExist("com.hrm.android.market")) {
                toast("اول مارکت نصب نمی باشد.", Toast.LENGTH_LONG);
                return true;
            }
        }
        return false;
    }

    void func_comment() {
        Intent intent;
        if (Const.APP_MARKET.equals(Const.MARKET_BAZAAR)) {
            if (getAppExist("com.farsitel.bazaar")) {
                // This market alone is opened with ACTION_EDIT instead of ACTION_VIEW.
                intent = new Intent(Intent.ACTION_EDIT);
                intent.setPackage("com.farsitel.bazaar");
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
            }
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        } else if (Const.APP_MARKET.equals(Const.MARKET_MYKET)) {
            if (getAppExist("ir.mservices.market")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("ir.mservices.market");
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
            }
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        } else if (Const.APP_MARKET.equals(Const.MARKET_AVVALMARKET)) {
            if (getAppExist("com.hrm.android.market")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.hrm.android.market");
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
            }
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        } else if (Const.APP_MARKET.equals(Const.MARKET_IRANAPPS)) {
            if (getAppExist("ir.tgbs.android.iranapp")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("ir.tgbs.android.iranapp");
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
            }
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        } else if (Const.APP_MARKET.equals(Const.MARKET_PARSHUB)) {
            if (getAppExist("net.jhoobin.jhub")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("net.jhoobin.jhub");
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
            }
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        } else if (Const.APP_MARKET.equals(Const.MARKET_CANDO)) {
            if (getAppExist("com.ada.market")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.ada.market");
                intent.setData(Uri.parse("cando://leave-review?id=" + activity.getPackageName()));
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        }

        // For the open market
        try {
            // When no installed app handles the intent, the exception is only logged and nothing
            // is shown to the user.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * Shows a cancelable full-screen about dialog with a transparent window background. It sets
     * each text view to the cached face and fills in the market's display name.
     */
    public void showPopupAbout() {
        final Dialog dialog = new Dialog(activity, R.style.normal_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.about);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);


        // Copies the dialog's window attributes, widens them to MATCH_PARENT and applies them
        // right after show().
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);

        ((TextView) dialog.findViewById(R.id.tv_about1)).setTypeface(face);
        ((TextView) dialog.findViewById(R.id.tv_about2)).setTypeface(face);
        ((TextView) dialog.findViewById(R.id.tv_about3)).setTypeface(face);
        ((TextView) dialog.findViewById(R.id.tv_about4)).setTypeface(face);
        ((TextView) dialog.findViewById(R.id.tv_about5)).setTypeface(face);
        ((TextView) dialog.findViewById(R.id.tv_about6)).setTypeface(face);
        ((TextView) dialog.findViewById(R.id.tv_about7)).setTypeface(face);
        ((TextView) dialog.findViewById(R.id.tv_about8)).setTypeface(face);
        // The market label comes from getMarketName, which depends on the static context.
        TextView market_name = ((TextView) dialog.findViewById(R.id.market_name));
        market_name.setTypeface(face);
        market_name.setText(getMarketName());
    }

    /**
     * Returns "" when the configured market matches none of the listed constants.
     */
    public static String getMarketName() {

        String str = "";
        if (Const.APP_MARKET.equals(Const.MARKET_BAZAAR)) {
            // context is the static field set by the most recently constructed Util. Calling this
            // before any Util exists leaves it null. With APP_MARKET "googleplay", only the
            // Google Play string is returned.
            str = context.getString(R.string.market_bazaar);
        } else if (Const.APP_MARKET.equals(Const.MARKET_CANDO)) {
            str = context.getString(R.string.market_cando);
        } else if (Const.APP_MARKET.equals(Const.MARKET_MYKET)) {
            str = context.getString(R.string.market_myket);
        } else if (Const.APP_MARKET.equals(Const.MARKET_PARSHUB)) {
            str = context.getString(R.string.market_parshub);
        } else if (Const.APP_MARKET.equals(Const.MARKET_IRANAPPS)) {
            str = context.getString(R.string.market_iranapps);
        } else if (Const.APP_MARKET.equals(Const.MARKET_GOOGLEPLAY)) {
            str = context.getString(R.string.market_google_play);
        } else if (Const.APP_MARKET.equals(Const.MARKET_AVVALMARKET)) {
            str = context.getString(R.string.market_avvalmarket);
        }

        return str;
    }

    /**
     * Builds, shows and returns a cancelable popup whose width matches the parent and whose height
     * wraps its content. It is returned already showing, so callers can attach listeners or cancel
     * it.
     */
    public Dialog showPopup(String title, String text, int res_icon_id, boolean isHtml) {
        final Dialog dialog = new Dialog(activity, R.style.normal_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.show_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);


        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);

        // The text and title views are made visible only when their string is non-empty, so a
        // missing value leaves that view as the layout declares it.
        if (text != null && text.length() > 0) {
            TextView tv_text = ((TextView) dialog.findViewById(R.id.tv_text));
            tv_text.setTypeface(face);
            tv_text.setVisibility(View.VISIBLE);
            // HTML text is rendered and stripped of trailing newlines, which keeps blank space
            // from showing under the last line.
            if (isHtml) {
                CharSequence trimmed = Util.noTrailingwhiteLines(Html
                        .fromHtml(text));
                tv_text.setText(trimmed);
            } else {
                tv_text.setText(text);
            }

        }
        if (title != null && title.length() > 0) {
            TextView tv_title = ((TextView) dialog.findViewById(R.id.tv_title));
            tv_title.setTypeface(face);
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }
        ((TextView) dialog.findViewById(R.id.tv_button_ok)).setTypeface(face);
        ImageView icon = ((ImageView) dialog.findViewById(R.id.icon));
        icon.setImageResource(res_icon_id);
        FrameLayout button_ok = (FrameLayout) dialog.findViewById(R.id.button_ok);
        // OK cancels rather than dismisses, so any cancel listener a caller adds also runs on this
        // path.
        button_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.cancel();
            }
        });
        // Returned after show(), so the dialog is already visible.
        return dialog;
    }

    /**
     * Builds a web page link for this package on the configured market. Any market not matched
     * falls to the last branch, which gives the same link as the Google Play branch.
     */
    public static String getAppDownloadLinkInMarket(Context ctx) {

        String str = "";
        if (Const.APP_MARKET.equals(Const.MARKET_BAZAAR)) {
            str = "http://cafebazaar.ir/app/" + ctx.getPackageName();
        } else if (Const.APP_MARKET.equals(Const.MARKET_CANDO)) {
            str = "http://www.asr24.com/app.jsp?package=" + ctx.getPackageName();
        } else if (Const.APP_MARKET.equals(Const.MARKET_MYKET)) {
            str = "http://myket.ir/app/" + ctx.getPackageName() + "/";
        } else if (Const.APP_MARKET.equals(Const.MARKET_IRANAPPS)) {
            str = "http://iranapps.ir/app/" + ctx.getPackageName();
        } else if (Const.APP_MARKET.equals(Const.MARKET_AVVALMARKET)) {
            str = "https://www.avvalmarket.ir/frontpage/apps/" + ctx.getPackageName();
        } else if (Const.APP_MARKET.equals(Const.MARKET_GOOGLEPLAY)) {
            str = "http://play.google.com/store/apps/details?id=" + ctx.getPackageName();
        } else {
            // Default for unrecognized market values.
            str = "http://play.google.com/store/apps/details?id=" + ctx.getPackageName();
        }

        return str;
    }

    /**
     * Opens a share chooser that attaches the installed APK file with a subject and a message
     * holding the app name and market link, then records a Flurry event. If the package info
     * lookup fails, the exception is only logged and no chooser opens.
     */
    void share_app_apk() {


        PackageManager pm = activity.getPackageManager();
        ApplicationInfo appInfo;
        try {
            String subject = context.getString(R.string.application) + " " + context.getString(R.string.app_name) + " - " + context.getString(R.string.app_ver);
            String message = context.getString(R.string.app_name) + "\n" + getAppDownloadLinkInMarket(context);

            appInfo = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

            Intent intent;
            intent = new Intent(Intent.ACTION_SEND);
            // The type is set to "application/zip", the MIME type given for the attached APK.
            intent.setType("application/zip");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + appInfo.publicSourceDir));
            Intent mailer = Intent.createChooser(intent, context.getString(R.string.send_app_with));
            activity.startActivity(mailer);
            // Passing true marks it as a timed Flurry event.
            FlurryAgent.logEvent("App_Shared", true);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Creates the sound manager held by the application singleton and registers the click sounds,
     * but only when sound is enabled. Because the manager is app-wide, a later Util finds it
     * existing and skips setup.
     */
    private void initSounds() {
        // A missing "SoundStat" defaults to 1, so sound is on unless 0 was stored explicitly.
        int sound_stat = prefDB.getInt("SoundStat", 1);
        if (sound_stat != 0) {
            Log.d(Const.TAG, "initSounds befor");

            // The manager lives on the application object, not on this Util, so it survives across
            // activities until releaseSound drops it.
            SoundManager sManager = SoundApplication.getAppInstance().getSoundManager();
            if (sManager == null) {
                Log.i(Const.TAG, "initial Sound Manager.");
                SoundApplication.getAppInstance().createSoundManager(context);
                sManager = SoundApplication.getAppInstance().getSoundManager();
                sManager.getmSoundPool().setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

                    }

                });

                // Each sound is registered under a Const key, and playSound takes that key.
                sManager.addSound(Const.SOUND_KEY1, R.raw.click1);
                sManager.addSound(Const.SOUND_KEY2, R.raw.click2);
            } else {
                Log.i(Const.TAG, "Sound Manager exist.");
            }
        }
    }

    /**
     * If the shared manager was released or never created, this call only re-initializes it and
     * the requested sound does not play; the next call plays. When SoundStat is 0, initSounds
     * creates nothing, so nothing plays.
     */
    public void playSound(int sound, int forceNoRepeat) {
        SoundManager sManager = SoundApplication.getAppInstance()
                .getSoundManager();
        // Checking for null stops a call after releaseSound from hitting a missing manager.
        if (sManager == null) {
            initSounds();
        } else {
            sManager.playSound(sound, forceNoRepeat);
        }
    }

    /**
     * Drops the app-wide manager. Later playSound calls rebuild it through initSounds.
     */
    public void releaseSound() {
        SoundApplication.getAppInstance().releaseSoundManager();
    }

    /**
     * Stops playing sounds only if a manager exists, so it is harmless after release.
     */
    public void stopAllSound() {
        SoundManager sManager = SoundApplication.getAppInstance().getSoundManager();
        if (sManager != null) sManager.stopAllSound();
    }


    /**
     * Shows a full-screen message popup whose HTML text has clickable links. Canceling it in any
     * way marks the current message number as shown. The dialog is returned already visible.
     */
    public Dialog showMessagePopup(String text, String title) {
        final Dialog dialog = new Dialog(activity, R.style.normal_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_massage);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.show();
        dialog.getWindow().setAttributes(lp);
        if (title != null) {
            if (title.length() > 0) {

            } else {

            }
        }
        TextView popupText = (TextView) dialog.findViewById(R.id.tv_massage);
        popupText.setTypeface(face);
        // to make the url clickable
        popupText.setMovementMethod(LinkMovementMethod.getInstance());
        // Empty or null text leaves the message view as the layout defines it.
        if (text != null && text.length() > 0) {
            CharSequence trimmed = Util.noTrailingwhiteLines(Html.fromHtml(text));
            popupText.setText(trimmed);
        }

        ImageView btnCancel = (ImageView) dialog.findViewById(R.id.btnCancel);


        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // when screen Touched Outside or back Button is presed
        // this code cant catch mack system home button

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs for the close button, back press and outside touch alike, since all of them
                // cancel. The stored "NewMassageNumber" value is copied into
                // "LastShownMassageNumber" without decrypting; both keys go through
                // Decode.encrypt, and the default is encrypted "0".
                prefDB.putString(Decode.encrypt("LastShownMassageNumber"), prefDB.getString(Decode.encrypt("NewMassageNumber"), Decode.encrypt("0")));
            }
        });

        return dialog;
    }

    /**
     * Shows a scrollable, right-aligned alert with a custom title and body, all in the
     * language-dependent face, plus one neutral OK button. Its null listener just closes the
     * dialog.
     */
    public void showDialog(String title, String txt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        // prepare and Init Font for Title
        Typeface face = face(context, "");

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setPadding(15, 15, 15, 15);
        titleView.setGravity(Gravity.RIGHT);
        titleView.setTypeface(face);
        builder.setCustomTitle(titleView);

        // prepare and Init Font for Body
        TextView text = new TextView(activity);
        text.setText(txt);
        text.setTextSize(16);
        text.setPadding(20, 8, 20, 8);
        text.setLineSpacing(0, 1.3f);
        text.setGravity(Gravity.RIGHT);
        text.setTypeface(face);

        LinearLayout dialogLayout = new LinearLayout(activity);
        dialogLayout.addView(text);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(Color.TRANSPARENT);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        scroll.addView(dialogLayout);
        builder.setView(scroll);
        // The neutral button uses the standard android.R.id.button3 id, and that view exists only
        // after the dialog is shown.
        builder.setNeutralButton(context.getString(R.string.btn_ok), null);
        AlertDialog alert = builder.create();
        // show() has to come first, because the button is looked up and restyled right after it,
        // and before showing the lookup would return null.
        alert.show();
        ((Button) alert.findViewById(android.R.id.button3)).setTypeface(face);
    }

    /**
     * Static boolean form of checkOnlineState that takes a caller-supplied context instead of the
     * shared static one.
     */
    public static boolean checkOnlineState(Context mCtx) {
        ConnectivityManager CManager = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo NInfo = CManager.getActiveNetworkInfo();
        return !(NInfo == null || !NInfo.isConnectedOrConnecting());
    }

    /**
     * Animates a view from zero to its natural height. It measures the view at its parent's exact
     * current width with unbounded height to get the target, so the parent must already be laid
     * out.
     */
    public static void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Setting height 0 before making the view visible makes it start collapsed, which avoids a
        // one-frame flash at full size.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height becomes WRAP_CONTENT instead of the measured
                // pixels, so later content changes can still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }


            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration works out to about 1 ms per dp of height. For example, 300 px at density
        // 2.0 gives 150 ms.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Animates a view from its current measured height down to zero, then hides it. The view must
     * have been measured first, or the height is 0 and the duration is 0.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame sets GONE instead of height 0, so the view stops taking layout
                // space; expand resets the height to 0 before showing it again.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Same 1 ms-per-dp rule as expand, based on the starting height.
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }


}
