/*
 * Callers go initRecord, then startRecording; pauseRecording and restartRecording only set mode,
 * and stopRecording ends the recording. startRecording runs recordLoop on its own thread, which
 * reads a tenth of a second of samples per pass, writes them after a placeholder header, and
 * updates the volatile time and level fields that the getters return. finishRecording sets mode to
 * None, which ends the loop, joins the thread, then rewrites the header with the final data size.
 * mode is volatile because the loop thread reads what other threads write.
 */
package torlaza.pro.voicerecorder;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Records 16-bit mono PCM from the microphone into a .wav file in Define.MANAGE_DIRECTORY_PATH.
 * While paused the microphone is still read, but nothing is written.
 */
public class RecorderService extends Service {

	enum Mode { None, Record, Pause }

	/** The recording-quality radios of the settings, low to high, and the rate each one gives. */
	static final String[] QUALITY_KEYS = {"CustomRadio1", "CustomRadio2", "CustomRadio3"};
	/**
	 * These rates match QUALITY_KEYS index by index.
	 */
	static final int[] SAMPLE_RATES = {8000, 22050, 44100};
	/**
	 * Index 1, the middle radio, which gives 22050 Hz.
	 */
	static final int DEFAULT_QUALITY = 1;
	static final int WAV_HEADER_SIZE = 44;

	public class MyBinder extends Binder {
		RecorderService getService()
		{
			return RecorderService.this;
		}
	}

	private final IBinder binder = new MyBinder();
	private volatile Mode mode = Mode.None;

	volatile long record_total_msec = 0;
	volatile int current_record_level = 0;

	int sample_rate;
	File record_file;
	private AudioRecord audio_record;
	private RandomAccessFile wav_file;
	/**
	 * Only the loop thread writes data_size; finishRecording reads it only after joining that
	 * thread.
	 */
	private long data_size;
	private Thread record_thread;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	Mode getMode()
	{
		return mode;
	}

	long getRecordTime()
	{
		return record_total_msec;
	}

	/** The rate of the checked quality radio; the default one's while none is stored. */
	static int getSampleRate(Context context)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		for(int i = 0; i < QUALITY_KEYS.length; i++)
		{
			String default_value = (i == DEFAULT_QUALITY) ? "check" : "uncheck";
			// Each radio is stored as "check" or "uncheck", and only the default one counts as
			// checked while unset. With nothing stored, index 0 gives "uncheck" and index 1 gives
			// "check", so the rate is 22050; if CustomRadio1 is stored as "check", the rate is
			// 8000.
			if(pref.getString(QUALITY_KEYS[i], default_value).equals("check")) return SAMPLE_RATES[i];
		}
		// Reached when every radio is stored as unchecked.
		return SAMPLE_RATES[DEFAULT_QUALITY];
	}

	void initRecord()
	{
		sample_rate = getSampleRate(this);
		int buffer_size = AudioRecord.getMinBufferSize(sample_rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audio_record = new AudioRecord(MediaRecorder.AudioSource.MIC, sample_rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer_size);
		File dir = new File(Define.MANAGE_DIRECTORY_PATH);
		dir.mkdirs();
		record_file = new File(dir, StringTool.makeDateString() + ".wav");
		data_size = 0;
		record_total_msec = 0;
		current_record_level = 0;
		try {
			wav_file = new RandomAccessFile(record_file, "rw");
			// A header with size 0 reserves the first 44 bytes, so the samples start after it.
			writeWavHeader(wav_file, sample_rate, 0);
		} catch (IOException e) {
			Log.d("Record", "can't open " + record_file + " : " + e);
			// With wav_file null, startRecording returns without starting.
			wav_file = null;
		}
	}

	void startRecording()
	{
		if(wav_file == null) return;
		mode = Mode.Record;
		// The microphone starts before the loop thread, so the first read has a source.
		audio_record.startRecording();
		record_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				recordLoop();
			}
		});
		record_thread.start();
	}

	void pauseRecording()
	{
		mode = Mode.Pause;
	}

	void restartRecording()
	{
		mode = Mode.Record;
	}

	void stopRecording(Activity activity)
	{
		finishRecording();
		new ListUpdateAsync(activity).execute();
	}

	void stopRecordingFinishApp(Activity activity)
	{
		stopRecording(activity);
		activity.finish();
	}

	/** Stops the microphone and writes the sizes of the data into the WAV header. */
	private void finishRecording()
	{
		// A second stop, or a stop before any start, returns at once.
		if(mode == Mode.None) return;
		mode = Mode.None;
		try {
			// Joining first means no write can come after the header rewrite or the close.
			record_thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		audio_record.stop();
		audio_record.release();
		try {
			writeWavHeader(wav_file, sample_rate, data_size);
			wav_file.close();
		} catch (IOException e) {
			Log.d("Record", "can't finish " + record_file + " : " + e);
		}
		wav_file = null;
		record_total_msec = 0;
		current_record_level = 0;
	}

	private void recordLoop()
	{
		// A tenth of a second per read: at 22050 Hz that is 2205 samples, or 4410 bytes.
		short[] buffer = new short[sample_rate / 10];
		byte[] bytes = new byte[buffer.length * 2];
		while(mode != Mode.None)
		{
			int n = audio_record.read(buffer, 0, buffer.length);
			// A negative count is an error code from read and ends the loop.
			if(n < 0) break;
			// While paused, samples are still read but dropped.
			if(n == 0 || mode != Mode.Record) continue;
			// little-endian 16-bit samples
			for(int i = 0; i < n; i++)
			{
				bytes[i * 2] = (byte) buffer[i];
				bytes[i * 2 + 1] = (byte) (buffer[i] >> 8);
			}
			try {
				wav_file.write(bytes, 0, n * 2);
			} catch (IOException e) {
				Log.d("Record", "write failed : " + e);
				break;
			}
			data_size += n * 2;
			// Milliseconds are bytes * 1000 / (rate * 2): 44100 bytes at 22050 Hz gives 1000 ms.
			record_total_msec = data_size * 1000 / (sample_rate * 2);
			double decibel = AudioWaveVisulalizerView.shortBufferArrayToDeciBel(Arrays.copyOf(buffer, n));
			// The level is a percentage of DISPLAY_DECIBEL_MAX.
			current_record_level = (int) (decibel / AudioWaveVisulalizerView.DISPLAY_DECIBEL_MAX * 100);
		}
	}

	/** The 44-byte header of a 16-bit mono PCM WAV file holding data_size bytes of samples. */
	static void writeWavHeader(RandomAccessFile file, int sample_rate, long data_size) throws IOException
	{
		byte[] header = new byte[WAV_HEADER_SIZE];
		putText(header, 0, "RIFF");
		// The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
		// plus the data.
		putLE(header, 4, 36 + data_size, 4);
		putText(header, 8, "WAVE");
		putText(header, 12, "fmt ");
		putLE(header, 16, 16, 4);               // fmt chunk size
		putLE(header, 20, 1, 2);                // PCM
		putLE(header, 22, 1, 2);                // mono
		putLE(header, 24, sample_rate, 4);
		putLE(header, 28, sample_rate * 2, 4);  // byte rate
		putLE(header, 32, 2, 2);                // block align
		putLE(header, 34, 16, 2);               // bits per sample
		putText(header, 36, "data");
		putLE(header, 40, data_size, 4);
		file.seek(0);
		file.write(header);
		// Seeks back to the end so that later writes append after the samples.
		file.seek(file.length());
	}

	private static void putText(byte[] dst, int offset, String text)
	{
		for(int i = 0; i < text.length(); i++) dst[offset + i] = (byte) text.charAt(i);
	}

	private static void putLE(byte[] dst, int offset, long value, int bytes)
	{
		// Low byte first: 22050 (0x5622) written over 4 bytes gives 22 56 00 00.
		for(int i = 0; i < bytes; i++) dst[offset + i] = (byte) (value >> (8 * i));
	}
}
