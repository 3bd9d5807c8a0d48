/*
 * Holds one recording's name, path, byte size, modification time as display text and as a Date,
 * and duration in ms.
 */
package torlaza.pro.voicerecorder;

import java.util.Date;

class WavFileObj {
	String filename;
	long size;
	String filepath;
	String last_modified; //表示用文字列
	String last_modified_gmt;
	Date file_date;   //日付指標
	
	int end_time;
	
	boolean isTypeAd = false;
	
	
	
	WavFileObj(String filename){
		 this.filename = filename;
		 
	}
	
	/**
	 * 1,572,864 bytes gives "1.50 MB", and 1024 bytes or fewer give "0 KB".
	 */
	String getSizeStr()
	{
		float fsize = size;
		float msize = 1024.0F * 1024.0F * 1024.0F;
		String val = null;
		if(fsize < 1.0F)
		{
			val = String.format("0 KB");
		}
		else if(fsize > msize)
		{
			val = String.format("%.2f GB",fsize / msize);
		}
		else if( fsize > (msize / 1024.0F))
		{
			val = String.format("%.2f MB",fsize / (msize / 1024.0F));
		}
		else if(fsize > 1024.0F)
		{
			val = String.format("%.2f KB",fsize / 1024.0F);
		}
		else
		{
			val = String.format("0 KB");
		}
		return val;
	}
}
