/*
 * Robolectric tests of recording through AudioRecorderFragment and the RecorderService it binds.
 * setUp feeds every AudioRecord a microphone that returns a sine tone at real-time speed, then
 * builds MainActivity and takes its recorder fragment. The tests read the recorder's state from
 * the title of the first notification, and check the timer, the level bar and the header and
 * length of the WAV file left behind. Other tests cover a microphone whose prepare fails, taps
 * made before the service is bound, and how the checked quality radio chooses the sample rate.
 */
package torlaza.pro.voicerecorder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
  /** A microphone that can't be opened. */
  @Implements(MediaRecorder.class)
  public static class ShadowBrokenMicrophone extends ShadowMediaRecorder {
    /**
     * Static, so the last shadow that ran prepare can still be checked after the failure. Its
     * state then shows whether the recorder was released.
     */
    static ShadowBrokenMicrophone probe;

    @Implementation
    @Override
    protected void prepare() {
      probe = this;
      // Every prepare fails, so recording can never start under this shadow.
      throw new IllegalStateException("no microphone");
    }
  }

  MainActivity activity;
  AudioRecorderFragment fragment;
  NotificationManager notifications;

  @Before
  public void setUp() {
    Host.start();
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // A microphone that hears a tone, in real time.
    ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
        try {
          // Each read takes as long as the samples would take to arrive: 2205 samples at 22050 Hz
          // sleep 100 ms.
          Thread.sleep(size * 1000L / record.getSampleRate());
        } catch (InterruptedException e) {
          // An interrupted read returns no samples.
          return 0;
        }
        // Peak 8000 out of 32767. The phase restarts at 0 on every buffer.
        for (int i = 0; i < size; i++) buffer[offset + i] = (short) (8000 * Math.sin(i * 0.1));
        return size;
      }
    });
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(getMainLooper()).idle();
    fragment = activity.recorder_fragment;
    notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  private String notificationTitle() {
    List<Notification> all = shadowOf(notifications).getAllNotifications();
    // Null when no notification is showing, as after stop.
    return all.isEmpty() ? null : all.get(0).extras.getString(Notification.EXTRA_TITLE);
  }

  private void click(int id) {
    fragment.getView().findViewById(id).performClick();
    shadowOf(getMainLooper()).idle();
  }

  @Test
  public void recordPauseRecordStopLeavesOneWavWithoutThePause() throws Exception {
    TextView time = fragment.getView().findViewById(R.id.recorder_timer_textview);
    ProgressBar level = fragment.getView().findViewById(R.id.progressBar);

    click(R.id.record_left_button);
    assertEquals("Recording", notificationTitle());
    // The microphone runs in real time, which a busy machine stretches: wait for a second of it.
    for (int i = 0; i < 100 && fragment.myService.getRecordTime() < 1000; i++) Thread.sleep(50);
    // Lets the UI tick run so the level bar and the timer catch up.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    assertTrue("level " + level.getProgress(), level.getProgress() > 40);
    assertTrue(fragment.last_display_record_time >= 1000);
    // The timer reads HH:MM:SS, so 1400 ms shows "00:00:01". Building the expected text this way
    // only holds under 10 s.
    assertEquals("00:00:0" + fragment.last_display_record_time / 1000, time.getText().toString());

    click(R.id.record_left_button);
    assertEquals("Pause", notificationTitle());
    long paused = fragment.myService.getRecordTime();
    Thread.sleep(1000);
    // The 1 s pause is left out; at most the read under way at the tap still counts.
    long kept = fragment.myService.getRecordTime();
    assertTrue(kept - paused <= 100);
    click(R.id.record_left_button);
    assertEquals("Recording", notificationTitle());
    Thread.sleep(600);
    // The right button stops recording and ends the notification.
    click(R.id.record_right_button);

    assertEquals(null, notificationTitle());
    assertEquals("00:00:00", time.getText().toString());
    File[] files = Host.folder().listFiles();
    // Pausing and resuming add to the same file instead of starting a new one.
    assertEquals(1, files.length);
    File wav = files[0];
    assertTrue(wav.getName().endsWith(".wav"));
    try (RandomAccessFile file = new RandomAccessFile(wav, "r")) {
      byte[] header = new byte[44];
      file.readFully(header);
      assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
      assertEquals("WAVEfmt ", new String(header, 8, 8, "US-ASCII"));
      assertEquals("data", new String(header, 36, 4, "US-ASCII"));
      // Header fields are little-endian: the RIFF size is the file length minus the 8 bytes before
      // it.
      assertEquals(wav.length() - 8, le(header, 4, 4));
      assertEquals(1, le(header, 20, 2)); // PCM
      assertEquals(1, le(header, 22, 2)); // mono
      assertEquals(22050, le(header, 24, 4)); // the default quality
      // 22050 Hz × 1 channel × 2 bytes per sample gives a byte rate of 44100.
      assertEquals(44100, le(header, 28, 4));
      assertEquals(16, le(header, 34, 2));
      // The data size is the length less 44, so the header holds no chunks beyond these.
      assertEquals(wav.length() - 44, le(header, 40, 4));
    }
    // What came after the pause is added to what came before it.
    long millis = Host.wavMillis(wav.getPath());
    // Longer than the time kept at the pause, so the 600 ms recorded after resuming were appended.
    assertTrue("recorded " + millis + " ms", millis > kept);
    // The list is reloaded with the new recording.
    assertEquals(wav.getName(), activity.keep_info.wavfile_manager.wav_list.get(0).filename);
  }

  @Test
  @Config(shadows = ShadowBrokenMicrophone.class)
  public void aMicrophoneThatCannotOpenShowsTheFailureAndRecordsNothing() {
    click(R.id.record_left_button);

    assertEquals(
        activity.getString(R.string.faild_init_recorder_title),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    assertEquals(RecorderService.Mode.None, fragment.mode);
    assertEquals(null, notificationTitle());
    File[] files = Host.folder().listFiles();
    assertEquals(0, files == null ? 0 : files.length);
    // The recorder that failed to prepare was still released.
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, ShadowBrokenMicrophone.probe.getState());
  }

  @Test
  public void tapsWaitForTheServiceAndTheLevelTimerStopsWithTheView() {
    // Only create and start run, and the looper is not idled, so the service bind has not
    // completed.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
    fragment = controller.get().recorder_fragment;
    assertEquals(null, fragment.myService);
    fragment.getView().findViewById(R.id.record_left_button).performClick();
    fragment.getView().findViewById(R.id.record_right_button).performClick();
    // Taps made before the bind are ignored, leaving no mode and no notification.
    assertEquals(RecorderService.Mode.None, fragment.mode);
    assertEquals(null, notificationTitle());

    shadowOf(getMainLooper()).idle(); // the bind completes
    ProgressBar level = fragment.getView().findViewById(R.id.progressBar);
    controller.destroy();
    level.setProgress(50);
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    // The value set after destroy survives 500 ms, so no level timer was still writing to the bar.
    assertEquals(50, level.getProgress());
  }

  @Test
  public void theCheckedQualityChoosesTheSampleRate() {
    Context context = RuntimeEnvironment.getApplication();
    // With no radio stored the rate is 22050. The radios are strings "check" and "uncheck": Radio1
    // gives 8000, Radio3 gives 44100.
    assertEquals(22050, RecorderService.getSampleRate(context));
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("CustomRadio1", "check").putString("CustomRadio2", "uncheck").commit();
    assertEquals(8000, RecorderService.getSampleRate(context));
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("CustomRadio1", "uncheck").putString("CustomRadio3", "check").commit();
    assertEquals(44100, RecorderService.getSampleRate(context));
  }

  private static long le(byte[] bytes, int offset, int count) {
    long value = 0;
    // Reads from the highest byte down, shifting left each time: the bytes 0x44 0xAC 0x00 0x00
    // give 0xAC44 = 44100.
    for (int i = count - 1; i >= 0; i--) value = (value << 8) | (bytes[offset + i] & 0xff);
    return value;
  }
}
