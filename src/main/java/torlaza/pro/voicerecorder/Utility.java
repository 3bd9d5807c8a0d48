/*
 * Static helpers with no state; the private constructor keeps the class from being instantiated.
 */
package torlaza.pro.voicerecorder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

class Utility {

	private Utility(){}

	/**
	 * The indices in a of the names that b lacks: ["x","y","z"] and ["y"] give [0, 2].
	 */
	static List<Integer> getDiffIndexListString(List<String> a, List<String> b)
	{
		List<Integer> index_list = new ArrayList<Integer>();
		for(int i = 0; i < a.size(); i++)
		{
			// contains is a linear scan, so the cost grows as a.size() * b.size(); a name repeated
			// in a gives each of its indices.
			if(b.contains(a.get(i)) == false) index_list.add(i);
		}
		return index_list;
	}

	/** Whether the device has a mobile network. */
	@SuppressWarnings("deprecation")
	static boolean check3GNetworkDevice(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means the device has no mobile network type; it says nothing about whether
		// one is connected.
		return manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;
	}

	/** The manifest's versionName. */
	static String getVersionName(Context context)
	{
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string when the package lookup fails.
			return "";
		}
	}
}
