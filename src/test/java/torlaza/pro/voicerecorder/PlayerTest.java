/*
 * Robolectric tests of the player on the recordings list. setUp writes a 10 s WAV, builds
 * MainActivity, switches to the second tab and clicks the first row, so every test starts with
 * that file loaded and stopped. Buttons are pressed through click(), which idles the main looper
 * so the work the click posts has run before the asserts. Looper time is moved with idleFor, while
 * the player's own clock keeps real time.
 */
package torlaza.pro.voicerecorder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
  MainActivity activity;
  RecordListFragment fragment;
  SeekBar seekbar;

  @Before
  public void setUp() throws Exception {
    Host.start();
    // AsyncTasks run at once on the calling thread, so the list has finished loading before setUp
    // reads it.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // 10000 ms at 8000 Hz gives an end time of "00:10" and a seek bar max of 10000, so the bar
    // counts milliseconds.
    Host.writeWav("memo.wav", 8000, 10000);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
    // Lets the tab switch and the list load finish before list_fragment and its views are read.
    shadowOf(getMainLooper()).idle();
    fragment = activity.list_fragment;
    ListView list = fragment.getView().findViewById(R.id.list_view);
    // Loading row 0 sets the player and the bar's max that every test relies on.
    list.performItemClick(null, 0, 0);
    seekbar = fragment.getView().findViewById(R.id.seekBar1);
  }

  private String text(int id) {
    return ((TextView) fragment.getView().findViewById(id)).getText().toString();
  }

  private void choose(String filename) {
    ListView list = fragment.getView().findViewById(R.id.list_view);
    for (int i = 0; i < fragment.wav_list.size(); i++) {
      // There is no break: a name on two rows clicks both, and a name on none clicks nothing.
      if (fragment.wav_list.get(i).filename.equals(filename)) list.performItemClick(null, i, 0);
    }
  }

  private void click(int id) {
    fragment.getView().findViewById(id).performClick();
    shadowOf(getMainLooper()).idle();
  }

  @Test
  public void aLoadedRecordingPlaysPausesAndReturnsToZeroAtTheEnd() {
    assertEquals("00:10", text(R.id.list_endtime_textview));
    assertEquals(10000, seekbar.getMax());

    click(R.id.button1);
    assertTrue(fragment.player.isPlaying());
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
    // 2500 ms shows as "00:02", so the clock drops the part of a second.
    assertEquals("00:02", text(R.id.list_currenttime_textview));
    // The 100 ms ticks set the bar from the wall clock, which idleFor does not move.
    assertTrue(seekbar.getProgress() > 0);
    // The marker is progress over the 10000 max, so for example 2500 would give 0.25.
    assertEquals(seekbar.getProgress() / 10000.0, fragment.visualizer.player_mode_playing_marker_x_per, 0);

    click(R.id.button1);
    assertFalse(fragment.player.isPlaying());
    int held = fragment.player.getMsec();
    int from = seekbar.getProgress();
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
    // While paused, neither the player's position nor the bar moves over a second of looper time.
    assertEquals(held, fragment.player.getMsec());
    assertEquals(from, seekbar.getProgress());
    click(R.id.button1); // from the seek bar, which the last tick set
    // Resuming starts within 200 ms of where the bar was left.
    assertEquals(from, fragment.player.getMsec(), 200);

    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10000));
    // Running 10 s past the end stops playback and sends both bar and clock back to zero.
    assertFalse(fragment.player.isPlaying());
    assertEquals(0, seekbar.getProgress());
    assertEquals("00:00", text(R.id.list_currenttime_textview));
  }

  @Test
  public void skipsMoveByTheSetSecondsAndAreIgnoredPastEitherEnd() {
    // These are the default skips: 5 s back and 30 s forward.
    assertEquals("5", text(R.id.textview_button_back));
    assertEquals("30", text(R.id.textview_button_forward));
    // From 0, 30 s forward would be 30000, past the 10000 max, so nothing moves.
    click(R.id.button_forward); // 30 s is past the end of 10 s
    assertEquals(0, seekbar.getProgress());
    click(R.id.button_back);    // before 0
    assertEquals(0, seekbar.getProgress());

    // The skip is read when the button is pressed, so no restart is needed: forward 6 s gives
    // 6000, and back 5 s gives 1000.
    PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("preference_forward_time", 6).commit();
    click(R.id.button_forward);
    assertEquals(6000, seekbar.getProgress());
    assertEquals(6000, fragment.player.getMsec());
    click(R.id.button_back);
    assertEquals(1000, seekbar.getProgress());
    assertEquals(1000, fragment.player.getMsec());
  }

  @Test
  public void choosingAnotherFileReleasesThePlayerAndOneThatCannotOpenLeavesNone() throws Exception {
    File other = Host.writeWav("other.wav", 8000, 3000);
    File damaged = Host.writeWav("damaged.wav", 8000, 3000);
    // Any MediaPlayer given this path throws this IOException from setDataSource.
    ShadowMediaPlayer.addException(DataSource.toDataSource(damaged.getPath()), new IOException("damaged"));
    // Reloads the list so the two new files appear as rows.
    activity.updateList();
    shadowOf(getMainLooper()).idle();
    MediaPlayer first = fragment.player.mediaplayer;

    choose(other.getName());
    // Choosing another file releases the earlier MediaPlayer, which puts it in END.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    assertEquals(3000, seekbar.getMax());

    choose(damaged.getName());
    // A file that fails to open leaves no player behind, and pressing play afterwards still plays
    // nothing.
    assertEquals(null, fragment.player.mediaplayer);
    click(R.id.button1);
    assertFalse(fragment.player.isPlaying());
  }

  @Test
  public void displayTimeShowsHoursOnlyFromOneHour() {
    // Under an hour the time is mm:ss. 3723000 ms is 1 h 2 min 3 s, which gives "1:02:03" with the
    // hour unpadded.
    assertEquals("01:05", WavListPlayer.convertMsecToDisplayStr(65000));
    assertEquals("59:59", WavListPlayer.convertMsecToDisplayStr(3599000));
    assertEquals("1:02:03", WavListPlayer.convertMsecToDisplayStr(3723000));
  }
}
