/*
 * Robolectric tests of SyncManager's local pass. Each timer cycle mirrors the WAV files in the
 * folder into DataBaseManager rows that hold a size, a sync state and upload and download
 * permissions. cycle() idles the main looper for exactly one TIMER_CYCLE_MSEC. Further tests cover
 * an account change, which resets every permission, and the helpers in Utility and StringTool.
 */
package torlaza.pro.voicerecorder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
  @Before
  public void setUp() throws Exception {
    Host.start();
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // 1000 ms at 8000 Hz: the row size of 16044 is 44 header bytes plus 8000 samples × 2 bytes.
    Host.writeWav("a.wav", 8000, 1000);
    Host.writeWav("b.wav", 8000, 1000);
  }

  private static void cycle() {
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(SyncManager.TIMER_CYCLE_MSEC));
  }

  @Test
  public void aSyncCycleAddsUpdatesAndRemovesRows() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    SyncManager sync = activity.sync_manager;
    DataBaseManager db = sync.db_manager;
    // The database stays empty until the first timer cycle, not from building the activity.
    assertEquals(List.of(), db.getFileList());
    cycle();
    assertEquals(List.of("a.wav", "b.wav"), sorted(db.getFileList()));
    assertEquals(Define.SYNC_STATE_NOSYNC, db.getSyncState("a.wav"));
    assertEquals(16044, db.getFileSize("a.wav"));

    db.syncUpdate("a.wav", Define.SYNC_STATE_SYNCED);
    db.syncUpdate("b.wav", Define.SYNC_STATE_SYNCED);
    // Appending 100 bytes changes the size, which sends a synced file back to NOSYNC.
    try (FileOutputStream out = new FileOutputStream(new File(Host.folder(), "a.wav"), true)) {
      out.write(new byte[100]);
    }
    Host.writeWav("c.wav", 8000, 500);
    sync.restartSync();
    cycle();
    assertEquals(List.of("a.wav", "b.wav", "c.wav"), sorted(db.getFileList()));
    assertEquals(Define.SYNC_STATE_NOSYNC, db.getSyncState("a.wav")); // changed
    assertEquals(Define.SYNC_STATE_SYNCED, db.getSyncState("b.wav")); // unchanged

    new File(Host.folder(), "c.wav").delete();  // unsynced: its row goes
    new File(Host.folder(), "b.wav").delete();  // synced: its row stays
    sync.restartSync();
    cycle();
    // c.wav had never synced, so its row is gone, while b.wav keeps its row without its file.
    assertEquals(List.of("a.wav", "b.wav"), sorted(db.getFileList()));
  }

  @Test
  public void changingTheAccountResetsEveryPermission() {
    SyncManager sync = new SyncManager(RuntimeEnvironment.getApplication());
    // Fills the rows for a.wav and b.wav directly, without waiting for the timer.
    sync.syncLocal();
    DataBaseManager db = sync.db_manager;
    db.setUploadPermissionFlag("a.wav", Define.USER_UPLOAD_FLAG_ACCESEPT);
    db.setDownloadPermissionFlag("b.wav", Define.USER_DOWNLOAD_FLAG_DENIED);
    assertEquals(Define.USER_UPLOAD_FLAG_ACCESEPT, db.getUploadPermission("a.wav"));

    // Every row's permissions go back to NONE, and both rows are kept.
    sync.changeUserAccount();
    for (SyncFile file : db.getSyncFileList()) {
      assertEquals(Define.USER_UPLOAD_FLAG_NONE, file.permission_upload);
      assertEquals(Define.USER_DOWNLOAD_FLAG_NONE, file.permission_download);
    }
    assertEquals(2, db.getSyncFileList().size());
  }

  @Test
  public void diffIndexListsTheIndicesOfNamesTheOtherListLacks() {
    // Gives the indices in the first list of names missing from the second: x is at 0 and z is at
    // 2. With an empty second list, every index is returned.
    assertEquals(List.of(0, 2), Utility.getDiffIndexListString(List.of("x", "y", "z"), List.of("y", "w")));
    assertEquals(List.of(0, 1), Utility.getDiffIndexListString(List.of("x", "y"), List.of()));
    assertEquals(List.of(), Utility.getDiffIndexListString(List.of("x"), List.of("x")));
  }

  @Test
  public void stringToolRules() {
    // The suffix is the text after the last dot, or the whole name when there is no dot.
    assertEquals("wav", StringTool.getSuffix("rec.20.wav"));
    assertEquals("noext", StringTool.getSuffix("noext"));
    // Only the last extension is dropped, and a name that starts with its only dot is kept whole.
    assertEquals("a.b", StringTool.removeFileExtension("a.b.wav"));
    assertEquals(".wav", StringTool.removeFileExtension(".wav"));
    assertEquals("a,b", StringTool.joinList(",", List.of("a", "b")));
    // An empty list joins to "".
    assertEquals("", StringTool.joinList(",", List.of()));
    assertEquals("a-b-c", StringTool.joinArrayString("-", new String[] {"a", "b", "c"}));

    String faq = StringTool.getAssetsTextFile(RuntimeEnvironment.getApplication(), "faq.html");
    assertEquals("<!DOCTYPE html>", faq.split("\n")[0]);
    // The text keeps its line breaks, including the final one. An asset that is missing gives
    // null.
    assertEquals("</html>\n", faq.substring(faq.length() - 8));
    assertEquals(null, StringTool.getAssetsTextFile(RuntimeEnvironment.getApplication(), "missing.html"));
  }

  private static List<String> sorted(List<String> names) {
    // The order of getFileList is not asserted, so the names are sorted before they are compared.
    String[] array = names.toArray(new String[0]);
    Arrays.sort(array);
    return List.of(array);
  }
}
