/*
 * Static string helpers with no shared state: joining with a separator, regex splitting into a
 * list, timestamp and clock strings, reading an asset as text, and splitting a file name at its
 * last dot.
 */
package torlaza.pro.voicerecorder;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StringTool {
	/**
	 * Puts joint only between items: (",", [a, b, c]) gives "a,b,c", and an empty list gives an
	 * empty string.
	 */
	public static String joinList(String joint, List<String> str)
	{
		String join = "";
		if(str.size() > 0) {
			for(int i = 0; i < str.size() -1; i++) { join += str.get(i); join += joint; }
			join += str.get(str.size()-1);
		}
		return join;
	}
	public static String joinArrayString(String joint, String str[])
	{
		String join = "";
		if(str.length > 0) {
			for(int i = 0; i < str.length -1; i++) { join += str[i]; join += joint; }
			join += str[str.length-1];
		}
		return join;
	}
	
	public static List<String> splitToList(String reg, String str)
	{
		Log.d("Nendo", "split start");
		// reg is a regular expression, and split drops trailing empty strings, so "a,b,," split on
		// "," gives [a, b].
		String s[] = str.split(reg);
		Log.d("Nendo", "split : " + s);
		List<String> list = new ArrayList<String>();
		for(int i = 0; i < s.length; i++) { list.add(s[i]); }
		return list;
	}
	
	public static String makeDateString()
	{
		  Date date = Calendar.getInstance().getTime();
		  // Every field is fixed width and milliseconds are padded to four digits, so string order
		  // follows time order; the default time zone is used.
		  SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSSS");
		  String datetime_str = simpleDateFormat.format(date);
		  return datetime_str;
	}
	
	
	public static String getDisplayTimeString(boolean is_duration, int hour, int minute)
	{
		String timestamp = "";
		
		// The duration form pads both fields: (true, 1, 5) gives "01:05".
		if(is_duration)
		{
			DecimalFormat dfmt = new DecimalFormat("00");
			timestamp += dfmt.format(hour) + ":";
			timestamp += dfmt.format(minute);
		}
		else
		{
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, hour);
			// HOUR_OF_DAY 13 reads back as HOUR 1 with AM_PM set to PM, so (false, 13, 5) gives
			// "1:05 PM"; the hour is not padded.
			int digit_hour = cal.get(Calendar.HOUR);
			
			String ampm;
			if(cal.get(Calendar.AM_PM) == 0) { ampm = "AM"; }
			else { ampm = "PM"; }
			
			DecimalFormat dfmt = new DecimalFormat("00");
			timestamp += String.valueOf(digit_hour) + ":";
			timestamp += dfmt.format(minute) + " ";
			timestamp += ampm;
		}
		return timestamp;
		
	}
	public static String getAssetsTextFile(Context context, String filepath)
	{
		BufferedReader  breader=null;
		StringBuilder   text = new StringBuilder();
		
		try{
			InputStream istream = context.getAssets().open(filepath);
			breader= new BufferedReader(new InputStreamReader(istream));
			String line;
			// readLine strips line endings and each line gets "\n" back, so CRLF becomes LF and
			// non-empty text ends with a newline.
			while ((line = breader.readLine()) != null)
			{ text.append(line+"\n");
			}
		} catch (IOException e) {
			// null means opening, reading or closing the asset failed.
			return null;
		} finally{
			try{
			if( breader!=null)
				breader.close();
			} catch( IOException e){
			 return null;
			}
		}
		return text.toString();
	}
	
	//拡張子取得
	public static String getSuffix( String fileName)
	{
		if (fileName == null)
			return null;
		// "a.b.wav" gives "wav", a name with no dot comes back whole, and "x." gives an empty
		// string.
		int point = fileName.lastIndexOf("."); 
		if( point != -1) 
			return fileName.substring(point + 1);
		
		return fileName;
	}
	//拡張子抜きファイル名取得
	public static String removeFileExtension( String fileName)
	{
		// "rec.wav" gives "rec", and a name whose only dot leads, such as ".wav", is kept whole.
		int sep_index = fileName.lastIndexOf('.');
		if (sep_index == -1)
			return fileName;
		else if (sep_index == 0)
			return fileName;
		else
			return fileName.substring(0, sep_index);
	}
}
