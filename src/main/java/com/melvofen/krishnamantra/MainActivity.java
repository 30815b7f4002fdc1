/*
 * Plays one bundled audio track a chosen number of times, shows two text assets, and offers a menu
 * to set the repeat count, set the font size, toggle an image slideshow and open an about box; it
 * also shows banner and interstitial ads. onCreate finds the views, prepares the player from the
 * asset, restores the stored font size and repeat count, and starts loading both ads. The
 * play/pause toggle drives playback: checking it starts the player and the updater runnable, which
 * moves the seek bar every 100 ms while audio plays. The completion listener checks the toggle
 * again until currentCount reaches totalCount. Menu choices change totalCount or currentFontSize
 * and save them to shared preferences, so the next onCreate restores them.
 */
package com.melvofen.krishnamantra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends SherlockActivity {
	private Activity activity;
	
	public static final String PREFS_NAME = "KMPreferences";
	private Handler mHandler = new Handler();
	/**
	 * Font size index: 0 small, 1 medium, 2 large. Any other stored value matches no branch and
	 * leaves the layout's default sizes.
	 */
	private int currentFontSize = 1;
	private MediaPlayer mMediaPlayer;
	private SeekBar progressSeekBar;
	private ToggleButton playPauseButton;
	private TextView mantraText;
	private TextView mantraDetails;
	private TextView repeatInfo;
	private TextView repeatCount;
	private TextView currentRepCount;
	/**
	 * One-based number of the repetition now playing. It is shown when playback starts and reset
	 * to 1 after the last repetition ends.
	 */
	private int currentCount = 1;
	/**
	 * Plays per run. The menu only sets 1, 11, 21, 51 or 108, and the label and submenu code
	 * handle just those values.
	 */
	private int totalCount = 1;
	/**
	 * Written on the UI thread and tested by the slideshow thread before each image, so clearing
	 * it ends that loop after its current sleep.
	 */
	private boolean playSlideshow = false;

	private ScrollView scrollArea;
	private FrameLayout slideShowContainer;
	private ImageView slideShow0;
	private ImageView slideShow1;

	/**
	 * Volatile so the slideshow thread sees the reference that startSlideshow last wrote on the UI
	 * thread.
	 */
	private volatile Thread slideshowThread;

	/**
	 * Item ids that onOptionsItemSelected switches on, so each must be distinct.
	 */
	private static final int REPEAT_MENU_ID = 1;
	private static final int SLIDESHOW_MENU_ID = 2;
	private static final int FONT_MENU_ID = 3;
	private static final int ABOUT_MENU_ID = 4;
	private static final int REPEAT_MENU_1 = 5;
	private static final int REPEAT_MENU_2 = 6;
	private static final int REPEAT_MENU_3 = 7;
	private static final int REPEAT_MENU_4 = 8;
	private static final int REPEAT_MENU_5 = 9;
	private static final int FONT_MENU_1 = 10;
	private static final int FONT_MENU_2 = 11;
	private static final int FONT_MENU_3 = 12;

	// The interstitial ad
	private InterstitialAd interstitial;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		activity = this;

		// Set Keep Screen ON
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		slideShowContainer = (FrameLayout) findViewById(R.id.slideShowContainer);
		slideShow0 = (ImageView) findViewById(R.id.slideShow0);
		slideShow1 = (ImageView) findViewById(R.id.slideShow1);

		scrollArea = (ScrollView) findViewById(R.id.scroll_area);
		mantraText = (TextView) findViewById(R.id.mantraText);
		mantraDetails = (TextView) findViewById(R.id.mantraDetails);
		repeatInfo = (TextView) findViewById(R.id.repeatInfo);
		repeatCount = (TextView) findViewById(R.id.repeatCount);
		currentRepCount = (TextView) findViewById(R.id.currentCount);

		progressSeekBar = (SeekBar) findViewById(R.id.progressSeekBar);
		progressSeekBar.setOnSeekBarChangeListener(progressChangeListener);

		playPauseButton = (ToggleButton) findViewById(R.id.playPauseButton);
		playPauseButton.setOnCheckedChangeListener(playPauseButtonListener);

		// Created once here and released only in onDestroy. The listeners below assume it exists.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Unchecking fires the toggle listener with false; the player has already
						// completed, so isPlaying is false and pause is skipped. Checking the
						// toggle again below calls start, which replays the finished track from
						// the beginning.
						playPauseButton.setChecked(false);
						progressSeekBar.setProgress(0);
						// Example with totalCount 11: completions with currentCount 1 through 10
						// raise it and replay, so the track plays 11 times. The completion with
						// currentCount 11 resets it to 1 and offers the interstitial. With
						// totalCount 1, the outer else runs after the single play.
						if (totalCount > 1) {
							if (currentCount < totalCount) {
								// Start Next Count
								currentCount = currentCount + 1;
								playPauseButton.setChecked(true);
							} else {
								// Display Interstitial ON Full Complete
								currentCount = 1;
								currentRepCount.setText("Count: 0");
								displayInterstitial();
							}
						} else {
							// Display Interstitial ON Full Complete
							currentCount = 1;
							currentRepCount.setText("Count: 0");
							displayInterstitial();
						}
					}
				});

		// Mantra MP3 Audio File
		String audioFile = "mantra.mp3";

		// Load MP3 File
		try {
			// openFd needs the asset stored uncompressed. The start offset and length locate the
			// track inside the package file.
			AssetFileDescriptor afd = getAssets().openFd(audioFile);
			mMediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			// The player no longer needs the descriptor once setDataSource returns, so it is
			// closed before prepare.
			afd.close();
			mMediaPlayer.prepare();
			// Seek bar units are milliseconds of the track, so progress values pass straight to
			// seekTo and come straight from getCurrentPosition.
			progressSeekBar.setMax(mMediaPlayer.getDuration());
			progressSeekBar.setProgress(0);
			mMediaPlayer.setLooping(false);
		} catch (IOException e) {
		} catch (Exception e) {
		}

		// Set Font-Face to Unicode
		Typeface unicodeFont = Typeface.createFromAsset(getAssets(),
				"fonts/unicode.ttf");
		mantraText.setTypeface(unicodeFont);
		mantraDetails.setTypeface(unicodeFont);

		// Load Mantra Text
		mantraText.setText(readTxt("mantraText.txt"));
		mantraDetails.setText(readTxt("mantraDetails.txt"));

		// Get the App Preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// The defaults of 1 give medium text and a single play on first launch.
		currentFontSize = settings.getInt("fontSize", 1);
		totalCount = settings.getInt("totalCount", 1);

		// Set Mantra Text Font-Size
		if (currentFontSize == 0) {
			mantraText.setTextSize(14);
			mantraDetails.setTextSize(13);
		} else if (currentFontSize == 1) {
			mantraText.setTextSize(16);
			mantraDetails.setTextSize(15);
		} else if (currentFontSize == 2) {
			mantraText.setTextSize(17);
			mantraDetails.setTextSize(17);
		}

		// Set Mantra Repeat Text
		if (totalCount == 1) {
			repeatInfo.setText("Repeat: OFF");
			repeatCount.setText("Play: Once");
		} else if (totalCount == 11) {
			repeatInfo.setText("Repeat: ON");
			repeatCount.setText("Play: 11 times");
		} else if (totalCount == 21) {
			repeatInfo.setText("Repeat: ON");
			repeatCount.setText("Play: 21 times");
		} else if (totalCount == 51) {
			repeatInfo.setText("Repeat: ON");
			repeatCount.setText("Play: 51 times");
		} else if (totalCount == 108) {
			repeatInfo.setText("Repeat: ON");
			repeatCount.setText("Play: 108 times");
		}

		currentRepCount.setText("Count: 0");

		// Interstitial Initialize
		this.interstitial = new InterstitialAd(this);
		// This is the only loadAd call for the interstitial in this class.
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");

		// Create ad request.
		AdRequest adRequestI = new AdRequest.Builder().addTestDevice(
				AdRequest.DEVICE_ID_EMULATOR).build();
		// With the emulator registered as a test device, the emulator receives test ads.
		interstitial.loadAd(adRequestI);

		// Banner Ad Initialize
		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayoutBottom);
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		layout.addView(adView);

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
	}

	// Display Interstitial Advertising
    public void displayInterstitial() {
      // If the ad has not finished loading when the last repetition ends, nothing is shown and the
      // run simply ends.
      if (interstitial.isLoaded()) {
        interstitial.show();
      }
    }
    
	SeekBar.OnSeekBarChangeListener progressChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The updater's own setProgress calls also reach this listener with fromUser false.
			// Seeking on those calls would jump playback back to positions it has just passed.
			if (fromUser) {
				// Progress changed, set progress
				mMediaPlayer.seekTo(seekBar.getProgress());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	// Update the seekbar progress with the audio track at every 100ms
	Runnable updater = new Runnable() {
		@Override
		public void run() {
			// Reschedules itself only while audio plays, so a pause or completion ends the chain
			// at the next tick. onPause also removes any pending post.
			if (mMediaPlayer.isPlaying()) {
				progressSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
				// Not finished, so run again after a delay
				mHandler.postDelayed(this, 100);
			}
		}
	};

	// Handle the playingPause button
	CompoundButton.OnCheckedChangeListener playPauseButtonListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// Reached from user taps and from setChecked in the completion listener and in
			// onPause.
			if (isChecked) {
				// If started or paused then start it
				mMediaPlayer.start();
				// Shows the one-based repetition, for example "Count: 4" during the fourth play of
				// a run.
				currentRepCount.setText("Count: " + currentCount);
				// audio playback started, so start updater
				updater.run();
			} else {
				try {
					// The isPlaying check skips pause when the player has completed or never
					// started.
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
					}
				} catch (Exception e) {
				}
			}
		}
	};

	// Show About Dialog
	private void showAbout() {
		AlertDialog aboutDlg = new AlertDialog.Builder(this)
				.setMessage(
						"Krishna Mantra"
								+ "\nVersion 1.0"
								+ "\nCopyright \u00a9 2014"
								+ "\nSample Soft Studio"
								+ "\nCustomer Support"
								+ "\n  support@company.example"
								+ "\nVisit us at"
								+ "\n  www.company.example")
				.setPositiveButton("OK", null).create();
		aboutDlg.setIcon(R.drawable.ic_launcher);
		aboutDlg.setTitle("About");
		aboutDlg.show();
	}

	// Read Text from Asset Files, dropping everything up to the first ';'
	private String readTxt(String fileName) {
		// Starts empty, so an asset that cannot be opened or read yields an empty string.
		String fileText = "";
		InputStream inputStream = null;
		AssetManager am = null;

		try {
			am = getApplicationContext().getAssets();
			inputStream = am.open(fileName);

			// The buffer is sized from available() and filled by a single read call.
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();

			fileText = new String(buffer, "UTF-8");
			// indexOf gives -1 when there is no ';', so adding 1 yields 0 and the whole text is
			// kept. For example, "abc;def" becomes "def".
			fileText = fileText.substring(fileText.indexOf(';') + 1);

		} catch (IOException e) {
		} catch (Exception e) {
		}
		return fileText;
	}

	// Save Application Preferences
	private void savePreferences() {
		// Get Application Preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Only totalCount is written here; changeFont writes the font size.
		SharedPreferences.Editor editor = settings.edit();

		// Save Mantra Total Repeat Count
		editor.putInt("totalCount", totalCount);

		// Save Preferences
		editor.commit();
	}

	// Store and Change Font Size
	private void changeFont() {
		// Get Application Preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// The index is saved before it is applied, so the next onCreate restores the same size.
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("fontSize", currentFontSize);
		// commit writes to storage synchronously on the calling thread.
		editor.commit();

		// Set Mantra Text Font-Size
		if (currentFontSize == 0) {
			mantraText.setTextSize(14);
			mantraDetails.setTextSize(13);
		} else if (currentFontSize == 1) {
			mantraText.setTextSize(16);
			mantraDetails.setTextSize(15);
		} else if (currentFontSize == 2) {
			mantraText.setTextSize(17);
			mantraDetails.setTextSize(17);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Clearing and rebuilding on each prepare keeps the check icons in line with the current
		// totalCount and currentFontSize.
		menu.clear();

		// Set Menu Icons - Set Checked/Unchecked Due to Preferences
		SubMenu subMenu1 = menu.addSubMenu(0, REPEAT_MENU_ID, 0, R.string.menu_repeat);
		// Each branch differs only in which item carries the action_ok icon. The same layout is
		// repeated in createRepeatSubMenu, so changes must be made in both.
		if (totalCount == 1) {
			subMenu1.add(0, REPEAT_MENU_1, 0, "Don't Repeat").setIcon(
					R.drawable.action_ok);
			subMenu1.add(0, REPEAT_MENU_2, 1, "11 times");
			subMenu1.add(0, REPEAT_MENU_3, 2, "21 times");
			subMenu1.add(0, REPEAT_MENU_4, 3, "51 times");
			subMenu1.add(0, REPEAT_MENU_5, 4, "108 times");
		} else if (totalCount == 11) {
			subMenu1.add(0, REPEAT_MENU_1, 0, "Don't Repeat");
			subMenu1.add(0, REPEAT_MENU_2, 1, "11 times").setIcon(
					R.drawable.action_ok);
			subMenu1.add(0, REPEAT_MENU_3, 2, "21 times");
			subMenu1.add(0, REPEAT_MENU_4, 3, "51 times");
			subMenu1.add(0, REPEAT_MENU_5, 4, "108 times");
		} else if (totalCount == 21) {
			subMenu1.add(0, REPEAT_MENU_1, 0, "Don't Repeat");
			subMenu1.add(0, REPEAT_MENU_2, 1, "11 times");
			subMenu1.add(0, REPEAT_MENU_3, 2, "21 times").setIcon(
					R.drawable.action_ok);
			subMenu1.add(0, REPEAT_MENU_4, 3, "51 times");
			subMenu1.add(0, REPEAT_MENU_5, 4, "108 times");
		} else if (totalCount == 51) {
			subMenu1.add(0, REPEAT_MENU_1, 0, "Don't Repeat");
			subMenu1.add(0, REPEAT_MENU_2, 1, "11 times");
			subMenu1.add(0, REPEAT_MENU_3, 2, "21 times");
			subMenu1.add(0, REPEAT_MENU_4, 3, "51 times").setIcon(
					R.drawable.action_ok);
			subMenu1.add(0, REPEAT_MENU_5, 4, "108 times");
		} else if (totalCount == 108) {
			subMenu1.add(0, REPEAT_MENU_1, 0, "Don't Repeat");
			subMenu1.add(0, REPEAT_MENU_2, 1, "11 times");
			subMenu1.add(0, REPEAT_MENU_3, 2, "21 times");
			subMenu1.add(0, REPEAT_MENU_4, 3, "51 times");
			subMenu1.add(0, REPEAT_MENU_5, 4, "108 times").setIcon(
					R.drawable.action_ok);
		}

		// getItem returns the submenu's own entry in the action bar. It gets the repeat icon and
		// is always shown with its title.
		MenuItem subMenu1Item = subMenu1.getItem();
		subMenu1Item.setIcon(R.drawable.action_repeat);
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// Check Slideshow Menu
		menu.add(0, SLIDESHOW_MENU_ID, 0, "Slideshow").setIcon(
				R.drawable.action_slideshow).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// Check Font Size Menu
		SubMenu subMenu2 = menu.addSubMenu(0, FONT_MENU_ID, 0, "Font");
		// Mirrors createFontSubMenu; keep the two in step.
		if (currentFontSize == 0) {
			subMenu2.add(0, FONT_MENU_1, 0, "Small").setIcon(
					R.drawable.action_ok);
			subMenu2.add(0, FONT_MENU_2, 1, "Medium");
			subMenu2.add(0, FONT_MENU_3, 2, "Large");
		} else if (currentFontSize == 1) {
			subMenu2.add(0, FONT_MENU_1, 0, "Small");
			subMenu2.add(0, FONT_MENU_2, 1, "Medium").setIcon(
					R.drawable.action_ok);
			subMenu2.add(0, FONT_MENU_3, 2, "Large");
		} else if (currentFontSize == 2) {
			subMenu2.add(0, FONT_MENU_1, 0, "Small");
			subMenu2.add(0, FONT_MENU_2, 1, "Medium");
			subMenu2.add(0, FONT_MENU_3, 2, "Large").setIcon(
					R.drawable.action_ok);
		}

		MenuItem subMenu2Item = subMenu2.getItem();
		subMenu2Item.setIcon(R.drawable.action_font);
		subMenu2Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// About Dialog Menu
		menu.add(Menu.NONE, ABOUT_MENU_ID, 0, "About").setIcon(
				R.drawable.action_about).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	// Create Font Sub Menu
	public void createFontSubMenu(MenuItem item) {
		// Runs when the Font entry itself is selected. It rebuilds the submenu items so the check
		// icon follows currentFontSize.
		SubMenu subMenu1 = item.getSubMenu();
		subMenu1.clear();
		if (currentFontSize == 0) {
			subMenu1.add(0, FONT_MENU_1, 0, "Small").setIcon(
					R.drawable.action_ok);
			subMenu1.add(0, FONT_MENU_2, 1, "Medium");
			subMenu1.add(0, FONT_MENU_3, 2, "Large");
		} else if (currentFontSize == 1) {
			subMenu1.add(0, FONT_MENU_1, 0, "Small");
			subMenu1.add(0, FONT_MENU_2, 1, "Medium").setIcon(
					R.drawable.action_ok);
			subMenu1.add(0, FONT_MENU_3, 2, "Large");
		} else if (currentFontSize == 2) {
			subMenu1.add(0, FONT_MENU_1, 0, "Small");
			subMenu1.add(0, FONT_MENU_2, 1, "Medium");
			subMenu1.add(0, FONT_MENU_3, 2, "Large").setIcon(
					R.drawable.action_ok);
		}
	}

	// Create Repeat Sub Menu
	public void createRepeatSubMenu(MenuItem item) {
		// Runs when the Repeat entry itself is selected. It rebuilds the items so the check icon
		// follows totalCount.
		SubMenu subMenu1 = item.getSubMenu();
		subMenu1.clear();
		if (totalCount == 1) {
			subMenu1.add(0, REPEAT_MENU_1, 0, "Don't Repeat").setIcon(
					R.drawable.action_ok);
			subMenu1.add(0, REPEAT_MENU_2, 1, "11 times");
			subMenu1.add(0, REPEAT_MENU_3, 2, "21 times");
			subMenu1.add(0, REPEAT_MENU_4, 3, "51 times");
			subMenu1.add(0, REPEAT_MENU_5, 4, "108 times");
		} else if (totalCount == 11) {
			subMenu1.add(0, REPEAT_MENU_1, 0, "Don't Repeat");
			subMenu1.add(0, REPEAT_MENU_2, 1, "11 times").setIcon(
					R.drawable.action_ok);
			subMenu1.add(0, REPEAT_MENU_3, 2, "21 times");
			subMenu1.add(0, REPEAT_MENU_4, 3, "51 times");
			subMenu1.add(0, REPEAT_MENU_5, 4, "108 times");
		} else if (totalCount == 21) {
			subMenu1.add(0, REPEAT_MENU_1, 0, "Don't Repeat");
			subMenu1.add(0, REPEAT_MENU_2, 1, "11 times");
			subMenu1.add(0, REPEAT_MENU_3, 2, "21 times").setIcon(
					R.drawable.action_ok);
			subMenu1.add(0, REPEAT_MENU_4, 3, "51 times");
			subMenu1.add(0, REPEAT_MENU_5, 4, "108 times");
		} else if (totalCount == 51) {
			subMenu1.add(0, REPEAT_MENU_1, 0, "Don't Repeat");
			subMenu1.add(0, REPEAT_MENU_2, 1, "11 times");
			subMenu1.add(0, REPEAT_MENU_3, 2, "21 times");
			subMenu1.add(0, REPEAT_MENU_4, 3, "51 times").setIcon(
					R.drawable.action_ok);
			subMenu1.add(0, REPEAT_MENU_5, 4, "108 times");
		} else if (totalCount == 108) {
			subMenu1.add(0, REPEAT_MENU_1, 0, "Don't Repeat");
			subMenu1.add(0, REPEAT_MENU_2, 1, "11 times");
			subMenu1.add(0, REPEAT_MENU_3, 2, "21 times");
			subMenu1.add(0, REPEAT_MENU_4, 3, "51 times");
			subMenu1.add(0, REPEAT_MENU_5, 4, "108 times").setIcon(
					R.drawable.action_ok);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids handled in this switch return true; any other id goes to the superclass.
		boolean retVal = true;

		switch (item.getItemId()) {
		case REPEAT_MENU_ID:
			createRepeatSubMenu(item);
			break;

		case SLIDESHOW_MENU_ID:
			toggleSlideshow();
			break;

		case FONT_MENU_ID:
			createFontSubMenu(item);
			break;

		case ABOUT_MENU_ID:
			showAbout();
			break;

		// Set Repeat Count
		case REPEAT_MENU_1:
			// currentCount is not touched here. If a run is on repetition 30 when 11 is chosen,
			// the next completion finds currentCount not below totalCount and ends the run.
			totalCount = 1;
			repeatInfo.setText("Repeat: OFF");
			repeatCount.setText("Play: Once");
			savePreferences();
			break;
		case REPEAT_MENU_2:
			totalCount = 11;
			repeatInfo.setText("Repeat: ON");
			repeatCount.setText("Play: 11 times");
			savePreferences();
			break;
		case REPEAT_MENU_3:
			totalCount = 21;
			repeatInfo.setText("Repeat: ON");
			repeatCount.setText("Play: 21 times");
			savePreferences();
			break;
		case REPEAT_MENU_4:
			totalCount = 51;
			repeatInfo.setText("Repeat: ON");
			repeatCount.setText("Play: 51 times");
			savePreferences();
			break;
		case REPEAT_MENU_5:
			totalCount = 108;
			repeatInfo.setText("Repeat: ON");
			repeatCount.setText("Play: 108 times");
			savePreferences();
			break;

		// Set Font Size
		case FONT_MENU_1:
			// changeFont both saves and applies the new index.
			currentFontSize = 0;
			changeFont();
			break;
		case FONT_MENU_2:
			currentFontSize = 1;
			changeFont();
			break;
		case FONT_MENU_3:
			currentFontSize = 2;
			changeFont();
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	private void startSlideshow() {
		// Each start creates a new thread and stores it here, which makes any older slideshow
		// thread leave its loop.
		slideshowThread = new Thread() {
			// Six drawables; the wrap test at k == 5 below depends on this length.
			public int[] imageArray = { R.drawable.one, R.drawable.two,
					R.drawable.three, R.drawable.four, R.drawable.five,
					R.drawable.six };
			// k is read and changed only inside the runnable posted to the UI thread, so it
			// advances once per posted frame.
			private int k = 0;

			public void run() {

				try {
					// The flag and the thread are checked before each image, so the loop ends
					// within one sleep after playSlideshow is cleared or a new slideshow starts.
					while (playSlideshow && slideshowThread == this) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// slideShow0 holds the previous image as a backdrop while
								// slideShow1 animates in the current one; when k is 0 the previous
								// image is the last one. Example: with k at 2, index 1 sits under
								// index 2, then k becomes 3.
								if(k > 0) {
									slideShow0.setImageResource(imageArray[k-1]);
								}else {
									slideShow0.setImageResource(imageArray[imageArray.length-1]);
								}
								slideShow1.setImageResource(imageArray[k]);
								// Animate...
								slideShow1.startAnimation(AnimationUtils
										.loadAnimation(getApplicationContext(),
												R.anim.transition_up));

								if (k == 5) {
									k = 0;
								} else {
									k++;
								}

							}
						});
						// The thread's own sleep; an interrupt leaves the loop through the catch
						// below.
						sleep(3000);
					}
				} catch (Exception e) {
					Log.e("Error", e.toString());
				}
			}
		};
		slideshowThread.start();
	}

	private void toggleSlideshow() {
		// Turning off only clears the flag and swaps the views; the thread exits by itself after
		// its current sleep.
		if (playSlideshow) {
			playSlideshow = false;
			slideShowContainer.setVisibility(View.GONE);
			scrollArea.setVisibility(View.VISIBLE);
		} else {
			playSlideshow = true;
			slideShowContainer.setVisibility(View.VISIBLE);
			scrollArea.setVisibility(View.GONE);

			// Any thread from an earlier start that is still sleeping sees the new reference and
			// quits.
			startSlideshow();
			Toast.makeText(this, "Starting slideshow.", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing updater stops seek bar updates. Unchecking the toggle pauses the audio through
		// its listener, so playback does not go on in the background.
		if (mMediaPlayer != null) {
			// Handle pause/resumes
			mHandler.removeCallbacks(updater);
			playPauseButton.setChecked(false);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Must stop Media Player
		mMediaPlayer.stop();
		// After release the player must not be used again. Clearing playSlideshow below lets a
		// running slideshow thread exit after its current sleep.
		mMediaPlayer.release();

		// Stop Slideshow
		playSlideshow = false;

		// Release the banner ad
		adView.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first press opens the dialog, not the auto-repeats of
		// a held key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Back Button Dialog Builder
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("Krishna Mantra");
			builder.setMessage("Are you sure you want to close the application?");
			builder.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							try {
								// Stops the audio at once; the player is released later in
								// onDestroy.
								mMediaPlayer.stop();
							} catch (Exception e) {
							}
							;
							try {
								// Lets the slideshow thread leave its loop after its current
								// sleep.
								playSlideshow = false;
							} catch (Exception e) {
							}
							;
							finish();
						}
					});
			builder.setNegativeButton(android.R.string.no, null);
			builder.show();

			return true; // Disable the normal back key

		} else {
			return super.onKeyDown(keyCode, event); // Keep it as it
		}
	}
}
