/*
 * Receives audio frames, as doubles with an int max or as raw shorts.
 */
package torlaza.pro.voicerecorder;

public interface VisualizeDataInputListener {
	
	public void processAudioFrame(double[] realData, int max);
	public void processAudioFrame(short[] rawData);
}
