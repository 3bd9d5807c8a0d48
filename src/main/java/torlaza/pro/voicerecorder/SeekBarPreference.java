/*
 * Builds its view as a vertical LinearLayout with the standard preference view first and a SeekBar
 * second; onBindView finds the bar as child 1, so that order must hold. The bar runs from 0 to
 * MAX, which is 60. When nothing is stored, the int default from XML is persisted; otherwise the
 * stored int is restored.
 */
package torlaza.pro.voicerecorder;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A preference with a seek bar under its title, kept as an int under its key. The value is stored
 * before the change listener hears of it, so the listener reads the new value.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	static final int MAX = 60;
	private int progress = 0;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		if(restore) {
			progress = getPersistedInt(progress);
		} else {
			progress = (Integer) defaultValue;
			persistInt(progress);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(super.onCreateView(parent));
		layout.addView(new SeekBar(getContext()));
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar seekbar = (SeekBar) ((ViewGroup) view).getChildAt(1);
		// The listener is detached while the stored progress is set, so binding does not count as
		// a change.
		seekbar.setOnSeekBarChangeListener(null);
		seekbar.setMax(MAX);
		seekbar.setProgress(progress);
		seekbar.setOnSeekBarChangeListener(this);
	}

	public int getProgress()
	{
		return progress;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
		// Changes not made by the user are ignored, so they are neither persisted nor reported.
		if(fromUser == false) return;
		progress = value;
		persistInt(value);
		callChangeListener(value);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
