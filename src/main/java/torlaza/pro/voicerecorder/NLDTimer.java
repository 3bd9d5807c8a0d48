/*
 * Schedules a repeating Runnable on a Handler bound to the main looper. Subclasses supply
 * tickCallback, and they may override lastFireCallback, which by default only returns its count.
 * start() removes any pending tick first, so calling it while running restarts the count at zero.
 * The first tick comes one full interval after start(), not at once.
 */
package torlaza.pro.voicerecorder;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls tickCallback once every interval on the main thread, from start() until stop(). count is
 * the number of ticks since start(). stop() calls lastFireCallback once if the timer was running.
 */
abstract class NLDTimer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int interval_msec;
	private int count = 0;
	private boolean running = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Posted before the callback, so a stop() inside the callback cancels the next tick.
			handler.postDelayed(this, interval_msec);
			count++;
			tickCallback(count);
		}
	};

	NLDTimer(int interval_msec)
	{
		this.interval_msec = interval_msec;
	}

	public abstract int tickCallback(int count);

	public int lastFireCallback(int count)
	{
		return count;
	}

	public void start()
	{
		handler.removeCallbacks(tick);
		count = 0;
		running = true;
		handler.postDelayed(tick, interval_msec);
	}

	public void stop()
	{
		handler.removeCallbacks(tick);
		if(running)
		{
			running = false;
			lastFireCallback(count);
		}
	}
}
