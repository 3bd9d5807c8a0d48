/*
 * Registers itself as the change listener of each radio added. When one of them turns on, every
 * other registered radio is set unchecked, and the change is always accepted by returning true.
 */
package torlaza.pro.voicerecorder;

import android.preference.Preference;
import android.preference.PreferenceFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the CustomPreferenceRadios it manages one group: checking one unchecks the others.
 */
class RadioPreferenceManager implements Preference.OnPreferenceChangeListener {

	List<CustomPreferenceRadio> radio_list = new ArrayList<CustomPreferenceRadio>();

	void addManagePreference(PreferenceFragment fragment, String key)
	{
		// The cast throws if key names a preference that is not a CustomPreferenceRadio.
		CustomPreferenceRadio radio = (CustomPreferenceRadio) fragment.findPreference(key);
		radio.setOnPreferenceChangeListener(this);
		radio_list.add(radio);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if((Boolean) newValue)
		{
			for(CustomPreferenceRadio radio : radio_list)
			{
				if(radio != preference) radio.setChecked(false, true);
			}
		}
		return true;
	}
}
