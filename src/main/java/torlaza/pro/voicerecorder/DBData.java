/*
 * Plain record of one entry's id, file name, time and sync flag.
 */
package torlaza.pro.voicerecorder;

class DBData{
	String id;
	String filename;
	String time;
	boolean synced_flag;
}
