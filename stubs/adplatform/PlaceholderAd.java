/*
 * Stand-in for the ad platforms' SDKs (AdMob, PlayHaven, Chartboost, AdColony), ad services that
 * can't be had here: a placeholder ad that names its platform, is ready once loaded, shows in a
 * dialog over the activity (on its UI thread) and closes with its button or close().
 */
package adplatform;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

public class PlaceholderAd {
	private final String platform;
	private boolean loaded;
	private AlertDialog dialog;

	protected PlaceholderAd(String platform) {
		this.platform = platform;
	}

	public void load() {
		loaded = true;
		Log.i("PlaceholderAd", platform + " loaded");
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show(Activity activity) {
		dialog = new AlertDialog.Builder(activity).setTitle(platform).setMessage("Placeholder ad")
				.setPositiveButton("Close", null).show();
		Log.i("PlaceholderAd", platform + " shown");
	}

	public void close() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
