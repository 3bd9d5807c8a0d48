/*
 * Puts both tab fragments into one layout slot through a TabActionBar and keeps the WavFileManager
 * that they share in keep_info. The list reloads at create and again whenever the Voice memos tab
 * is shown, so a new recording appears when the user turns to that tab. The settings screen is
 * started for a result, and a sync timer runs from create until destroy.
 */
package torlaza.pro.voicerecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher: the Recorder and Voice memos tabs, the settings menu and the local sync.
 */
public class MainActivity extends Activity {

	/** What the tabs share: the recordings of the managed folder. */
	static class KeepInfo {
		WavFileManager wavfile_manager = new WavFileManager(Define.MANAGE_DIRECTORY_NAME);
	}

	KeepInfo keep_info = new KeepInfo();
	AudioRecorderFragment recorder_fragment;
	RecordListFragment list_fragment;
	SyncManager sync_manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		recorder_fragment = new AudioRecorderFragment();
		list_fragment = new RecordListFragment();
		TabActionBar tab_action_bar = new TabActionBar(this);
		tab_action_bar.addTab(getString(R.string.tab_title_recorder), recorder_fragment, R.id.root_layout, R.drawable.tab_record, null);
		tab_action_bar.addTab(getString(R.string.tab_title_voicememo), list_fragment, R.id.root_layout, R.drawable.tab_voicememo, new TabActionBarListener() {
			@Override
			public void onShow() {
				updateList();
			}
		});
		// Loads at create as well, so list_fragment holds the data before its tab is first shown.
		updateList();
		sync_manager = new SyncManager(this);
		sync_manager.startSyncTimer();
	}

	/** Reloads the folder off the main thread; updateListOnOutsideThread then shows it. */
	void updateList()
	{
		new ListUpdateAsync(this).execute();
	}

	void updateListOnOutsideThread()
	{
		// setList copies this list, so later changes in the manager show only after the next
		// reload.
		list_fragment.setList(keep_info.wavfile_manager.wav_list);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.Setting);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu holds only the settings item, so every selection opens settings.
		startActivityForResult(new Intent(this, CustomPreferenceActivity.class), Define.REQUEST_CODE_SETTING);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The settings' exit item asks for the whole app to end.
		if(requestCode == Define.REQUEST_CODE_SETTING && data != null && "ALL_FINISH".equals(data.getStringExtra("RESULT_CODE")))
		{
			recorder_fragment.pushStopRecord(true);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the sync that onCreate started before the activity goes away.
		sync_manager.stopSync();
		super.onDestroy();
	}
}
