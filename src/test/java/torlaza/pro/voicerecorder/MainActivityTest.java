/*
 * Each test starts from a folder holding memo.wav (65 s at 8000 Hz), a 2000-byte song.mp3 and an
 * empty notes.txt, and builds a fresh MainActivity. AsyncTasks run on the calling thread, and
 * idling the main looper delivers whatever they posted. The tests drive the real tab bar, adapter,
 * dialogs and activity result, and then check what the user would see.
 */
package torlaza.pro.voicerecorder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  File wav;
  File mp3;

  @Before
  public void setUp() throws Exception {
    Host.start();
    // Runs each AsyncTask's background work at once, on the calling thread.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // 1,040,000 bytes of samples plus the 44-byte header, for 1,040,044 bytes in all.
    wav = Host.writeWav("memo.wav", 8000, 65000);
    mp3 = new File(Host.folder(), "song.mp3");
    try (FileOutputStream out = new FileOutputStream(mp3)) {
      out.write(new byte[2000]);
    }
    // The test expects two rows from three files, so this file must be left out.
    new FileOutputStream(new File(Host.folder(), "notes.txt")).close();
  }

  private ListView showList(MainActivity activity) {
    // Tab 1 is Voice memos, and selecting it fires its onShow, which reloads the list.
    activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
    shadowOf(getMainLooper()).idle();
    ListView list = activity.list_fragment.getView().findViewById(R.id.list_view);
    // Without a layout pass the list has no child rows to read.
    Host.layout(list);
    return list;
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  @Test
  public void theTabsAndTheListShowTheManagedFilesOnly() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals("Recorder", activity.getActionBar().getTabAt(0).getText());
    assertEquals("Voice memos", activity.getActionBar().getTabAt(1).getText());
    assertNotNull(activity.getActionBar().getTabAt(0).getIcon());
    assertNotNull(activity.getActionBar().getTabAt(1).getIcon());
    ListView list = showList(activity);

    assertEquals(2, list.getAdapter().getCount());
    // The folder order is not fixed, so the row is chosen by its file name.
    View row = list.getChildAt(((WavFileObj) list.getItemAtPosition(0)).filename.equals("memo.wav") ? 0 : 1);
    assertEquals("memo.wav", text(row, R.id.row_title_textview));
    assertEquals(new SimpleDateFormat("yy/MM/dd HH:mm").format(new Date(wav.lastModified())), text(row, R.id.row_date_textview));
    // 65000 ms is shown as 01:05.
    assertEquals("01:05", text(row, R.id.row_sec_textview));
    // 1,040,044 / 1024 = 1015.668..., which is shown rounded to two places.
    assertEquals("1015.67 KB", text(row, R.id.row_size_textview));
  }

  @Test
  public void deleteRemovesTheFileAndItsRowAndCancelKeepsThem() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ListView list = showList(activity);
    int position = ((WavFileObj) list.getItemAtPosition(0)).filename.equals("memo.wav") ? 0 : 1;

    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.file_delete_alert_message), shadowOf(dialog).getMessage().toString());
    // Cancel comes first, so the file and both rows must still be there.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(getMainLooper()).idle();
    assertTrue(wav.exists());
    assertEquals(2, list.getAdapter().getCount());

    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Idling lets the reload that deleteFile started deliver the new list.
    shadowOf(getMainLooper()).idle();
    assertFalse(wav.exists());
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("song.mp3", ((WavFileObj) list.getItemAtPosition(0)).filename);
  }

  @Test
  public void aFolderThatCannotBeReadGivesAnEmptyList() throws Exception {
    for (File file : Host.folder().listFiles()) file.delete();
    Host.folder().delete();
    // Listing a plain file fails, and the list must then come out empty rather than crash.
    new FileOutputStream(Host.folder()).close(); // a plain file where the folder should be
    try {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      assertEquals(0, showList(activity).getAdapter().getCount());
    } finally {
      // Host.start and writeWav need a real folder here, so the next test depends on this file
      // being removed.
      Host.folder().delete();
    }
  }

  @Test
  public void settingsOpenFromTheMenuAndTheirExitItemClosesTheApp() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // onOptionsItemSelected ignores the item, so any MenuItem opens settings.
    activity.onOptionsItemSelected(new RoboMenuItem(activity));
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(CustomPreferenceActivity.class.getName(), started.intent.getComponent().getClassName());
    assertEquals(Define.REQUEST_CODE_SETTING, started.requestCode);

    // The ALL_FINISH extra goes to the recorder fragment's stop, after which the activity is
    // expected to be finishing.
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_CODE", "ALL_FINISH"));
    assertTrue(activity.isFinishing());
  }
}
