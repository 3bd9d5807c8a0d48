package torlaza.pro.voicerecorder;

import android.content.Context;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a periodic local sync from a timer tick. mode selects the step each tick runs.
 */
class SyncManager {

	Context context;
	public WavFileManager wavfile_manager;
	public DataBaseManager db_manager;
	
	
	public List<String> last_file_list;
	public List<DropboxAPI.Entry> last_entry_list;
	
	
	static final int TIMER_CYCLE_MSEC = 1000;
	NLDTimer timer;
	int wait_count = 0;
	/**
	 * Ticks skipped between steps: 20 × 1000 ms is about 20 seconds.
	 */
	static final int TIMER_CYCLE_WAIT_COUNT = 20;
	int mode;
	int limit_filesize;

	SyncManager(Context context)
	{
		this.context = context;
		
		last_file_list = new ArrayList<String>();
		
		wavfile_manager = new WavFileManager(Define.MANAGE_DIRECTORY_NAME);
		wavfile_manager.loadFileList(this.context);
		db_manager = new DataBaseManager(this.context);
	
		// Cleared on every construction, before the timer exists, so no sync step runs first.
		db_manager.clearUpDownPermissionFlag();

	    timer = new NLDTimer(TIMER_CYCLE_MSEC)
	    {
			@Override
			public int tickCallback(int count) {
				cycleSync();
				return 0;
			}

			@Override
			public int lastFireCallback(int count) {
				return count;
			}
	    };
	}
	//アカウントを切り替えた時の設定です。
	public void changeUserAccount()
	{
		//すべてのファイルを操作不可に。
		db_manager.clearUpDownPermissionFlag();
		
	}
	
	public void restartSync()
	{
		timer.stop();
		// Builds a timer with the same callbacks as the constructor, then starts again from the local
		// sync request with no pending wait.
		timer = new NLDTimer(TIMER_CYCLE_MSEC)
	    {
			@Override
			public int tickCallback(int count) {
				cycleSync();
				return 0;
			}

			@Override
			public int lastFireCallback(int count) {
				return count;
			}
	    };
	    
	    mode = Define.MODE_LOCALSYNC_REQUEST;
	    wait_count = 0;
	    startSyncTimer();
	}
	void resetSyncState()
	{
		// 最初のステートで再開
		
		mode = Define.MODE_LOCALSYNC_REQUEST;
		wait_count = 0;
	}
	
	public void stopSync()
	{
		// Resetting mode makes the next start begin with a local sync.
		mode = Define.MODE_LOCALSYNC_REQUEST;
		stopSyncTimer();
	}
	
	void cycleSync()
	{
		// While wait_count is positive, each tick only counts down. The switch runs again after
		// that many ticks.
		if(wait_count > 0)
		{
			Log.d("Sync", "wait count:" + wait_count);
			
			wait_count--;
			return;
		}
		
		Log.d("Sync", "mode:" + mode);
		
		switch(mode)
		{
			case Define.MODE_LOCALSYNC_REQUEST:
			
				syncLocal(); //ローカルファイルのIDを登録、更新 削除。
				// A disabled size limit goes to the waiting MODE_DISABLE_SYNC; any other value requests
				// the metadata.
				if(limit_filesize == Define.SYNC_LIMIT_FILESIZE_DISABLE)
				{
					mode = Define.MODE_DISABLE_SYNC;
				}
				else
				{
					mode = Define.MODE_METADATA_REQUEST;
				}
				break;
				
			case Define.MODE_DISABLE_SYNC:
				// MODE_DISABLE_SYNC re-arms the 20-tick wait and stays, so from here each cycle only
				// idles.
				wait_count = TIMER_CYCLE_WAIT_COUNT;
				mode = Define.MODE_DISABLE_SYNC;
				break;
		}
	}
	
	
	public void syncLocal()
	{
		// ＜＜同期フロー＞＞
		// ローカルのファイル一覧とDBをFile名で照合し、DBを更新する。
		Log.d("DB", "Local sync");
		
		// Reloads the listing first so the add, delete and update passes all compare against the
		// same current list.
		wavfile_manager.loadFileList(context);
		// 新しいリストより、存在しないIDの部分を追加
		db_manager.addAllNewFilenameInList(wavfile_manager);
		//新しいリストに存在しないファイルをdbから削除
		List<String> file_del_list = db_manager.getDeleteFileNameList(wavfile_manager.getFileNameList(), false, Define.SYNC_STATE_NOSYNC);
		db_manager.getDeleteFileNameList(wavfile_manager.getFileNameList(), false, Define.SYNC_STATE_SYNCED);
		db_manager.getDeleteFileNameList(wavfile_manager.getFileNameList(), false, Define.SYNC_STATE_UPLOADING);
		db_manager.getDeleteFileNameList(wavfile_manager.getFileNameList(), false, Define.SYNC_STATE_DOWNLODING);
		for(int i = 0 ; i < file_del_list.size(); i++)
		{
			db_manager.deleteFileData(file_del_list.get(i));
		}
		db_manager.getFileList();
		 
		List<String> update_list = new ArrayList<String>();
		//DBに存在し、サイズや更新日時が異なるファイルを更新としてdbに反映
		for(int i = 0; i < wavfile_manager.wav_list.size(); i ++)
		{
			WavFileObj wavobj = wavfile_manager.wav_list.get(i);
			if(db_manager.checkExist(wavobj.filename) == true)
			{
				// Files still downloading are left as they are, even if their size or time
				// changed.
				if(db_manager.getSyncState(wavobj.filename) == Define.SYNC_STATE_DOWNLODING)
				{
					;
				}
				else if(db_manager.checkExistFileSizeAndTime(wavobj.filename, wavobj.size, wavobj.last_modified) == false)
				{
	            	//サイズも異なる(データ更新)
					db_manager.syncUpdate(wavobj.filename, Define.SYNC_STATE_NOSYNC);
					Log.d("Sync", "Update file :" + wavobj.filename);
				}
			}
		}
		// Overridable hook. It runs after the database reflects the directory.
		changeLocalFileCallback();
	}
	
	
	//同期処理を開始する
	public void startSyncTimer()
	{	
		// Always restarts at the local sync request but keeps any pending wait_count.
		mode = Define.MODE_LOCALSYNC_REQUEST;
		timer.start();
	}
	
	
	//同期処理を終了する
	private void stopSyncTimer()
	{
		timer.stop();
	}

	
	public void faildDownload(String file_name)
	{

	}

	/**
	 * ファイルのアップロード状態を受け取るコールバックです。
	 */
	public void changeUploadProgressSyncCallback(long progress,int thread_id)
	{
		
	}
	
	
	
	/**
	 * ファイルのダウンロード状態を受け取るコールバックです。
	 */
	public void changeDownloadProgressSyncCallback(long progress,int thread_id)
	{
		
	}
	
	/**
	 * ファイルの同期状態を受け取るコールバックです。
	 */
	public void changeSyncStateCallback(int callback_mode)
	{
		
	}

	
	public void changeLocalFileCallback()
	{
		
	}
	
	
}
