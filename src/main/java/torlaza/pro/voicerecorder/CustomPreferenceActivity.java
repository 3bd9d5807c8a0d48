/*
 * A preference screen built from headers, with three fragments allowed to open. When the app is
 * not yet ad-free, one header lets the user buy the ad-free product. Clicking it starts a purchase
 * through App.inapp_billing_supporter with this activity as listener. Billing results reach the
 * supporter through onActivityResult. A successful purchase sets App.adfree and removes that
 * header. The fragments show a help page, general settings with two seek-bar times, and a group of
 * recording radio options.
 */
package torlaza.pro.voicerecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class CustomPreferenceActivity extends PreferenceActivity implements InAppBillingSupporterListener{ 
   	/**
   	 * The list the framework passed to onBuildHeaders, kept so the ad-free header can be removed
   	 * from it later.
   	 */
   	List<PreferenceActivity.Header> header_list = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_title);
    }
    
    @Override
	protected boolean isValidFragment(String fragment_name) {
		// Only these three fragment classes may be opened from a header. Any other name is
		// refused.
		return (TestPref.class.getName().equals(fragment_name))
				|| (TestPref4.class.getName().equals(fragment_name))
				|| (TestPref5.class.getName().equals(fragment_name)) 	;
	}
    
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
		// Removes the header without rebuilding, in case App.adfree was set while the screen was
		// away.
		removeAdFreeHeader(false);
    }
    
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
    	loadHeadersFromResource(R.xml.preference_fragment2, target);
    	header_list = target;
		if(App.adfree == true){
			removeAdFreeHeader(false);
		}
    }
    
    @Override
    public void onHeaderClick(Header header, int position) {
    		// The purchase starts first, and the normal header click handling still runs after it.
    		if(header.titleRes == R.string.setting_adfree_title) pushBuyButton();
    		super.onHeaderClick(header, position);
    }
    
    public void removeAdFreeHeader(final boolean rebuilt_all){
    	// Does nothing until headers are built or while the product is unbought.
    	if(App.adfree == false || header_list == null) return;
    	for(PreferenceActivity.Header header : header_list){
    		if(header.titleRes == R.string.setting_adfree_title){
    			header_list.remove(header);
    			// Stopping right after the removal avoids the ConcurrentModificationException that
    			// the for-each iterator would throw on its next step.
    			break;
    		}
    	}
    	// invalidateHeaders makes the framework call onBuildHeaders again. That reloads the
    	// headers from XML, and the ad-free header is dropped again because App.adfree is now
    	// true.
    	if(rebuilt_all) invalidateHeaders();
    }
    
    public void pushBuyButton(){
   	 App.inapp_billing_supporter.setPurchasedListener(this);
   	 App.inapp_billing_supporter.purchase(CustomPreferenceActivity.this,"voicerecorder_hd_adfree");
  }
    
    public void inventoryChecked(String result) {}
	public void purchased(String product_title, boolean already_purcheased) {
		 // Set before the removal, because removeAdFreeHeader returns early while the flag is
		 // false.
		 App.adfree = true;
		 removeAdFreeHeader(true);
     }
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Lets the billing helper see purchase results before the activity's own handling.
            App.inapp_billing_supporter.handleActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
	}
    
    public static class TestPref5 extends PreferenceFragment implements Preference.OnPreferenceChangeListener{

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);		
        }
     

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {			
            View v = inflater.inflate(R.layout.help, container, false);
			WebView mWebView = v.findViewById(R.id.help_webview);
			String url;
			
			// Only an exact ja_JP default locale gets the Japanese page. Every other locale,
			// including plain ja, gets the default page.
			if(Locale.JAPAN.equals(Locale.getDefault())){
				url = "file:///android_asset/faq_ja.html";
			}else{
				url = "file:///android_asset/faq.html";
			}
			
			mWebView.setBackgroundColor(0x00000000);
			mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			mWebView.loadUrl(url);
			return v;
		}


		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {		
			// Returning false tells the framework not to store the new value.
			return false;
		}

    }
    
	public static class TestPref4 extends PreferenceFragment implements Preference.OnPreferenceChangeListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		    
        addPreferencesFromResource(R.xml.setting_general);
    	// Without a 3G device, the switch is greyed, disabled and given an explanatory summary.
    	boolean has_3g_device = Utility.check3GNetworkDevice(getActivity());
    	SwitchPreference pref_3g = (SwitchPreference) findPreference("preference_enable_3g") ;
    	if(has_3g_device == false){
    		SpannableString spanString = new SpannableString(pref_3g.getTitle());
    		spanString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spanString.length(), 0);
    		pref_3g.setTitle(spanString);
    		pref_3g.setEnabled(false);
    		pref_3g.setSummary(getActivity().getString(R.string.setting_3g_summary));	
    	}
		updateSummary();
		
		SeekBarPreference pref1 = (SeekBarPreference) findPreference("preference_backward_time") ;
		SeekBarPreference pref2 = (SeekBarPreference) findPreference("preference_forward_time") ;
		pref1.setOnPreferenceChangeListener(this);
		pref2.setOnPreferenceChangeListener(this);
		
		//view version
		Preference pref_ver = findPreference("preference_version_info");
		String ver = Utility.getVersionName(getActivity());
		// Appends the version name to the title set in XML.
		pref_ver.setTitle(pref_ver.getTitle()+ver);
    }
	
	 public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		 String k = preference.getKey();
		 // The exit entry finishes the settings activity with the result extra
		 // RESULT_CODE=ALL_FINISH for the caller to read.
		 if(k.equals("preference_app_exit") == true){
			Intent intent = new  Intent();
			intent.putExtra("RESULT_CODE","ALL_FINISH");
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		 }
		 // Every click is reported as handled.
		 return true ;
	  }
	 
	    @Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			updateSummary();
	    		return true;
	    }
	    
		public void updateSummary(){
			SeekBarPreference pref1 = (SeekBarPreference) findPreference("preference_backward_time") ;
			// These summaries are built from the seek bars' progress, and the pair set below
			// replaces them.
			pref1.setSummary(String.valueOf(pref1.getProgress())+getString(R.string.setting_backward_summary_ext));

			SeekBarPreference pref2 = (SeekBarPreference) findPreference("preference_forward_time") ;
			pref2.setSummary(String.valueOf(pref2.getProgress())+getString(R.string.setting_forward_summary_ext));
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// The final summaries use the stored values, falling back to the Define defaults when
			// a key was never saved.
			int vb = pref.getInt("preference_backward_time",Define.BACKWARD_DEFAULT_VALUE);
			int vf = pref.getInt("preference_forward_time", Define.FORWARD_DEFAULT_VALUE);
			String str1 =String.valueOf(vb);
			String str2 =String.valueOf(vf);
			pref1.setSummary(str1+getString(R.string.setting_backward_summary_ext));
			pref2.setSummary(str2+getString(R.string.setting_forward_summary_ext));
		}
}


public static class TestPref extends PreferenceFragment {
	RadioPreferenceManager radio_pref_manager;
	ArrayList<CheckBoxPreference> cbp_list = new ArrayList<CheckBoxPreference>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		    
		
        addPreferencesFromResource(R.xml.setting_recording_audio);
		
        radio_pref_manager = new RadioPreferenceManager();
        // Hands the three custom radio rows to one manager by key.
        radio_pref_manager.addManagePreference(this,"CustomRadio1");
        radio_pref_manager.addManagePreference(this,"CustomRadio2");
        radio_pref_manager.addManagePreference(this,"CustomRadio3");
	}
	
}

}
