/*
 * Robolectric tests of CustomPreferenceActivity. open() names a page's fragment class in
 * EXTRA_SHOW_FRAGMENT, so each test lands straight on that page, and page() fetches it as the
 * first fragment. The tests cover how the quality radios exclude each other, the General page's
 * skip summaries, version, mobile switch and exit result, the help page that picks its asset by
 * locale, and the Ad-free header that disappears after purchase.
 */
package torlaza.pro.voicerecorder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.webkit.WebView;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  @Before
  public void setUp() {
    // App.adfree is static and outlives a test, so each test starts unpaid with the Ad-free header
    // shown.
    App.adfree = false;
  }

  private static CustomPreferenceActivity open(Class<?> page) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomPreferenceActivity.class)
        .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, page.getName());
    // setup runs the whole lifecycle, and the idle lets the fragment named in the intent attach
    // before it is read.
    CustomPreferenceActivity activity = Robolectric.buildActivity(CustomPreferenceActivity.class, intent).setup().get();
    shadowOf(getMainLooper()).idle();
    return activity;
  }

  private static PreferenceFragment page(Activity activity) {
    // Assumes the page opened by open() is the only fragment, or at least the first.
    return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
  }

  private static List<String> headerTitles(CustomPreferenceActivity activity) {
    List<String> titles = new ArrayList<>();
    for (PreferenceActivity.Header header : activity.header_list) titles.add(activity.getString(header.titleRes));
    return titles;
  }

  @Test
  public void checkingAQualityUnchecksTheOthersAndChoosesTheRate() {
    PreferenceFragment page = page(open(CustomPreferenceActivity.TestPref.class));
    // Lays out the list so its rows are bound and the radios can be clicked.
    Host.layout(page.getListView());
    CustomPreferenceRadio low = (CustomPreferenceRadio) page.findPreference("CustomRadio1");
    CustomPreferenceRadio medium = (CustomPreferenceRadio) page.findPreference("CustomRadio2");
    CustomPreferenceRadio high = (CustomPreferenceRadio) page.findPreference("CustomRadio3");
    assertTrue(medium.getRadioEnable());

    // Checking high unchecks the other two and switches the rate to 44100.
    high.radio.performClick();
    assertFalse(low.getRadioEnable());
    assertFalse(medium.getRadioEnable());
    assertTrue(high.getRadioEnable());
    assertEquals(44100, RecorderService.getSampleRate(page.getActivity()));
    // The rows are bound again, and the radios must still show the stored choice.
    page.getListView().invalidateViews(); // the rows bind again
    Host.layout(page.getListView());
    assertTrue(high.getRadioEnable());
    assertFalse(medium.getRadioEnable());
    high.radio.performClick(); // a checked radio stays checked
    assertTrue(high.getRadioEnable());
    // Checking low moves the choice to low and the rate to 8000.
    low.radio.performClick();
    assertFalse(high.getRadioEnable());
    assertEquals(8000, RecorderService.getSampleRate(page.getActivity()));
  }

  @Test
  public void generalShowsTheSkipSecondsTheVersionAndReturnsTheExitResult() {
    ConnectivityManager connectivity = (ConnectivityManager)
        RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no mobile network, the mobile-data switch is disabled and shows its fixed summary.
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    CustomPreferenceActivity activity = open(CustomPreferenceActivity.TestPref4.class);
    PreferenceFragment page = page(activity);

    SeekBarPreference backward = (SeekBarPreference) page.findPreference("preference_backward_time");
    assertEquals("5 seconds back", backward.getSummary().toString());
    assertEquals("30 seconds forward", page.findPreference("preference_forward_time").getSummary().toString());
    // Called as if by the user: the summary and the stored int both change at once.
    backward.onProgressChanged(null, 12, true);
    assertEquals("12 seconds back", backward.getSummary().toString());
    assertEquals(12, PreferenceManager.getDefaultSharedPreferences(activity).getInt("preference_backward_time", 0));

    assertEquals("Version 1.0", page.findPreference("preference_version_info").getTitle().toString());
    SwitchPreference mobile = (SwitchPreference) page.findPreference("preference_enable_3g");
    assertFalse(mobile.isEnabled());
    assertEquals(activity.getString(R.string.setting_3g_summary), mobile.getSummary().toString());

    Preference exit = page.findPreference("preference_app_exit");
    // Exit sets RESULT_OK with RESULT_CODE "ALL_FINISH" and then finishes the activity.
    page.onPreferenceTreeClick(page.getPreferenceScreen(), exit);
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals("ALL_FINISH", shadowOf(activity).getResultIntent().getStringExtra("RESULT_CODE"));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void helpLoadsTheFaqOfTheLocale() {
    // The default locale is process-wide, so it is restored in finally for the tests that follow.
    Locale locale = Locale.getDefault();
    try {
      Locale.setDefault(Locale.US);
      WebView help = page(open(CustomPreferenceActivity.TestPref5.class)).getView().findViewById(R.id.help_webview);
      assertEquals("file:///android_asset/faq.html", shadowOf(help).getLastLoadedUrl());
      Locale.setDefault(Locale.JAPAN);
      help = page(open(CustomPreferenceActivity.TestPref5.class)).getView().findViewById(R.id.help_webview);
      // A Japanese locale loads faq_ja.html, while US loads faq.html.
      assertEquals("file:///android_asset/faq_ja.html", shadowOf(help).getLastLoadedUrl());
    } finally {
      Locale.setDefault(locale);
    }
  }

  @Test
  public void adFreeStaysUnpaidUntilTheSkuIsBought() {
    CustomPreferenceActivity activity = Robolectric.buildActivity(CustomPreferenceActivity.class).setup().get();
    ListView list = activity.getListView();
    Host.layout(list);
    assertEquals(List.of("Recording audio", "General", "Help", "Ad-free"), headerTitles(activity));

    // Tapping Ad-free before any purchase leaves adfree false and the four headers in place.
    list.performItemClick(list.getChildAt(3), 3, 3);
    shadowOf(getMainLooper()).idle();
    assertFalse(App.adfree);
    assertEquals(4, list.getAdapter().getCount());

    // Once the SKU is marked as bought, the same tap sets adfree and drops its header, so four
    // headers become three.
    App.inapp_billing_supporter.markPurchasedForTest(Define.SKU_ADFREE);
    list.performItemClick(list.getChildAt(3), 3, 3);
    shadowOf(getMainLooper()).idle();
    // Lays out again so the list shows the rebuilt headers.
    Host.layout(list);
    assertTrue(App.adfree);
    assertEquals(List.of("Recording audio", "General", "Help"), headerTitles(activity));
    assertEquals(3, list.getAdapter().getCount());
  }
}
