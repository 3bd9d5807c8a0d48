/*
 * Fills its rows from wav_list through an ArrayAdapter and sends taps on rows, buttons and the
 * seek bar to WavListPlayer and the visualizer. A row tap loads that file into the player and
 * draws its waveform. A long tap asks before deleting through the activity's shared
 * WavFileManager, then reloads the list. After each action that can change playback, the play
 * button's icon is set from player.isPlaying(). The skip seconds are read from preferences on
 * every press, so new settings apply with no restart.
 */
package torlaza.pro.voicerecorder;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The Voice memos tab: the recordings of the managed folder, and the player under them.
 */
public class RecordListFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * The adapter's backing list; setList refills it in place, so the adapter keeps the same list
	 * object.
	 */
	List<WavFileObj> wav_list = new ArrayList<WavFileObj>();
	ArrayAdapter<WavFileObj> adapter;
	WavListPlayer player;
	SeekBar seekbar;
	AudioWaveVisulalizerView visualizer;
	ImageButton play_button;
	TextView back_textview;
	TextView forward_textview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.record_list, container, false);

		adapter = new ArrayAdapter<WavFileObj>(getActivity(), R.layout.list_row, wav_list) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// Reuses the recycled row view when one is given, and inflates only new rows.
				if(view == null) view = LayoutInflater.from(getContext()).inflate(R.layout.list_row, parent, false);
				WavFileObj wavobj = getItem(position);
				((TextView) view.findViewById(R.id.row_title_textview)).setText(wavobj.filename);
				((TextView) view.findViewById(R.id.row_date_textview)).setText(wavobj.last_modified);
				((TextView) view.findViewById(R.id.row_sec_textview)).setText(WavListPlayer.convertMsecToDisplayStr(wavobj.end_time));
				((TextView) view.findViewById(R.id.row_size_textview)).setText(wavobj.getSizeStr());
				return view;
			}
		};
		ListView list_view = layout.findViewById(R.id.list_view);
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(this);
		list_view.setOnItemLongClickListener(this);

		seekbar = layout.findViewById(R.id.seekBar1);
		seekbar.setOnSeekBarChangeListener(this);
		// The player gets this fragment, the seek bar and the current-time and end-time labels.
		player = new WavListPlayer(getActivity(), this, seekbar,
				layout.findViewById(R.id.list_currenttime_textview),
				layout.findViewById(R.id.list_endtime_textview));
		visualizer = layout.findViewById(R.id.player_visualizer_view);
		visualizer.setPlayerMode(true);
		play_button = layout.findViewById(R.id.button1);
		play_button.setOnClickListener(this);
		layout.findViewById(R.id.button_back).setOnClickListener(this);
		layout.findViewById(R.id.button_forward).setOnClickListener(this);
		back_textview = layout.findViewById(R.id.textview_button_back);
		forward_textview = layout.findViewById(R.id.textview_button_forward);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The skip seconds may have changed in the settings.
		back_textview.setText(String.valueOf(getBackwardSec()));
		forward_textview.setText(String.valueOf(getForwardSec()));
	}

	int getBackwardSec()
	{
		// Both skip times are ints in the default preferences, with Define's defaults used while
		// nothing is stored.
		return PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("preference_backward_time", Define.BACKWARD_DEFAULT_VALUE);
	}

	int getForwardSec()
	{
		return PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("preference_forward_time", Define.FORWARD_DEFAULT_VALUE);
	}

	/** Shows a copy of list; it may come before the view exists. */
	void setList(List<WavFileObj> list)
	{
		wav_list.clear();
		wav_list.addAll(list);
		// adapter stays null until onCreateView, but wav_list already holds the data, and the
		// adapter made later shows it.
		if(adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header rows, so position indexes wav_list directly.
		WavFileObj wavobj = wav_list.get(position);
		player.setWavFileObj(wavobj);
		visualizer.visualizeFileDataAsync(wavobj.filepath);
		setPlayButton();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final WavFileObj wavobj = wav_list.get(position);
		new AlertDialog.Builder(getActivity())
				.setMessage(R.string.file_delete_alert_message)
				.setPositiveButton(R.string.file_delete_alert_button_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteFile(wavobj);
					}
				})
				.setNegativeButton(R.string.file_delete_alert_button_cancel, null)
				.show();
		return true;
	}

	void deleteFile(WavFileObj wavobj)
	{
		MainActivity activity = (MainActivity) getActivity();
		// A failed delete shows an alert, and the list reloads in either case so that it matches
		// the folder.
		if(activity.keep_info.wavfile_manager.deleteFile(wavobj) == false)
		{
			new AlertDialog.Builder(activity)
					.setMessage(R.string.file_delete_alert_faild_message)
					.setPositiveButton("OK", null)
					.show();
		}
		activity.updateList();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button1:
				// Play starts from the seek bar's position, which pause keeps and the end resets.
				if(player.isPlaying()) player.pause();
				else if(seekbar.getProgress() == 0) player.play();
				else player.resume(seekbar.getProgress());
				setPlayButton();
				break;
			case R.id.button_back:
				// Seconds become milliseconds, negated for going back: 5 s gives -5000.
				player.skip(-getBackwardSec() * 1000);
				break;
			case R.id.button_forward:
				player.skip(getForwardSec() * 1000);
				break;
		}
	}

	void setPlayButton()
	{
		play_button.setImageResource(player.isPlaying() ? R.drawable.btn_pause : R.drawable.btn_play);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// On the end of playback, stops the fast timer, shows the ended state and sets the icon
		// back to play.
		player.stopFastTimer();
		player.setEndedUI();
		setPlayButton();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The marker follows every progress change, whether the user or the player made it.
		visualizer.setMarkerPosition(progress, seekBar.getMax());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// A drag is bracketed: beginSeek on touch, then endSeek with the final position on
		// release.
		player.beginSeek();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		player.endSeek(seekBar.getProgress());
	}
}
