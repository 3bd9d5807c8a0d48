/*
 * Draws a live audio level display on a SurfaceView, as vertical bars whose height follows a
 * decibel value. In recorder mode the bars come from a fixed-size array that the caller supplies.
 * In player mode they come from a growing list, filled by a background thread that reads a 16-bit
 * little-endian PCM file chunk by chunk. A separate draw thread starts when the surface is created
 * and keeps redrawing until the surface is destroyed. It draws into an off-screen bitmap sized by
 * surfaceChanged and then copies that bitmap to the surface.
 */
package torlaza.pro.voicerecorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class AudioWaveVisulalizerView extends SurfaceView implements SurfaceHolder.Callback{
	static final int CHUNK_BYTE_SIZE = 1024;
	static  final double DISPLAY_DECIBEL_MAX = 80.0;
	static  final double DISPLAY_DECIBEL_OFFSET = 0.0;
	static  final int VOL_LINE_R = 200;
	static  final int VOL_LINE_G = 100;
	static  final int VOL_LINE_B = 100;
	
	static  final int CURRENT_LINE_WIDTH = 5;
	static  final int CURRENT_LINE_OFFSET = 2;
	static  final int CURRENT_LINE_OFFSET_PLAYER = -1;
	static  final int CURRENT_LINE_R = 255;
	static  final int CURRENT_LINE_G = 255;
	static  final int CURRENT_LINE_B = 255;
	
	/**
	 * Scales the RMS before the log. For example, an RMS of 1000 gives 20*log10(79.06), which is
	 * about 38 dB.
	 */
	static double mGain =  2500.0/Math.pow(10.0, 4.5);
	public boolean player_mode = false;
	/**
	 * Playback position as a fraction of the view width, from 0 to 1, set by setMarkerPosition.
	 */
	double player_mode_playing_marker_x_per = 0;
	private SurfaceHolder holder;
	private Context context;
	private VisualizerThread draw_thread;
	Canvas bmp_canvas;
	/**
	 * Recorder-mode bar values. setAllBufferRecord can replace this with the caller's own array,
	 * and clearBuffer replaces it with a new zeroed array of the same length.
	 */
	double[] vol_list = new double[Define.RECORDER_VOLUME_MEMORY_SIZE] ; 
	/**
	 * Player-mode bar values, one per file chunk. Every read and write happens under a lock on
	 * this list.
	 */
	ArrayList<Double> vol_list_all = new ArrayList<Double>();
	int recorder_position_marker = 0;
	Thread visualize_all_thread;
	/**
	 * Checked once per chunk by visualizeFileData. Clearing it makes the decoding loop stop at the
	 * next chunk.
	 */
	volatile boolean visualize_run = false; 
	public AudioWaveVisulalizerView(final Context context) {
		super(context);
		this.context = context;
		this.holder = getHolder();
		holder.addCallback(this);
		this.setFocusable(true);
	}

	public AudioWaveVisulalizerView(final Context context,final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.holder = getHolder();
		holder.addCallback(this);
		this.setFocusable(true);
	}
	
	//call if player mode
	public void setPlayerMode(final boolean value){
		player_mode = value;
	}
	
	//call if player mode
	public void setMarkerPosition(final int current_position ,final int max_position){
		// Both values are converted to double first, so a zero max gives Infinity or NaN rather
		// than an exception. For example, 30000 of 120000 gives 0.25, which puts the marker at a
		// quarter of the width minus 1 pixel.
		player_mode_playing_marker_x_per = (double)current_position / (double)max_position;
	}
	public VisualizerThread getThread(){
		return draw_thread;
	}
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The draw thread exists by now, because surfaceCreated runs before this callback. This
		// call builds the bitmap canvas that drawing waits for.
		draw_thread.setSurfaceSize(width, height);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		draw_thread = new VisualizerThread(this.holder, this.context, new Handler() {
			@Override
			public void handleMessage(final Message m) {
			}
		});

		// The thread is named after the current time in milliseconds.
		draw_thread.setName(""+System.currentTimeMillis());
		draw_thread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The decoder thread is stopped first. The draw thread is then stopped and joined, so no
		// frame is drawn after the surface is gone.
		stopVisualizeAllAsync();
		draw_thread.stopThread();
		try{
			draw_thread.join();
		}catch(InterruptedException e){}
	}
	
	public void clearBuffer(){
		if(draw_thread != null){
			draw_thread.clearBuffer();
		}
	}
	
	public void visualizeFileDataAsync(final String filepath){
		// If the wait for the previous decoder is interrupted, no new decoding starts.
		if(stopVisualizeAllAsync() == false)return;
		
		// Emptying the list first means the new file's bars don't follow the old ones.
		clearBuffer();
		visualize_run = true;
		visualize_all_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				visualizeFileData(filepath);
			}
		});
		visualize_all_thread.start();
	}
	
	boolean stopVisualizeAllAsync(){
		// Returns true when nothing is running. Otherwise it waits for the decoder to finish its
		// current chunk.
		if(visualize_all_thread == null)return true;
		visualize_run = false;
		try {
			visualize_all_thread.join();
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}
	
	void visualizeFileData(String filepath){
		byte[] rawbuffer = new byte[CHUNK_BYTE_SIZE];
		short[] shortbuffer = new short[rawbuffer.length / 2];
		
		 FileInputStream is;
			try {
				is = new FileInputStream(filepath);
				// Each 1024-byte chunk is 512 samples and becomes one entry in vol_list_all; a short
				// last chunk gives an entry of only the samples it read.
				int read;
				while ((read = is.read(rawbuffer)) > 0) {
					if(	visualize_run == false)break;
					// little-endian 16-bit samples
					for (int i = 0; i < read / 2; i++) {
						// The low byte is masked so its sign isn't extended. The high byte keeps
						// its sign. For example, bytes 0x34 and 0xFF make 0xFF34, which becomes
						// -204 after the cast.
						int tmp = rawbuffer[i * 2] & 0x000000FF;
						tmp |= rawbuffer[i * 2 + 1] << 8;
						shortbuffer[i] = (short) tmp;
					}
					// An odd trailing byte is dropped, because read / 2 rounds down.
					setAllBuffer(read == rawbuffer.length ? shortbuffer : Arrays.copyOf(shortbuffer, read / 2));
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	//call when update buffer with file data
	public void setAllBuffer(short[] data) {
		double v = shortBufferArrayToDeciBel(data);
		// The draw thread reads the list under the same lock.
		synchronized (vol_list_all) {
			vol_list_all.add(v);
		}
	}
	
	//call recording active
	public void setAllBufferRecord(double[] vol,int marker) {
		// The view keeps a reference to the caller's array, so later writes by the caller show up
		// in the next frame.
		vol_list =vol;
		recorder_position_marker = marker;
	}

	static double shortBufferArrayToDeciBel(final short[] data) {
		double sum = 0.0;
		for (int i = 0; i < data.length; i++) {
			// Each square is at most 32768 squared, which is 2^30, so it fits in an int.
			sum += (data[i] * data[i]);
		}
		double rms = Math.sqrt(sum / data.length); // root mean square
		// All-zero samples give log10(0), which is negative infinity. An empty array gives NaN
		// from 0/0.
		return Math.log10(mGain * rms) * 20; // dBFS
	}

	class VisualizerThread extends Thread {
		private SurfaceHolder mSurfaceHolder;

		private Paint mLinePaint;
		private Paint mCurrentLinePaint;
		private Paint mBackPaint;
		private Bitmap mBackgroundImage;

		/**
		 * Next write index for setData, which wraps to 0 after the last slot.
		 */
		int draw_x = 0;
		private volatile boolean thread_run = true;

		public VisualizerThread(SurfaceHolder surfaceHolder, Context context,final Handler handler) {
			mSurfaceHolder = surfaceHolder;
			mLinePaint = new Paint();
			mLinePaint.setAntiAlias(false);
			mLinePaint.setARGB(255, VOL_LINE_R,VOL_LINE_G,VOL_LINE_B);

			mCurrentLinePaint = new Paint();
			mCurrentLinePaint.setAntiAlias(false);
			mCurrentLinePaint.setARGB(255,CURRENT_LINE_R,CURRENT_LINE_G ,CURRENT_LINE_B);
			mCurrentLinePaint.setStrokeWidth(CURRENT_LINE_WIDTH);

			mBackPaint = new Paint();
			mBackPaint.setAntiAlias(false);
			mBackPaint.setARGB(255, 0, 0, 0);

			// A 1x1 placeholder that setSurfaceSize scales to the surface size.
			mBackgroundImage = Bitmap.createBitmap(1, 1,
					Bitmap.Config.ARGB_8888);
		}

		public void doDraw(Canvas canvas) {
			if(player_mode  == true){
				doDrawPlayer(canvas);
			}else{
				doDrawRecorder(canvas);
			}
			
		}
		
		public void doDrawRecorder(Canvas canvas) {
			final int width = canvas.getWidth();
			final int height = canvas.getHeight();
			final int h2 = height / 2;
			// Bars are spread evenly across the width, one per slot of vol_list.
			final int max_buffer_x = vol_list.length;

			bmp_canvas.drawPaint(mBackPaint);

			float stepX = (float) width / (float) max_buffer_x;
			for (int i = 0; i < vol_list.length; i++) {
				// A value of DISPLAY_DECIBEL_MAX fills the full height. For example, with a height
				// of 400, a value of 40 dB gives a 200-pixel bar from y=100 to y=300, centred on
				// h2.
				double my = (vol_list[i] - DISPLAY_DECIBEL_OFFSET)
						/ DISPLAY_DECIBEL_MAX * height;
				float x = stepX * i;
				bmp_canvas.drawLine(x, h2 - (float) (my / 2), x, h2 + (float) (my / 2), mLinePaint);
			}

			final double current_offset = CURRENT_LINE_OFFSET;
			// The marker sits at the same fraction of the width as its index is of the array,
			// shifted 2 pixels. For example, index 50 of 100 on a width of 720 puts it at x=362.
			final double current_position = (double) recorder_position_marker
					/ (double) vol_list.length;
			final double x = current_position * width + current_offset;
			bmp_canvas.drawLine((float) x, 0, (float) x, height,
					mCurrentLinePaint);

			// Everything is drawn off-screen first, then copied to the surface in one step.
			canvas.drawBitmap(mBackgroundImage, 0, 0, null);
		}
		
		public void doDrawPlayer(Canvas canvas) {
			final int width = canvas.getWidth();
			final int height = canvas.getHeight();
			final int h2 = height / 2;
			synchronized (vol_list_all) {
				bmp_canvas.drawPaint(mBackPaint);
				
				final int max_buffer_x = vol_list_all.size();
				// With an empty list this is width / 0, which is infinity, but the loop below then
				// draws nothing.
				float stepX = (float) width / (float) max_buffer_x;
				for (int i = 0; i < max_buffer_x; i++) {
					double my = (vol_list_all.get(i) - DISPLAY_DECIBEL_OFFSET)
							/ DISPLAY_DECIBEL_MAX * height;
					float x = stepX * i;
					bmp_canvas.drawLine(x, h2 - (float) (my / 2), x, h2 + (float) (my / 2), mLinePaint);
				}
			}

			final double current_offset = CURRENT_LINE_OFFSET_PLAYER;
			final double current_position = player_mode_playing_marker_x_per;
			final float x = (float) current_position * width + (float) current_offset;
			bmp_canvas.drawLine(x, 0, x, height,
					mCurrentLinePaint);

			canvas.drawBitmap(mBackgroundImage, 0, 0, null);
		}

		public void run() {
			Canvas c;
			// Redraws continuously, as fast as lockCanvas returns a canvas, until stopThread is
			// called.
			while (thread_run) {
				c = null;
				try {
					c = mSurfaceHolder.lockCanvas(null);
					// setSurfaceSize holds the same lock while it swaps the bitmap, so a frame
					// never sees it half-replaced. Until surfaceChanged first builds it, there is no
					// bitmap canvas and nothing is drawn.
					synchronized (mSurfaceHolder) {
						if (c != null && bmp_canvas != null) {
							doDraw(c);
						}
					}
				} finally {
					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}

		public void clearBuffer() {
			// A new array rather than a fill, so any array shared through setAllBufferRecord is
			// left untouched.
			vol_list = new double[vol_list.length];
			draw_x = 0;
			
			synchronized (vol_list_all) {
				vol_list_all.clear();
			}
		}

		// writes into vol_list as a ring buffer
		public void setData(final short[] data) {
			vol_list[draw_x] = AudioWaveVisulalizerView
					.shortBufferArrayToDeciBel(data);
			draw_x = draw_x + 1;
			if (draw_x >= vol_list.length) {
				draw_x = 0;
			}
		}

		public void setSurfaceSize(int width, int height) {
			synchronized (mSurfaceHolder) {
				// Always scales the current bitmap to the new size, starting from the 1x1
				// placeholder on the first call.
				mBackgroundImage = Bitmap.createScaledBitmap(mBackgroundImage,
						width, height, true);
				bmp_canvas = new Canvas(mBackgroundImage);
			}
		}

		public void stopThread() {
			thread_run = false;
		}
	}

}
