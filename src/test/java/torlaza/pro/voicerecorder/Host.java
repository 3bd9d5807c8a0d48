/*
 * Sets up Robolectric before each activity is built: external storage points at one temp
 * directory, the recordings folder is emptied, ShadowMediaPlayer takes each data source's duration
 * from its WAV header, and bindService gets the real RecorderService's binder. writeWav makes
 * fixtures with RecorderService's own header writer and wavMillis reads them back, so the
 * durations the player reports follow from the header fields. layout gives a ListView a size so
 * that its rows exist as children.
 */
package torlaza.pro.voicerecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The host's part that Robolectric leaves out, for the launcher and the tests. */
final class Host {
  /** One external storage folder for the whole run: Define computes its path once. */
  static final Path STORAGE = createStorage();

  private static Path createStorage() {
    try {
      // Made once when the class loads, and not deleted afterward.
      return Files.createTempDirectory("storage");
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Pins external storage, tells MediaPlayer each file's length from its own WAV header, and hands
   * the real RecorderService's binder to bindService.
   */
  static RecorderService start() {
    ShadowEnvironment.setExternalStorageDirectory(STORAGE);
    File[] old = folder().listFiles();
    // listFiles returns null when the folder is missing or is not a directory, and the loop stops
    // on null.
    for (int i = 0; old != null && i < old.length; i++) old[i].delete();
    ShadowMediaPlayer.setMediaInfoProvider(ds ->
        new ShadowMediaPlayer.MediaInfo(wavMillis(ReflectionHelpers.getField(ds, "dataSource")), 0));
    Application app = RuntimeEnvironment.getApplication();
    RecorderService service = Robolectric.setupService(RecorderService.class);
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, RecorderService.class), service.onBind(null));
    return service;
  }

  /** Lays a list out at a phone's size, so that its rows are bound. */
  static void layout(View view) {
    view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 480, 800);
  }

  /** The recordings folder. */
  static File folder() {
    return new File(Define.MANAGE_DIRECTORY_PATH);
  }

  /** A silent 16-bit mono WAV file of the given length in the recordings folder. */
  static File writeWav(String name, int sampleRate, int millis) throws IOException {
    folder().mkdirs();
    File wav = new File(folder(), name);
    try (RandomAccessFile file = new RandomAccessFile(wav, "rw")) {
      // 8000 Hz for 65000 ms gives 8000*2*65 = 1,040,000 bytes. long arithmetic matters because
      // 44100*2*65000 would overflow an int.
      long dataSize = (long) sampleRate * 2 * millis / 1000;
      RecorderService.writeWavHeader(file, sampleRate, dataSize);
      // All-zero samples, which are silence.
      file.write(new byte[(int) dataSize]);
    }
    return wav;
  }

  /** Data size (bytes 40..43) * 1000 / byte rate (bytes 28..31); 0 for what isn't a WAV file. */
  static int wavMillis(String path) {
    try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
      if (file.length() < 44) return 0;
      file.seek(28);
      // readInt is big-endian, so reverseBytes turns the little-endian field into its value.
      long byteRate = Integer.reverseBytes(file.readInt());
      file.seek(40);
      // The mask reads the size as unsigned.
      long dataSize = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
      // 1,040,000 bytes * 1000 / 16000 bytes per second gives 65000 ms.
      return byteRate == 0 ? 0 : (int) (dataSize * 1000 / byteRate);
    } catch (IOException e) {
      return 0;
    }
  }
}
