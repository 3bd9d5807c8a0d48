/*
 * Called when an already added tab fragment is shown again.
 */
package torlaza.pro.voicerecorder;

public interface TabActionBarListener {
	public void onShow();
}
