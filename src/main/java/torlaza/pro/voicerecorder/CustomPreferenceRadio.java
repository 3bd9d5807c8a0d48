/*
 * A preference row with a radio button whose state is saved as the string "check" or "uncheck".
 * Clicking anywhere on the row toggles the button. Each change is persisted and reported to the
 * change listener, unless setChecked asked for that one report to be skipped. The button exists
 * only after the row has been bound, so getRadioEnable and setChecked need a bound view.
 */
package torlaza.pro.voicerecorder;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class CustomPreferenceRadio extends Preference implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{
	RadioButton radio ;
	LinearLayout layout ;
	private String preferenceValue = "";
	
	/**
	 * One-shot flag that swallows the next listener call, then resets.
	 */
	boolean listener_disable = false;
	
	public CustomPreferenceRadio(Context context, AttributeSet attrs) {
       super(context,attrs);
       setWidgetLayoutResource(R.layout.custom_preference_radio_layout);
    }
	
	public CustomPreferenceRadio(Context context) {
	       this(context,null);
	  }
	
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}
	
	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		if ( restore ) {
			// Falls back to the current value, the empty string, when nothing is stored.
			preferenceValue = getPersistedString(preferenceValue);
		} else {
			// The XML default is saved at once, so later bindings find a stored value.
			preferenceValue = (String)defaultValue;
			persistString(preferenceValue);
		}
	}
	
	@Override
	protected void onBindView(View view) {
	    radio = view.findViewById(R.id.radio);
	    if(preferenceValue.equals("check"))radio.setChecked(true);
	    else radio.setChecked(false);
	    radio.setOnCheckedChangeListener(this);
	    view.setOnClickListener(this);
        view.setClickable(true); 
        view.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.list_selector_holo_dark));
	    super.onBindView(view);
	}
	
	public boolean getRadioEnable(){
		return  radio.isChecked();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Kept in step, so the next bind of the row shows the same state.
		if(isChecked == true)preferenceValue = "check";
		else preferenceValue = "uncheck";
		persistString(preferenceValue);
		if(listener_disable == true){
			listener_disable = false;
			return;
		}
		callChangeListener(isChecked);
	}
	
	public void setChecked(boolean value,boolean dislistener){
		// The flag is armed only when the state will really change. A same-value setChecked fires
		// no callback, so the flag would otherwise stay set and swallow a later user change.
		if(radio.isChecked() !=  value)listener_disable = dislistener;
		radio.setChecked(value);
	}
	
	@Override
	public void onClick(View v) {
		radio.toggle();
	}

}
