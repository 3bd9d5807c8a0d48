/*
 * Runs only the launch path: it prepares the host, builds MainActivity through create, start and
 * resume, and runs the pending main-looper work. It then draws the decor view into a bitmap and
 * writes it out as PNG. NATIVE graphics mode makes the drawing produce real pixels. Nothing is
 * asserted, so the test fails only if something throws.
 */
package torlaza.pro.voicerecorder;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would, with Robolectric as its host: mvn -q test -Dtest=Launch
 * (a plain mvn test leaves it out). Writes a screenshot of the main screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
  @Test
  public void launch() throws Exception {
    Host.start();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Runs posted work, such as the list reload, before the screen is drawn.
    shadowOf(getMainLooper()).idle();

    View decor = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    File png = new File("target/launch.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Started " + activity.getTitle() + "; screenshot: " + png.getAbsolutePath());
  }
}
