/*
 * Shows a list of sounds from Const.mySoundRes, plays the chosen one through a single MediaPlayer,
 * and lets the user set a sound as ringtone, notification or alarm, or share it as a file. Sounds
 * whose freeList entry is 0 are locked: tapping one opens a reward popup, and a completed rewarded
 * ad (AdToApp interstitial, or the io.display Controller when that fails to show) calls
 * RewardToUser, which unlocks sounds and saves the list in preferences. Both ad listeners share
 * the flags noReward, onRewardedCompleted and adClicked, and reset them when an ad closes.
 * Playback state is spread over play_this_sound_id, mediaPlayer (null after releasePlayer), a
 * seek-bar refresher reposted on myHandler every 100 ms, and per-row icons set through
 * updateItemAtPosition. Sound ids are 1-based, so list position and array index are always id - 1.
 */
package com.bririlix.real3dsound;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.appintop.adbanner.BannerAdContainer;
import com.appintop.init.AdToApp;
import com.appintop.interstitialads.DefaultInterstitialListener;
import com.flurry.android.FlurryAgent;
import com.parse.ParseAnalytics;
import com.bririlix.real3dsoundfree.R;

import io.display.sdk.Controller;
import io.display.sdk.EventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class MainActivity extends Activity implements View.OnClickListener, AudioManager.OnAudioFocusChangeListener {

	DrawerLayout drawer;
	private DrawerArrowDrawable drawerArrowDrawable;
	/**
	 * Last drawer slide fraction, from 0 (closed) to 1 (open), passed to
	 * drawerArrowDrawable.setParameter to morph the indicator.
	 */
	private float offset;
	/**
	 * Changes only when the drawer is close to fully open or fully closed, so the arrow does not
	 * flip back and forth mid-slide.
	 */
	private boolean flipped;
	LinearLayout user_page_box, user_player_box;
	QuickAction quickAction;
	Dialog dialogLogin;
	Typeface face, face2, face_bold;
	/**
	 * True for 2 seconds after the first back press; a second press inside that window goes on to
	 * the exit steps.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	Util util;
	int prev_rank = -1;
	Ads ads;
	private BannerAdContainer banner;
	Controller ctrl;
	private AudioManager mAudioManager;
	private SharedPreferencesDatabase prefDB;
	CountDownTimer countdown_timer;
	MediaPlayer mediaPlayer;
	SeekBar seekbar_user;
	ImageView btn_repeat_sound2, btn_user_play_pause;
	/**
	 * 1-based id read from the last tapped item's tag; RewardToUser starts unlocking from this id.
	 */
	int pressed_this_sound_id = 0;
	/**
	 * 1-based id of the sound in the player panel; it starts at 1, so a play tap with no player
	 * falls back to the first sound.
	 */
	int play_this_sound_id = 1;
	/**
	 * 1-based id chosen by onClickItemSet and used by every quick-action item.
	 */
	int set_this_sound_id = 0;
	/**
	 * Mirrors the "RepeatSound" preference; playSong and the completion listener read it to decide
	 * on looping.
	 */
	boolean isRepeat = false;
	Handler myHandler = new Handler();
	boolean firstStartHelpShown = false;
	/**
	 * Set when an interstitial is shown from the menu icon, so closing that ad grants nothing;
	 * cleared on every close and by the reward popup.
	 */
	boolean noReward = false;
	/**
	 * Set by either ad SDK's completion callback and checked only when the ad closes.
	 */
	boolean onRewardedCompleted = false;
	/**
	 * Chooses which reward size RewardToUser applies: getRewardVideoClickCount when the ad was
	 * clicked, otherwise getRewardVideoCount.
	 */
	boolean adClicked = false;
	Activity activity = this;
	/**
	 * Once true, onBackPressed skips the drawer, player and exit-popup steps and goes straight to
	 * the system back handling.
	 */
	boolean on_Back_Pressed = false;
	
	private static final int ID_ALARM = 1;
	private static final int ID_RINGTONE = 2;
	private static final int ID_NOTIFICATION = 3;
	private static final int ID_SHARE = 4;
	/**
	 * Set by func_exit so that the interstitial's close or failure callback finishes the activity
	 * instead of granting a reward.
	 */
	boolean closeApp = false;

	/**
	 * One flag per sound in Const.mySoundRes order, 1 = unlocked and 0 = locked; set_grid loads it
	 * and RewardToUser changes it.
	 */
	private int[] freeList = new int[Const.mySoundRes.length];

	private ListView listView;

	/**
	 * Previous play_this_sound_id, kept so onClickItemPlay can reset the old row's icon when
	 * another sound starts.
	 */
	int last_sound_id = 0;

	/**
	 * Analytics session opened here is closed in onStop, so each visible period is counted once.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Const.FlurryID);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Reapplies the locale and reloads the repeat state on every return; banner.resume pairs with
	 * banner.pause in onPause, and banner must already be set by onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LocaleHelper.setLocale(MainActivity.this, Const.APP_LANGUAGE);
		Log.d(Const.TAG, "onResume main activity");
		// redraw activity layout in resume mode
		redrawAppLayout();
		// call ads onResume()
		AdToApp.onResume(this);
		banner.resume();
	}

	/**
	 * Releases the player and hides the panel, so after returning the next play tap finds
	 * mediaPlayer null and rebuilds it with playSong.
	 */
	@Override
	public void onPause() {
		// call ads onPause()
		banner.pause();
		AdToApp.onPause(this);

		super.onPause();
		releasePlayer();
		// The refresher keeps reposting itself, so it must be removed here or it would keep
		// running while the activity is paused.
		stopProgressBar();
		updateItemAtPosition(play_this_sound_id, R.drawable.btn_play);
		user_player_box.setVisibility(View.GONE);
	}

	/**
	 * Order matters: setContentView must come before every findViewById, prefDB and listView must
	 * exist before set_grid, and the typefaces must be loaded before initQuickAction uses face.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ads = new Ads(this, getBaseContext());
		AppBrain.init(this);
		setContentView(R.layout.activity_main);

		AdToApp.setLogging(true);
		AdToApp.initializeSDK(this, ads.getAdToAppKey(), 47);

		// fetch ad-banner and set the refresh
		// interval
		banner = (BannerAdContainer) findViewById(R.id.adtoapp_banner);
		banner.setRefreshInterval(60); // every 1 minute

		ctrl = Controller.getInstance();
		ctrl.init(this, ads.getIoDisplayAppID());

		// The io.display controller serves as the fallback rewarded source when an AdToApp
		// interstitial fails to show; its callbacks drive the same reward flags.
		ctrl.setEventListener(new EventListener() {
			@Override
			public void onInit() {
				Log.d(Const.TAG, "x onInit");
			}

			@Override
			public void activate() {
				super.activate();
				Log.d(Const.TAG, "x activate");
			}

			@Override
			public void inactivate() {
				super.inactivate();
				Toast.makeText(getApplicationContext(), getString(R.string.no_video_to_show), Toast.LENGTH_LONG).show();
				Log.d(Const.TAG, "x inactivate");
			}

			@Override
			public Boolean isActive() {
				Log.d(Const.TAG, "x isActive");
				return super.isActive();
			}

			@Override
			public void onInitError(String msg) {
				super.onInitError(msg);
				Toast.makeText(getApplicationContext(), getString(R.string.no_video_to_show), Toast.LENGTH_LONG).show();
				Log.d(Const.TAG, "x onInitError msg=" + msg);
			}

			@Override
			public void onNoAds(String placement) {
				super.onNoAds(placement);
				Log.d(Const.TAG, "x onNoAds   placement=" + placement);
				Toast.makeText(getApplicationContext(), getString(R.string.no_video_to_show), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onAdClick(String placement) {
				super.onAdClick(placement);
				Log.d(Const.TAG, "x onAdClick   placement=" + placement);
				adClicked = true;
			}

			// A reward is granted only when the ad was opened as a reward (noReward false) and
			// played to completion; both flags are then cleared so the next ad starts clean.
			@Override
			public void onAdClose(String placement) {
				super.onAdClose(placement);
				Log.d(Const.TAG, "x onAdClose   placement=" + placement);
				if (!noReward) {
					if (onRewardedCompleted) {
						RewardToUser();
					}
				}
				onRewardedCompleted = false;
				noReward = false;
			}

			@Override
			public void onAdCompleted(String placement) {
				super.onAdCompleted(placement);
				// Only records completion; the reward itself waits for onAdClose.
				onRewardedCompleted = true;
			}

			@Override
			public void onAdShown(String placement) {
				super.onAdShown(placement);
				Log.d(Const.TAG, "x onAdShown   placement=" + placement);
			}
		});

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		startService(new Intent(getApplicationContext(), MainService.class));

		FlurryAgent.logEvent("Main Activity", true);

		ParseAnalytics.trackAppOpened(getIntent());

		util = new Util(MainActivity.this, getBaseContext());

		face = Util.face(getBaseContext(), "");
		face2 = Util.face(getBaseContext(), "Far_Casablanca");
		face_bold = Util.face(getBaseContext(), "Far_Casablanca", Typeface.DEFAULT_BOLD);

		prefDB = SharedPreferencesDatabase.getInstance(getBaseContext());

		// set floating menu button
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ImageView drawerIndicator = (ImageView) findViewById(R.id.drawer_indicator);
		drawerArrowDrawable = new DrawerArrowDrawable(getResources(), false);
		drawerArrowDrawable.setStrokeColor(getResources().getColor(R.color.lighter_gray));
		drawerIndicator.setImageDrawable(drawerArrowDrawable);
		// Maps the drawer's slide position onto the arrow drawable so the indicator animates with
		// the drag.
		drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				offset = slideOffset;
				// Sometimes slideOffset ends up so close to but not quite 1 or
				// 0.
				if (slideOffset >= .995) {
					// For example, a slide offset of 0.997 counts as fully open and sets the flip,
					// while 0.5 leaves the flip unchanged.
					flipped = true;
					drawerArrowDrawable.setFlip(flipped);
				} else if (slideOffset <= .005) {
					flipped = false;
					drawerArrowDrawable.setFlip(flipped);
				}

				drawerArrowDrawable.setParameter(offset);
			}
		});

		// The indicator toggles the drawer: it closes the drawer when any part of it is visible
		// and opens it otherwise.
		drawerIndicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawer.isDrawerVisible(Gravity.START)) {
					drawer.closeDrawer(Gravity.START);
				} else {
					drawer.openDrawer(Gravity.START);
				}
			}
		});

		// set typeFace for drawer menu
		((TextView) findViewById(R.id.menu_title1)).setTypeface(face2);
		((TextView) findViewById(R.id.menu_title2)).setTypeface(face2);
		((TextView) findViewById(R.id.menu_title3)).setTypeface(face2);
		((TextView) findViewById(R.id.menu_title4)).setTypeface(face2);
		((TextView) findViewById(R.id.menu_title5)).setTypeface(face2);
		((TextView) findViewById(R.id.menu_title6)).setTypeface(face2);
		((TextView) findViewById(R.id.menu_title7)).setTypeface(face2);
		((TextView) findViewById(R.id.menu_title8)).setTypeface(face2);
		((TextView) findViewById(R.id.menu_title9)).setTypeface(face2);

		LinearLayout btn_buy = (LinearLayout) findViewById(R.id.menu_btn1);
		LinearLayout btn_market_comment = (LinearLayout) findViewById(R.id.menu_btn2);
		LinearLayout btn_send_apk = (LinearLayout) findViewById(R.id.menu_btn3);
		LinearLayout btn_referred_app = (LinearLayout) findViewById(R.id.menu_btn4);
		LinearLayout btn_my_app = (LinearLayout) findViewById(R.id.menu_btn5);
		LinearLayout btn_contact = (LinearLayout) findViewById(R.id.menu_btn6);
		LinearLayout btn_about = (LinearLayout) findViewById(R.id.menu_btn7);
		LinearLayout btn_help = (LinearLayout) findViewById(R.id.menu_btn8);
		LinearLayout btn_source = (LinearLayout) findViewById(R.id.menu_btn9);

		// hide buy button on googleplay market
		if (Const.APP_MARKET.equals(Const.MARKET_GOOGLEPLAY)) {
			btn_buy.setVisibility(View.GONE);
		} else {
			btn_buy.setVisibility(View.VISIBLE);
		}

		// region *** event of floating menu buttons

		btn_source.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				util.showPopup(getString(R.string.app_source), getResources().getString(R.string.source),
						R.drawable.i_source, true);
			}
		});

		ImageView menu_main_icon = (ImageView) findViewById(R.id.menu_main_icon);
		// This shows the same "reward" interstitial, but noReward is set first, so closing it
		// never unlocks sounds.
		menu_main_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(Const.TAG, "showInterstitialAd");
				noReward = true;
				onRewardedCompleted = false;
				AdToApp.showInterstitialAd("reward");
			}
		});

		AdToApp.setInterstitialListener(new DefaultInterstitialListener() {

			@Override
			public void onInterstitialStarted(String adType, String provider) {
				Log.d(Const.TAG, "z onInterstitialStarted adType=" + adType + "  provider" + provider);
			}

			// Uses the same reward rule as the io.display close callback; when the ad was shown
			// for exiting, on_Back_Pressed is set before finish so no later back press is
			// intercepted.
			@Override
			public void onInterstitialClosed(String adType, String provider) {
				Log.d(Const.TAG, "z onInterstitialClosed adType=" + adType + "  provider" + provider);

				if (!noReward) {
					if (onRewardedCompleted) {
						RewardToUser();
					}
				}
				onRewardedCompleted = false;
				noReward = false;
				if (closeApp) {
					on_Back_Pressed = true;
					finish();
				}
			}

			@Override
			public void onInterstitialClicked(String adType, String provider) {
				adClicked = true;
				Log.d(Const.TAG, "z onInterstitialClicked adType=" + adType + "  provider" + provider);
			}

			@Override
			public void onRewardedCompleted(String adProvider, String currencyName, String currencyValue) {
				Log.d(Const.TAG, "z onFirstInterstitialLoad currencyValue=" + currencyValue + "   currencyName="
						+ currencyName + "  provider" + adProvider);
				onRewardedCompleted = true;
			}

			@Override
			public void onFirstInterstitialLoad(String adType, String provider) {
				Log.d(Const.TAG, "z onFirstInterstitialLoad adType=" + adType + "  provider" + provider);
			}

			@Override
			public boolean onInterstitialFailedToShow(String adType) {
				Log.d(Const.TAG, "z onInterstitialFailedToShow adType=" + adType);
				if (closeApp) {
					on_Back_Pressed = true;
					finish();
				} else {
					if (ads.getIoDisplayActive())
						ctrl.showAd(ads.getIoDisplayPlacementID());
					else
						Toast.makeText(getApplicationContext(), getString(R.string.no_video_to_show),
								Toast.LENGTH_LONG).show();
				}
				return false;
			}
		});

		btn_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), IntroActivity.class);
				startActivity(i);
			}
		});

		btn_market_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				util.func_comment();
			}
		});

		btn_referred_app.setOnClickListener(new View.OnClickListener() {
			// Builds a plain-text share of the app name plus its market download link and lets the
			// user choose the sending app.
			public void onClick(final View v) {
				String subject = getString(R.string.application) + " "
						+ getString(R.string.app_name) + " - " + getString(R.string.app_ver);
				String message = getString(R.string.app_name) + "\n"
						+ Util.getAppDownloadLinkInMarket(getBaseContext());
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, message);
				Intent mailer = Intent.createChooser(intent, getString(R.string.send_app_with));
				startActivity(mailer);

				FlurryAgent.logEvent("App_Referred", true);
			}
		});

		// on googleplay open the developer page, otherwise show the own app list
		btn_my_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (Const.APP_MARKET.equals(Const.MARKET_GOOGLEPLAY)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=example_developer"));
					// If no activity can handle the web page intent, it falls back to a market:
					// URI for this package.
					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						anfe.printStackTrace();

						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
								+ getPackageName()));
						startActivity(i);
					}
				} else {
					// Outside Google Play, the app's own list screen is opened and the drawer is
					// closed behind it.
					Intent i = new Intent(getApplicationContext(), MyAppActivity.class);
					startActivity(i);
					drawer.closeDrawer(Gravity.START);
				}

			}
		});

		btn_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				util.showPopupAbout();
			}
		});

		btn_contact.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				FlurryAgent.logEvent("About:Change", true);

				// The subject carries the app name, version and market name, so each message
				// identifies the build it came from.
				String subject = getString(R.string.application) + " "
						+ getString(R.string.app_name) + " - " + getString(R.string.app_ver)
						+ " - " + Util.getMarketName();
				String message = getString(R.string.hello) + "، ";

				Intent intent = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to email-capable apps.
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.app_email) });
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, message);

				Intent mailer = Intent.createChooser(intent, getString(R.string.send_email_with));
				startActivity(mailer);
			}
		});
		btn_send_apk.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				FlurryAgent.logEvent("About:Change", true);
				util.share_app_apk();
			}
		});

		btn_buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Intent i = new Intent(getApplicationContext(), BuyActivity.class);
				startActivity(i);
				drawer.closeDrawer(Gravity.START);
			}
		});

		// endregion

		mediaPlayer = new MediaPlayer();
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Focus is requested once here and given up in onDestroy; any later loss is reported to
		// onAudioFocusChange.
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		seekbar_user = ((SeekBar) findViewById(R.id.songProgressBar_user));
		btn_repeat_sound2 = ((ImageView) findViewById(R.id.btn_repeat_sound2));
		user_page_box = (LinearLayout) findViewById(R.id.user_page_box);
		user_player_box = (LinearLayout) findViewById(R.id.user_player_box);
		btn_user_play_pause = (ImageView) findViewById(R.id.btn_user_play_pause);

		listView = (ListView) findViewById(R.id.listView_ring);

		((TextView) findViewById(R.id.tv_user_title)).setTypeface(face_bold);
		// The player panel stays hidden until onClickItemPlay shows it at the end of its
		// animation.
		user_player_box.setVisibility(View.GONE);
		user_page_box.setVisibility(View.VISIBLE);

		initQuickAction();

		// read screen size and fill the sound list
		set_border();
		set_grid();

		checkNewVersion();

		// at first run show help activity
		if (prefDB.getInt("ShowHelp", 0) == 0 && firstStartHelpShown == false) {
			// Both the in-memory flag and the saved "ShowHelp" value are set before the help
			// screen starts, so it is shown only once.
			firstStartHelpShown = true;
			prefDB.putInt("ShowHelp", 1);
			Intent i = new Intent(getApplicationContext(), IntroActivity.class);
			startActivity(i);
		}

	}

	/**
	 * Turns a 1-based id into an adapter index and stores the new icon in the adapter. For
	 * example, id 5 with first visible position 2 rebinds child 2. If the row is off screen,
	 * getChildAt returns null, the rebuilt view is discarded, and notifyDataSetChanged redraws the
	 * row instead.
	 */
	private void updateItemAtPosition(int position, int imgId) {
		((CustomListAdapter) listView.getAdapter()).updateData(position - 1, imgId);

		View view = listView.getChildAt(position - 1 - listView.getFirstVisiblePosition());
		listView.getAdapter().getView(position - 1, view, listView);
		((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();

	}

	/**
	 * Has three cases: a playing player is paused, a paused or finished player is resumed from its
	 * current position, and a null player (after onPause or back) is rebuilt from
	 * play_this_sound_id.
	 */
	public void onClickPlayPause(View view) {
		ScaleAnimation animation;
		animation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		animation.setDuration(200);
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setFillAfter(true);
		view.startAnimation(animation);

		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {

				mediaPlayer.pause();
				stopProgressBar();
				Log.d(Const.TAG, "onClickPlayPause 1");
				btn_user_play_pause.setImageResource(R.drawable.img_btn_play);
				updateItemAtPosition(play_this_sound_id, R.drawable.btn_play);

			} else {
				// Any pending refresher is removed before a new one is posted, so only one 100 ms
				// update chain runs.
				stopProgressBar();
				mediaPlayer.start();
				Log.d(Const.TAG, "onClickPlayPause 2");
				btn_user_play_pause.setImageResource(R.drawable.img_btn_pause);
				updateProgressBar();
				updateItemAtPosition(play_this_sound_id, R.drawable.btn_pause);
			}
		} else {
			playSong(play_this_sound_id);
			Log.d(Const.TAG, "onClickPlayPause 3");
			btn_user_play_pause.setImageResource(R.drawable.img_btn_pause);
			updateItemAtPosition(play_this_sound_id, R.drawable.btn_pause);
		}

	}

	/**
	 * Flips the saved repeat flag. Turning repeat off also stops looping on the current player and
	 * calls util.stopAllSound; turning it on only affects the next playSong call or the next
	 * completion.
	 */
	public void onClickRepeatSound(View view) {
		ScaleAnimation animation;
		animation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		animation.setDuration(200);
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setFillAfter(true);
		view.startAnimation(animation);

		if (Decode.decrypt(prefDB.getString(Decode.encrypt("RepeatSound"), Decode.encrypt("0"))).equals("0")) {
			isRepeat = true;
			btn_repeat_sound2.setImageResource(R.drawable.i_repeat_sound);
			prefDB.putString(Decode.encrypt("RepeatSound"), Decode.encrypt("1"));
		} else {
			isRepeat = false;
			if (mediaPlayer != null)
				mediaPlayer.setLooping(false);
			btn_repeat_sound2.setImageResource(R.drawable.i_repeat_sound_disable);
			prefDB.putString(Decode.encrypt("RepeatSound"), Decode.encrypt("0"));
			util.stopAllSound();
		}
	}

	/**
	 * The "FreeList" preference holds the text form of Arrays.toString. On first run every sound
	 * is unlocked if the purchase value matches, otherwise only the first Const.FREE_ITEMS are,
	 * and the result is saved at once so later launches take the parsing branch.
	 */
	void set_grid() {
		int open_sound = 0;
		String storedList = prefDB.getString("FreeList", "");

		if (storedList.length() <= 0) {
			if (Decode.decrypt(prefDB.getString(Decode.encrypt("BuyApp"), Decode.encrypt("0")))
					.equals("Purchase done")) {
				Arrays.fill(freeList, 1);
			} else {
				Arrays.fill(freeList, 0);
				open_sound = Const.FREE_ITEMS;
				for (int i = 0; i < open_sound; i++) {
					freeList[i] = 1;
				}
			}
			prefDB.putString("FreeList", Arrays.toString(freeList));
		} else {
			// Strips the brackets and splits on commas: "[1, 0, 1]" gives "1", " 0", " 1", trimmed
			// to 1, 0, 1. Entries past the stored text keep the array's current values.
			String[] entries = storedList.substring(1, storedList.length() - 1).split(",");
			for (int i = 0; i < entries.length; i++) {
				try {
					freeList[i] = Integer.parseInt(entries[i].trim());
				} catch (NumberFormatException e) {
					// A non-numeric entry is treated as locked rather than aborting the load.
					freeList[i] = 0;
					e.printStackTrace();
				}
			}
		}

		// The adapter receives the freeList array itself; RewardToUser later passes the updated
		// array in through updateFreeList.
		CustomListAdapter listAdapter = new CustomListAdapter(MainActivity.this, Const.mySoundRes, Const.mySoundName,
				freeList);

		listView.setAdapter(listAdapter);

	}

	/**
	 * Releases any previous player first, so only one exists, then creates a new one from column 2
	 * of the row for songIndex - 1. MediaPlayer.create returns an already prepared player, so
	 * start can follow directly.
	 */
	public void playSong(int songIndex) {
		try {
			releasePlayer();

			mediaPlayer = MediaPlayer.create(MainActivity.this, Const.mySoundRes[songIndex - 1][2]);

			if (isRepeat)
				mediaPlayer.setLooping(true);
			mediaPlayer.start();
			btn_user_play_pause.setImageResource(R.drawable.img_btn_pause);

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.d(Const.TAG, "onCompletion   " + isRepeat);

					if (isRepeat) {
						mediaPlayer.setLooping(true);
						mediaPlayer.start();

					} else {
						mediaPlayer.setLooping(false);
						stopProgressBar();
						mediaPlayer.pause();
						btn_user_play_pause.setImageResource(R.drawable.img_btn_play);
						updateItemAtPosition(play_this_sound_id, R.drawable.btn_play);
					}
				}
			});

			// The seek bar uses a 0 to 100 percent scale, matching getProgressPercentage and
			// progressToTimer.
			seekbar_user.setProgress(0);
			seekbar_user.setMax(100);
			updateProgressBar();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// The listener reads the mediaPlayer field at touch time, so it always seeks in whichever
		// player is current; refreshing is stopped during the drag so the thumb is not pulled
		// back.
		seekbar_user.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				stopProgressBar();
				int totalDuration = mediaPlayer.getDuration();
				int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);
				mediaPlayer.seekTo(currentPosition);
				updateProgressBar();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				stopProgressBar();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}

	/**
	 * Converts a percent into milliseconds: progress 25 of a 200000 ms track gives 50000.
	 */
	public int progressToTimer(int progress, int totalDurationMili) {
		return (int) (((double) progress / 100) * totalDurationMili);
	}

	/**
	 * Schedules the first tick only; after that the runnable reposts itself.
	 */
	public void updateProgressBar() {
		myHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Runs every 100 ms until stopProgressBar removes it; it keeps reposting even while
	 * mediaPlayer is null and simply skips the update.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (mediaPlayer != null) {

				long totalDuration = mediaPlayer.getDuration();
				long currentDuration = mediaPlayer.getCurrentPosition();

				int progress = (int) (getProgressPercentage(currentDuration, totalDuration));
				seekbar_user.setProgress(progress);
			}
			myHandler.postDelayed(this, 100);
		}
	};

	public void stopProgressBar() {
		if (myHandler != null && mUpdateTimeTask != null) {
			myHandler.removeCallbacks(mUpdateTimeTask);
		}
	}

	/**
	 * Returns a truncated percent: 30000 of 120000 ms gives 25, and 59999 of 120000 gives 49.
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		double percentage = ((double) currentDuration / totalDuration) * 100;
		return (int) percentage;
	}

	// reads the screen size
	public void set_border() {
		Util.getScreenSize(getApplicationContext());
	}

	/**
	 * Uses the system display density and truncates: 16 dp at density 2.0 gives 32 px, and 15 dp
	 * at density 1.5 gives 22 px.
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Converts pixels to dp and then scales by Ratio: 90 px at density 3.0 with Ratio 1 gives 30.
	 */
	public static int pxToDp(int px, float Ratio) {
		return (int) ((px / Resources.getSystem().getDisplayMetrics().density) * Ratio);
	}

	/**
	 * Reads the 1-based sound id from the tag (from the img_item child when tag_type is 1) and
	 * returns it, or opens the reward popup and returns -1 for a locked sound. It starts no
	 * animation itself; the callers run their own.
	 */
	int getSoundIdAndShowAnimation(View view, int tag_type) {
		String view_tag;
		// if type==1 read the tag from the item image (for custom listview!)
		if (tag_type == 1)
			view_tag = ((ImageView) view.findViewById(R.id.img_item)).getTag().toString();
		else
			view_tag = view.getTag().toString();

		pressed_this_sound_id = 0;

		try {
			pressed_this_sound_id = Integer.parseInt(view_tag);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (freeList[pressed_this_sound_id - 1] == 0) {
			showRewardPopup();
			return -1;
		} else
			return pressed_this_sound_id;

	}

	/**
	 * Walks forward from the pressed sound and unlocks locked entries until the reward count is
	 * reached; entries that are already unlocked are passed over without counting. For example,
	 * pressed id 3, list [1,1,0,1,0,0] and count 2 unlock indices 2 and 4. Near the end of the
	 * list fewer may open.
	 */
	void RewardToUser() {
		int opened = 0;

		for (int i = pressed_this_sound_id - 1; i < Const.mySoundRes.length; i++) {
			if (freeList[i] == 0) {
				opened++;
				freeList[i] = 1;
			}
			if (adClicked) {
				if (opened >= util.getRewardVideoClickCount())
					break;
			} else {
				if (opened >= util.getRewardVideoCount())
					break;
			}
		}

		// Saves and redraws only when something was unlocked, and the toast reports the real
		// number opened.
		if (opened > 0) {
			prefDB.putString("FreeList", Arrays.toString(freeList));
			Toast.makeText(getApplicationContext(), opened + " " + getString(R.string.songs_is_opened), Toast.LENGTH_LONG)
					.show();
			Log.d(Const.TAG, "list ==== " + Arrays.toString(freeList));
			((CustomListAdapter) listView.getAdapter()).updateFreeList(freeList);
			listView.invalidateViews();
		}
	}

	/**
	 * Shows a full-width, transparent-background dialog; the layout params are applied after show
	 * so they override the size set when the window is created.
	 */
	public void showRewardPopup() {
		final Dialog dialog = new Dialog(this, R.style.normal_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.popup_get_reward);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialog.show();
		dialog.getWindow().setAttributes(lp);

		LinearLayout play_video = (LinearLayout) dialog.findViewById(R.id.play_video);

		play_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears noReward and adClicked so this ad's close can grant the standard reward,
				// or the click reward if the user clicks it.
				noReward = false;
				adClicked = false;
				AdToApp.showInterstitialAd("reward");
				dialog.cancel();
			}
		});

	}

	/**
	 * Builds the four-item set menu once; each item's id is matched in the click switch below.
	 */
	void initQuickAction() {

		ActionItem alarm_item = new ActionItem(ID_ALARM, getString(R.string.choose_for_alarm), getResources()
				.getDrawable(R.drawable.icon_alarm));
		ActionItem ringtone_item = new ActionItem(ID_RINGTONE, getString(R.string.choose_for_ring), getResources()
				.getDrawable(R.drawable.icon_ringtone));
		ActionItem notify_item = new ActionItem(ID_NOTIFICATION, getString(R.string.choose_for_notify), getResources()
				.getDrawable(R.drawable.icon_notification));
		ActionItem share_item = new ActionItem(ID_SHARE, getString(R.string.send_song), getResources().getDrawable(
				R.drawable.icon_share));

		quickAction = new QuickAction(getApplicationContext(), 1);

		quickAction.setTypeFace(face);
		quickAction.setFontSize(16);

		quickAction.addActionItem(alarm_item);
		quickAction.addActionItem(ringtone_item);
		quickAction.addActionItem(notify_item);
		quickAction.addActionItem(share_item);

		// setup the action item click listener
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {

				// setRingtone uses codes 4 for alarm, 1 for ringtone and 2 for notification;
				// set_this_sound_id was set by onClickItemSet just before the menu was shown.
				switch (actionId) {
				case ID_ALARM:
					if (setRingtone(4, Const.mySoundRes[set_this_sound_id - 1][2]))
						util.toast(getString(R.string.selected_as_alarm), Toast.LENGTH_LONG);
					break;

				case ID_RINGTONE:
					if (setRingtone(1, Const.mySoundRes[set_this_sound_id - 1][2]))
						util.toast(getString(R.string.selected_as_ringtone), Toast.LENGTH_LONG);
					break;

				case ID_NOTIFICATION:
					if (setRingtone(2, Const.mySoundRes[set_this_sound_id - 1][2]))
						util.toast(getString(R.string.selected_as_notify), Toast.LENGTH_LONG);
					break;

				case ID_SHARE:
					// Unlike the other paths, sendSound takes a 0-based index for the name lookup
					// in Const.mySoundName.
					sendSound(Const.mySoundRes[set_this_sound_id - 1][2], set_this_sound_id - 1);
					break;
				}
			}
		});

		// set listener on pop-up dismission
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

	}

	/**
	 * Copies the raw sound into a "/media" folder on external storage under its display name and
	 * opens a chooser to share it; it returns false when the copy fails, after copyFile has
	 * already shown an error toast.
	 */
	boolean sendSound(int rawId, int sound_id) {

		String fileName, filePath = "/media";
		fileName = Const.mySoundName[sound_id][2] + " (com.bririlix.real3dsoundfree).mp3";

		File newSoundFile = copyFile(filePath, fileName, rawId);
		if (newSoundFile == null)
			return false;

		Uri share_uri = Uri.fromFile(newSoundFile);

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_STREAM, share_uri);
		intent.setType("audio/*");
		startActivity(Intent.createChooser(intent, getString(R.string.send_song_with)));

		return true;
	}

	/**
	 * Creates the folder under the external storage root, opens the raw resource through an
	 * android.resource URI built from its numeric id, and copies it in 1 KB chunks. Any file with
	 * the same name is overwritten. It returns null after a toast if the resource cannot be opened
	 * or the copy fails.
	 */
	public File copyFile(String filePath, String fileName, int rawId) {
		File newSoundFile = null;

		String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + filePath;
		File folder = new File(folderPath);
		folder.mkdirs();
		newSoundFile = new File(folderPath, fileName);

		Uri mUri = Uri.parse("android.resource://com.bririlix.real3dsoundfree/" + rawId);

		ContentResolver mCr = getContentResolver();
		AssetFileDescriptor soundFile;
		try {
			soundFile = mCr.openAssetFileDescriptor(mUri, "r");
		} catch (FileNotFoundException e) {
			util.toast(getString(R.string.an_error_occurred), Toast.LENGTH_LONG);
			return null;
		}

		// Try-with-resources closes both streams even when a read or write throws.
		try (FileInputStream fis = soundFile.createInputStream();
				FileOutputStream fos = new FileOutputStream(newSoundFile)) {
			byte[] readData = new byte[1024];
			int i = fis.read(readData);

			while (i != -1) {
				fos.write(readData, 0, i);
				i = fis.read(readData);
			}
		} catch (IOException io) {
			util.toast(getString(R.string.an_error_occurred), Toast.LENGTH_LONG);
			newSoundFile = null;
		}
		return newSoundFile;
	}

	/**
	 * Maps the code to a folder, a fixed file name and a RingtoneManager type, so each type always
	 * reuses one file and a new choice overwrites the previous one. It then registers the file in
	 * MediaStore and makes it the default for that type.
	 */
	public boolean setRingtone(int alarm_ringtone, int rawId) {
		File ringtoneFile = null;
		String fileName, filePath;
		int type = 0;

		filePath = "/media/ringtone";
		fileName = "";

		if (alarm_ringtone == 1) // "setRingtone"
		{
			filePath = "/media/ringtone";
			fileName = "animalRingtone" + ".mp3";
			type = RingtoneManager.TYPE_RINGTONE;
		} else if (alarm_ringtone == 2) // "setNotification"
		{
			filePath = "/media/notification";
			fileName = "animalNotification" + ".mp3";
			type = RingtoneManager.TYPE_NOTIFICATION;
		} else if (alarm_ringtone == 4) // "setAlarm"
		{
			filePath = "/media/alarm";
			fileName = "animalAlarm" + ".mp3";
			type = RingtoneManager.TYPE_ALARM;
		}

		// Catches runtime errors from the copy as well; copyFile itself returns null for I/O
		// failures.
		try {
			ringtoneFile = copyFile(filePath, fileName, rawId);
		} catch (Exception e) {
			util.toast(getString(R.string.an_error_occurred), Toast.LENGTH_LONG);
			ringtoneFile = null;
			e.printStackTrace();
		}

		if (ringtoneFile == null)
			return false;

		// insert it into mediastore
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, fileName);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
		values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));

		// Exactly one of the ringtone, notification and alarm flags is set to true, and IS_MUSIC
		// is false so the file is not listed as music.
		if (type == RingtoneManager.TYPE_RINGTONE)
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		else
			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		if (type == RingtoneManager.TYPE_NOTIFICATION)
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		else
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		if (type == RingtoneManager.TYPE_ALARM)
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
		else
			values.put(MediaStore.Audio.Media.IS_ALARM, false);

		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// Picks the internal or external audio table that matches the file's path before inserting
		// the row.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
		Uri newUri = this.getContentResolver().insert(uri, values);

		try {
			// The default is changed only when getValidRingtoneUri returns a URI; if it returns
			// null the method still returns true. Any throwable from the call is reported as a
			// failure.
			Uri rUri = RingtoneManager.getValidRingtoneUri(this);
			if(rUri!=null)
			RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), type, newUri);
		} catch (Throwable t) {
			util.toast(getString(R.string.an_error_occurred), Toast.LENGTH_LONG);
			return false;
		}

		return true;
	}

	/**
	 * A tap on an unlocked item records its id and anchors the quick-action menu to the tapped
	 * view; a locked item opens the reward popup instead.
	 */
	public void onClickItemSet(View view) {
		ScaleAnimation animation;
		animation = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		animation.setDuration(200);
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setFillAfter(true);
		view.startAnimation(animation);

		int soundId = getSoundIdAndShowAnimation(view, 0);
		if (soundId != -1) {
			set_this_sound_id = soundId;
			quickAction.show(view);
			quickAction.setAnimStyle(QuickAction.ANIM_REFLECT);
		}
	}

	/**
	 * The choice is made at animation end, about 400 ms later (200 ms forward and 200 ms
	 * reversed). Tapping the sound that is playing rebuilds it and pauses it at the start, which
	 * acts as a stop; tapping another sound resets the old row and plays the new one; with nothing
	 * playing, the tapped sound plays.
	 */
	public void onClickItemPlay(View view) {
		ScaleAnimation animation;
		animation = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		animation.setDuration(200);
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setFillAfter(true);
		view.startAnimation(animation);

		int soundId = getSoundIdAndShowAnimation(view, 0);
		if (soundId != -1) {
			last_sound_id = play_this_sound_id;
			play_this_sound_id = soundId;

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					user_player_box.setVisibility(View.VISIBLE);

					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						if (play_this_sound_id != last_sound_id) {
							updateItemAtPosition(last_sound_id, R.drawable.btn_play);
						} else {
							playSong(play_this_sound_id);
							mediaPlayer.pause();
							stopProgressBar();
							btn_user_play_pause.setImageResource(R.drawable.img_btn_play);
							updateItemAtPosition(play_this_sound_id, R.drawable.btn_play);
							return;
						}
					}
					playSong(play_this_sound_id);
					updateItemAtPosition(play_this_sound_id, R.drawable.btn_pause);

				}
			});
		}
	}

	/**
	 * Returns 1 only when a lower stored version code is found; on first run (stored 0) or on the
	 * same version it returns 0, and it saves the current code whenever the stored one differs in
	 * those cases.
	 */
	int checkNewVersion() {
		// check new version
		int result = 0;
		String x = Decode.decrypt(prefDB.getString(Decode.encrypt("VersionCode"), Decode.encrypt("0")));
		int ver = Integer.parseInt(x);
		if (ver == 0)
			prefDB.putString(Decode.encrypt("VersionCode"), Decode.encrypt("" + Const.VERSION_CODE));
		else if (ver < Const.VERSION_CODE) {
			prefDB.putString(Decode.encrypt("VersionCode"), Decode.encrypt("" + Const.VERSION_CODE));
			result = 1;
		}
		return result;
	}

	/**
	 * Sets the field to null after release, which is how onClickPlayPause and the timers know they
	 * must rebuild the player or skip work.
	 */
	void releasePlayer() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}

			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * The hardware menu key toggles the drawer; all other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (drawer.isDrawerVisible(Gravity.START)) {
				drawer.closeDrawer(Gravity.START);
			} else {
				drawer.openDrawer(Gravity.START);
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Each press handles only the first step that applies, in this order: a pending exit, an open
	 * drawer, the visible player, then the double-press exit.
	 */
	@Override
	public void onBackPressed() {

		if (on_Back_Pressed) {
			super.onBackPressed();
			return;
		}

		if (drawer.isDrawerVisible(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
			return;
		}

		// With the player open, back stops playback and closes the panel instead of leaving.
		if (user_player_box.getVisibility() == View.VISIBLE) {
			releasePlayer();
			stopProgressBar();

			updateItemAtPosition(play_this_sound_id, R.drawable.btn_play);
			user_player_box.setVisibility(View.GONE);
			return;
		}

		if (doubleBackToExitPressedOnce) {

			// The comment popup appears only once ever: the flag is saved before it is shown, and
			// doubleBackToExitPressedOnce is cleared so the popup's buttons drive the exit.
			if (Decode.decrypt(prefDB.getString(Decode.encrypt("ShowSendComment"), Decode.encrypt("0"))).equals("0")) {
				prefDB.putString(Decode.encrypt("ShowSendComment"), Decode.encrypt("1"));
				doubleBackToExitPressedOnce = false;
				showExitPopup();
				return;
			}

			util.releaseSound();

			// After a purchase the exit ad is skipped and the activity finishes directly.
			if (Decode.decrypt(prefDB.getString(Decode.encrypt("BuyApp"), Decode.encrypt("0")))
					.equals("Purchase done")) {
				super.onBackPressed();
				return;
			} else {
				func_exit();
				return;
			}
		}
		this.doubleBackToExitPressedOnce = true;
		util.toast(getString(R.string.double_back_to_exit), Toast.LENGTH_SHORT);

		// Clears the flag after 2000 ms, so only two presses within that window exit.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

	/**
	 * Both buttons set on_Back_Pressed and call onBackPressed again, which then goes straight to
	 * the system handling and closes the activity; the OK button also opens the market comment
	 * first.
	 */
	public void showExitPopup() {

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.popup_market_comment);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		dialog.show();

		LinearLayout btnCancel = (LinearLayout) dialog.findViewById(R.id.btnCancel);
		LinearLayout btnOk = (LinearLayout) dialog.findViewById(R.id.btnOk);

		AutoResizeTextView tv_Ok = (AutoResizeTextView) dialog.findViewById(R.id.tv_Ok);
		AutoResizeTextView tv_cancel = (AutoResizeTextView) dialog.findViewById(R.id.tv_cancel);

		((TextView) dialog.findViewById(R.id.tv_desc)).setTypeface(face2);
		((TextView) dialog.findViewById(R.id.tv_title)).setTypeface(face2);

		tv_Ok.setTypeface(face2);
		tv_cancel.setTypeface(face2);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				util.func_comment();

				on_Back_Pressed = true;
				doubleBackToExitPressedOnce = true;
				activity.onBackPressed();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

				on_Back_Pressed = true;
				doubleBackToExitPressedOnce = true;
				activity.onBackPressed();
			}
		});
	}

	void func_exit() {
		// With AdToApp, finishing is left to the interstitial listener through closeApp, on either
		// close or failure; with AppBrain the activity finishes first and an interstitial may
		// follow; any other type finishes at once.
		Const.AD_TYPE ad_type = ads.get_exit_ad_type();
		Log.d(Const.TAG, "ad type=" + ad_type);
		switch (ad_type) {
		case AD_AdToApp:
			closeApp = true;
			AdToApp.showInterstitialAd();
			break;
		case AD_AdAppBrain:
			super.onBackPressed();
			AppBrain.getAds().maybeShowInterstitial(this);
			break;
		default:
			super.onBackPressed();
		}
	}

	/**
	 * Reloads the repeat flag from preferences so isRepeat and its icon match the saved state
	 * after every resume.
	 */
	private void redrawAppLayout() {

		user_page_box.setVisibility(View.VISIBLE);
		int grid_col = 1;
		try {
			grid_col = Integer.parseInt(Decode.decrypt(prefDB.getString(Decode.encrypt("GridNumColumn"),
					Decode.encrypt("2"))));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// set repeat mode
		if (Decode.decrypt(prefDB.getString(Decode.encrypt("RepeatSound"), Decode.encrypt("0"))).equals("0")) {
			isRepeat = false;
			btn_repeat_sound2.setImageResource(R.drawable.i_repeat_sound_disable);

		} else {
			isRepeat = true;
			btn_repeat_sound2.setImageResource(R.drawable.i_repeat_sound);
		}

	}

	/**
	 * Releases the ad views, preferences, player, refresher and audio focus that were acquired in
	 * onCreate.
	 */
	@Override
	protected void onDestroy() {
		banner.destroy();
		AdToApp.onDestroy(this);

		super.onDestroy();
		if (prefDB != null)
			prefDB.close();
		releasePlayer();

		stopProgressBar();
		mAudioManager.abandonAudioFocus(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Focus-loss constants are negative and gains are positive, so any loss, including a transient
	 * one, pauses playback; the player is kept, and only a user tap resumes it.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange <= 0) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				stopProgressBar();
				updateItemAtPosition(play_this_sound_id, R.drawable.btn_play);
				Log.d(Const.TAG, "onAudioFocusChange");
			}
		}
	}
}
