/*
 * Exercises the main screen under Robolectric: labels and font sizes read from saved preferences,
 * playback and seek-bar tracking, counted repeats ending in an interstitial, font and slideshow
 * menu items, the About dialog and the back-key confirmation. start builds a fresh activity, and
 * the small helpers look up views, invoke options-menu items and read the shared preferences file
 * the activity uses. Timing depends on the paused main looper, which each test moves forward
 * explicitly.
 */
package com.melvofen.krishnamantra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Length in milliseconds that setUp makes every media source report; the seek-bar maximum and
	 * the pass timing in the repeat test are derived from it.
	 */
	private static final int DURATION = 1000;

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// MediaInfo takes the duration and a preparation delay of 0, so the player is prepared
		// without waiting on the clock.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
	}

	/**
	 * Calling this again builds a new activity, which reads whatever preferences the test has
	 * written in the meantime.
	 */
	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}

	private String text(int id) {
		return this.<TextView>view(id).getText().toString();
	}

	private float size(int id) {
		return this.<TextView>view(id).getTextSize();
	}

	private void menu(int id) {
		// Performs the options-menu item with this id as if the user picked it, then idles the
		// looper so work it posted also runs.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences prefs() {
		// Opens the same preferences file as the activity through its PREFS_NAME constant, so
		// values written here are what the next start reads.
		return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void mainScreenShowsAssetsLabelsAndSavedSettings() {
		start();
		assertTrue(text(R.id.mantraText).startsWith("Hare Krishna Hare Krishna\n"));
		assertTrue(text(R.id.mantraDetails).startsWith("The Maha Mantra"));
		assertEquals("Repeat: OFF", text(R.id.repeatInfo));
		assertEquals("Play: Once", text(R.id.repeatCount));
		assertEquals("Count: 0", text(R.id.currentCount));
		// With nothing saved, the mantra text is 16 and the details 15; after fontSize 0 is saved
		// below they drop to 14 and 13.
		assertEquals(16f, size(R.id.mantraText), 0);
		assertEquals(15f, size(R.id.mantraDetails), 0);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(this.<ViewGroup>view(R.id.adLayoutBottom).getChildAt(0) instanceof AdView);

		// commit writes synchronously, so the second start sees a total of 51 and font size 0.
		prefs().edit().putInt("totalCount", 51).putInt("fontSize", 0).commit();
		start();
		assertEquals("Repeat: ON", text(R.id.repeatInfo));
		assertEquals("Play: 51 times", text(R.id.repeatCount));
		assertEquals(14f, size(R.id.mantraText), 0);
		assertEquals(13f, size(R.id.mantraDetails), 0);
	}

	@Test
	public void playButtonPlaysSeekBarFollowsPauseStopsAndDragSeeks() {
		start();
		// The player is read from the activity's private field, since no accessor is used to reach
		// it.
		MediaPlayer player = ReflectionHelpers.getField(activity, "mMediaPlayer");
		SeekBar seekBar = view(R.id.progressSeekBar);
		ToggleButton button = view(R.id.playPauseButton);
		assertEquals(DURATION, seekBar.getMax());

		button.performClick();
		assertTrue(player.isPlaying());
		assertEquals("Count: 1", text(R.id.currentCount));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// After 500 ms of playback the seek bar shows 500, so it is following the player's
		// position.
		assertEquals(500, seekBar.getProgress());

		// Pausing the activity stops playback and unchecks the toggle.
		controller.pause();
		assertFalse(player.isPlaying());
		assertFalse(button.isChecked());

		// A right key moves a SeekBar by its key increment, by default one twentieth of the
		// maximum: 500 + 1000/20 = 550, which must reach the player as a seek.
		seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(550, player.getCurrentPosition());
	}

	@Test
	public void repeatMenuCountsPassesThenShowsInterstitial() {
		start();
		menu(6); // "11 times"
		assertEquals("Repeat: ON", text(R.id.repeatInfo));
		assertEquals("Play: 11 times", text(R.id.repeatCount));
		assertEquals(11, prefs().getInt("totalCount", 0));

		this.<ToggleButton>view(R.id.playPauseButton).performClick();
		// Half a pass past each boundary, beside the few ms that each restart moves the clock.
		ShadowLooper.idleMainLooper(DURATION * 3 / 2, TimeUnit.MILLISECONDS);
		// 1.5 passes in, the second pass has started, so the count reads 2.
		assertEquals("Count: 2", text(R.id.currentCount));
		// Nine more passes end at 10.5 passes, inside the eleventh, so the count reads 11 and no
		// interstitial has been logged yet.
		ShadowLooper.idleMainLooper(9 * DURATION, TimeUnit.MILLISECONDS);
		assertEquals("Count: 11", text(R.id.currentCount));
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
		// Finishing the eleventh pass resets the count to 0 and shows the interstitial exactly
		// once, which shows up as one log entry under its tag.
		ShadowLooper.idleMainLooper(DURATION, TimeUnit.MILLISECONDS);
		assertEquals("Count: 0", text(R.id.currentCount));
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	@Test
	public void fontMenuSetsAndSavesSize() {
		start();
		menu(12); // "Large"
		assertEquals(17f, size(R.id.mantraText), 0);
		assertEquals(17f, size(R.id.mantraDetails), 0);
		// The chosen size is stored as 2 under fontSize.
		assertEquals(2, prefs().getInt("fontSize", 1));
	}

	@Test
	public void slideshowSwapsWithTextAndShowsImages() throws InterruptedException {
		start();
		ImageView front = view(R.id.slideShow1);
		menu(2);
		assertEquals(View.VISIBLE, view(R.id.slideShowContainer).getVisibility());
		assertEquals(View.GONE, view(R.id.scroll_area).getVisibility());
		assertEquals("Starting slideshow.", ShadowToast.getTextOfLatestToast());
		// Polls in real time, up to 100 rounds of 10 ms, idling the main looper each round, so
		// images set from work outside the paused looper can arrive; it stops as soon as the front
		// view has a drawable.
		for (int i = 0; i < 100 && front.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The front view starts on drawable one while slideShow0 holds six.
		assertEquals(R.drawable.one, shadowOf(front.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.six,
				shadowOf(this.<ImageView>view(R.id.slideShow0).getDrawable()).getCreatedFromResId());

		// Picking the same item again hides the slideshow and brings back the scrolling text.
		menu(2);
		assertEquals(View.GONE, view(R.id.slideShowContainer).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.scroll_area).getVisibility());
	}

	@Test
	public void aboutMenuOpensDialog() {
		start();
		menu(4);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("About", dialog.getTitle());
		assertTrue(dialog.getMessage().toString().contains("\nVersion 1.0\n"));
	}

	@Test
	public void backAsksBeforeClosing() {
		start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// A copy with repeat count 1 stands for a held-down key; it must not open the dialog.
		activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(back, 0, 1));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		activity.dispatchKeyEvent(back);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to close the application?", shadowOf(dialog).getMessage());
		// The negative button closes the dialog and leaves the activity running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(back);
		// The positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
