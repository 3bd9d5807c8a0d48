/*
 * Plays one recording at a time through a MediaPlayer and keeps a seek bar and two time labels in
 * step with it. setWavFileObj must come first: it releases the previous player, prepares the new
 * file and sets the seek bar maximum to the duration, so progress values are positions in ms.
 * play, resume and skip set play_start_time. While audio plays, an NLDTimer built with a 100 ms
 * interval calls tick(false) and a 100 ms java.util.Timer posts tick(true), and pause or stop
 * cancels both.
 */
package torlaza.pro.voicerecorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

class WavListPlayer {
	/**
	 * Bound to the constructing thread's looper; FastTask posts here so that tick touches views on
	 * that thread.
	 */
	private Handler handler = new Handler();
	private static final int NLD_TIMER_INTERVAL = 100;
	private static final boolean TIME_MSEC_DISPLAY = false;
	WavFileObj ready_wav;
	
	NLDTimer timer;
	MediaPlayer mediaplayer;
	Context context;
	
	/**
	 * Must implement MediaPlayer.OnCompletionListener and OnSeekCompleteListener, or the casts in
	 * setWavFileObj throw ClassCastException.
	 */
	Object listener;
	
	SeekBar seekbar;
	
	int seek_test_count = 0;
	
	TextView currenttime_textview;
	TextView endtime_textview;
	
	
	//true while the player is paused for seeking.
	boolean seeking = false;
	
	
	private static final int FAST_TIMER_MODE = 1;
	private static final int FAST_TIMER_INTERVAL = 100;
	
	
	/**
	 * Holds the wall-clock ms at which position 0 would have played, and fast ticks derive the
	 * position from it.
	 */
	long play_start_time;

	
	Handler guiThreadHandler;
	
	Timer fast_timer;
	Handler seek_handler;
	
	WavListPlayer(final Context context,Object listener , SeekBar seekbar, TextView currenttime_textview, TextView endtime_textview)
	{
		this.context = context;
		this.listener = listener;
		this.seekbar = seekbar;
		this.currenttime_textview = currenttime_textview;
		this.endtime_textview = endtime_textview;
		seek_handler = new Handler();
		guiThreadHandler = new Handler();
		
		timer = new NLDTimer(NLD_TIMER_INTERVAL)
	    {
			@Override
			public int tickCallback(int count) {
				tick(false);
				return 0;
			}
	    };
	
	}
	
	void setUICompornent(SeekBar seekbar, TextView currenttime_textview, TextView endtime_textview)
	{
		this.seekbar = seekbar;
		this.currenttime_textview = currenttime_textview;
		this.endtime_textview = endtime_textview;
	}
	void setListener(Object listener)
	{
		this.listener = listener;
	}
	
	//==========================================プレーヤのcontrollerとして
	boolean isReadyWav(WavFileObj wavobj)
	{
		// This is an identity comparison, since WavFileObj keeps Object.equals.
		if(ready_wav != null && ready_wav.equals(wavobj))
		{
			return true;
		}
		return false;
	}
	
	int setWavFileObj(WavFileObj wavobj)
	{
		// A null argument leaves the current player untouched.
		if(wavobj == null) {return -1;}

		//コンポーネントのリセット
		stop();
		// The previous file's player is released before the new one replaces it.
		if(mediaplayer != null) mediaplayer.release();
		// Resets the seek bar and the current-time label to 0 before loading.
		setUI(0);
		setProgressCallback(0);
		setTextCallback(0);
		ready_wav = wavobj;
		String filePath= Define.MANAGE_DIRECTORY_PATH+"/"+ready_wav.filename;
		   mediaplayer = new MediaPlayer();
		   
		   try {
			mediaplayer.setDataSource(context, Uri.parse(filePath));
			mediaplayer.prepare();			
		} catch (IOException e) {
			e.printStackTrace();
			// A file that can't be opened or decoded leaves no player.
			mediaplayer.release();
			mediaplayer = null;
		}
		// Returns -1 when preparing failed; otherwise the method returns the duration in ms.
		if( mediaplayer == null) { return -1;}
		mediaplayer.setOnCompletionListener((MediaPlayer.OnCompletionListener) listener);
		mediaplayer.setOnSeekCompleteListener((MediaPlayer.OnSeekCompleteListener) listener);
		int duration = getDurationMsec();
		String display_duration_str = getEndtimeText();
		if(endtime_textview != null) endtime_textview.setText(display_duration_str);
		if(seekbar != null) seekbar.setMax(duration);
		return duration;
	}
	String getCurrentTimeText()
	{
		return convertMsecToDisplayStr(getMsec());
	}
	String getEndtimeText()
	{
		return convertMsecToDisplayStr(getDurationMsec());
	}
	int getDurationMsec()
	{
		if(mediaplayer == null) { return 0; }
		return mediaplayer.getDuration();
	}
	

	
	void play()
	{
		play(0);
	}
	void play(int start_position_msec)
	{
		if(mediaplayer != null)
		{
			// For example, a start at 5000 ms followed by a fast tick 2000 ms later reports 7000.
			play_start_time = System.currentTimeMillis() - start_position_msec;
			mediaplayer.seekTo(start_position_msec);
			playVolumeMax();
			startFastTimer();
		}
	}
	void skip(int skip_offset_msec)
	{
		if(mediaplayer == null) return;
		if(skip_offset_msec == 0) return;
		// The current position comes from the seek bar, so seekbar must be set. A target below 0,
		// or at or past the duration, is ignored, not clamped: progress 3000 with an offset of
		// -5000 does nothing.
		int play_position_msec = seekbar.getProgress() + skip_offset_msec;
		if(play_position_msec < 0) return;
		if(play_position_msec >= mediaplayer.getDuration()) return;
		play_start_time = System.currentTimeMillis() - play_position_msec;
		mediaplayer.seekTo(play_position_msec);
		setUI(play_position_msec);
		setProgressCallback(play_position_msec);
		
	
	}
	void startFastTimer()
	{
		// A cancelled java.util.Timer can't be rescheduled, so each start cancels the old one and
		// creates a new one.
		stopFastTimer();
		fast_timer = new Timer();
		fast_timer.schedule(new FastTask(), 0,
				FAST_TIMER_INTERVAL);
		timer.start();
	}
	void stopFastTimer()
	{
		timer.stop();
		if(fast_timer != null) 
			fast_timer.cancel();
	}
	void pause()
	{
		if(mediaplayer != null)
		{
			mediaplayer.pause();
			stopFastTimer();
		}
		
	}
	void resume(int start_position_msec)
	{
		if(mediaplayer != null)
		{
			play_start_time = System.currentTimeMillis() - start_position_msec;
			mediaplayer.seekTo(start_position_msec);
			playVolumeMax();
			startFastTimer();
		}
	}
	void stop()
	{
		if(mediaplayer != null)
		{
			// Same as pause: the position is kept, not reset to 0.
			mediaplayer.pause();
			stopFastTimer();
		}
		
	}

	public void beginSeek()
	{
		// seeking is set only if audio was playing, so endSeek resumes only a playback that
		// beginSeek paused.
		if(mediaplayer != null && mediaplayer.isPlaying() == true)
		{
			seeking = true;
			pause();
		}
	}
	
	public void endSeek(int progress)
	{
		if(seeking == true)
		{
			seeking = false;
			resume(progress);
		}
	}

	//==========================================================プレーヤのviewとして
	void setUI(int msec)
	{
		if(seekbar != null)  seekbar.setProgress(msec);
	}
	
	void setProgressCallback(int msec)
	{
		if(seekbar != null)  seekbar.setProgress(msec);
	}
	void setTextCallback(int msec)
	{
		if(currenttime_textview != null) currenttime_textview.setText(convertMsecToDisplayStr(msec));
	}
	
	void tick(boolean is_fast_tick)
	{
		if(mediaplayer == null) return;
		if(mediaplayer.isPlaying() == true)
		{
			int msec = mediaplayer.getCurrentPosition();
			setUI(msec);

			// On fast ticks the seek bar ends on the wall-clock estimate, overwriting the player
			// position that setUI set; the label always shows the player position.
			if(is_fast_tick == true)
			{
				setProgressCallback((int)( System.currentTimeMillis() - play_start_time));
				setTextCallback(msec);
			}
			else{
				setTextCallback(msec);
			}
		}
	}
	
	/**
	 * GMT makes the Date read as elapsed time, and the hour prefix appears only from one hour up:
	 * 65000 gives "01:05" and 3725000 gives "1:02:05".
	 */
	public static String convertMsecToDisplayStr(int msec)
	{
		int hour = msec / 1000 / 60 / 60;
		Date date = new Date(msec);

		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String display_str = hour + ":" + sdf.format(date);
		if(hour == 0) display_str = sdf.format(date);
		return display_str;
	}
	
	/**
	 * Runs on the Timer's own thread, so it hands tick over to handler.
	 */
	public class FastTask extends TimerTask {
		@Override
		public void run() {
			handler.post( new Runnable() {
				public void run() {
					tick(true);
				}
			});
		}
	}
	
	//再生終了時（UI)
	public void setEndedUI()
	{
		//0,0:00を表示
		seekbar.setProgress(0);
		currenttime_textview.setText(convertMsecToDisplayStr(0));
		Log.d("test", "finish set UI");
	}
	//現在の再生数値を取得
	public int getMsec()
	{
		if(mediaplayer == null) 
		{
			return 0;
		}
		return mediaplayer.getCurrentPosition();
	}
	//再生中フラグ
	public boolean isPlaying()
	{
		if(mediaplayer == null) { return false; }
		return mediaplayer.isPlaying();
	}
	//再生開始
	public void playVolumeMax()
	{
		// start resumes from the player's current position.
		if(mediaplayer != null) mediaplayer.start();
	}
	
	public void setProgressAsync(final int msec)
	{
		// Lets other threads update the seek bar through the constructing thread's looper.
		seek_handler.post(new Runnable() {
			  @Override
			  public void run() {
			    //位置の指定
			    seekbar.setProgress( msec);
			  }
		});

	}
	
	public void setCurrentTimeTextAsync(final String time_text)
	{
		guiThreadHandler.post(new Runnable() {
			  @Override
			  public void run() {
			    //現在時間の表示
				  currenttime_textview.setText(time_text);
			  }
		});

	}
	public void setEndTimeTextAsync(final String time_text)
	{
		guiThreadHandler.post(new Runnable() {
			  @Override
			  public void run() {
			    //終了時間の表示
				  endtime_textview.setText(time_text);
			  }
		});

	}
	
}
