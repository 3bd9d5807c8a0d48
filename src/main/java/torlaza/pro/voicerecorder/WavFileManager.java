/*
 * Scans a directory under external storage for files whose extension is in
 * Define.MANAGE_EXTENSIONS_ARRAY and keeps them as WavFileObj entries in wav_list. Each
 * loadFileList call rebuilds the list from disk, filling in size, display date and duration. The
 * lookups and deleteFile work on that cached list, so they see files only as of the last load.
 */
package torlaza.pro.voicerecorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class WavFileManager {
	
	String directory_name;
	public List<WavFileObj> wav_list;
	
	WavFileManager(String directory_name)
	{
		this.directory_name = directory_name;
		this.wav_list = new ArrayList<WavFileObj>();
	}
	
	public List<WavFileObj> loadFileList(Context context)
	{
		File dir = getDirectory();
		//一回もうクリアして読む
		wav_list.clear();
		// listFiles returns null when the directory cannot be read, for example after a failed
		// mkdirs; the list then stays empty.
		File[] files = dir.listFiles();
		if (files == null) return wav_list;
		for (final File file : files)
		{
			if (!file.isDirectory())
			{
				// 拡張子がいずれかの管理対象拡張子と一致すれば読み込む
				boolean match = false;
				for(String extension: Define.MANAGE_EXTENSIONS_ARRAY)
				{
					// The match ignores case, so "REC.WAV" matches "wav", and getSuffix returns a
					// name with no dot whole.
					if(StringTool.getSuffix(file.getName()).equalsIgnoreCase(extension))
					{
						match = true;
						break;
					}
				}
				if (!match)
				{
					continue;
				}
				WavFileObj wavobj = new WavFileObj(file.getName());
				wavobj.size = file.length();
				Date date = new Date(file.lastModified());
				// The display string uses the default time zone, while file_date keeps the raw
				// Date.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm");
				wavobj.last_modified = simpleDateFormat.format(date);
				wavobj.file_date = date;
		        
		        String filePath= file.getPath();
		        
		        // A MediaPlayer is prepared for each file just to read its duration in ms, so
		        // loading cost grows with the file count. A file that can't be prepared is still
		        // listed, with a duration of 0.
		        MediaPlayer mp = new MediaPlayer();
		        try {
					mp.setDataSource(context, Uri.parse(filePath));
					mp.prepare();
					wavobj.end_time = mp.getDuration();
				} catch (IOException e) {
					e.printStackTrace();
				}
		        wavobj.filepath = filePath ;
		        // mp is always non-null here, so each matching file is added after its player is
		        // released.
		        if( mp != null)
				{
					mp.release();

					wav_list.add(wavobj);
				}
			}
		}
		return wav_list;
	}

	String getDirectoryPath()
	{
		return Environment.getExternalStorageDirectory().getPath() + "/" + this.directory_name;
	}
	
	File getDirectory()
	{
		//外部ストレージ直下にdirectory_nameのディレクトリを作る。
		File file = Environment.getExternalStorageDirectory();
		String path = file.getPath();
		File dir = new File(path, directory_name);
		// A failed mkdirs is only logged, and the File is returned anyway.
		if (! dir.exists()) {
			if (dir.mkdirs()) {
				Log.d("tag", "mkdir success");
			} else {
				Log.d("tag", "mkdir faild");
			}
	    }
		return dir;
	}
	
	/**
	 * Returns false when the disk delete fails or the object is not in wav_list. Removal matches
	 * by identity because WavFileObj keeps Object.equals. A SecurityException is only logged, and
	 * list removal still runs.
	 */
	boolean deleteFile(WavFileObj file)
	{
		File f = new File(getDirectoryPath(), file.filename);
		if(f == null) { return false;}
		else
		{
			try{
			if(f.delete() == false) { return false; }
			}catch(SecurityException e){Log.d("","");}
			if( wav_list.remove(file) == false) { return false;}
			else { return true;} 
		}
	}
	
	/**
	 * Scans linearly by exact name and returns the first match, or null if none matches.
	 */
	WavFileObj getFile(String filename)
	{
		for(int i = 0; i < wav_list.size(); i ++)
		{
			if(wav_list.get(i).filename.equals(filename) ==true)
			{
				return wav_list.get(i);
			}
		}
		return null;
	}
	
	List<String> getFileNameList()
	{
		List<String> str_list = new ArrayList<String>();
		for(int i = 0; i < wav_list.size(); i ++)
		{
			str_list.add(wav_list.get(i).filename);
		}
		return str_list;
	}
	
}
