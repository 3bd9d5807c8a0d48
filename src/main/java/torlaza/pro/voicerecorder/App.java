/*
 * Creates one billing helper when the process starts and keeps it, with the ad-free flag, in
 * static fields that any class of the package can read.
 */
package torlaza.pro.voicerecorder;

import android.app.Application;

/**
 * The application: holds the ad-free state and the billing helper for the whole app.
 */
public class App extends Application {
	/** False until the ad-free purchase goes through. */
	static boolean adfree = false;
	static InAppBillingSupporter inapp_billing_supporter;

	@Override
	public void onCreate() {
		super.onCreate();
		inapp_billing_supporter = new InAppBillingSupporter();
	}
}
