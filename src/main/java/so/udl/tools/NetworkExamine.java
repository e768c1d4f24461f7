/*
 * Creates one shared instance the first time getNetworkExamine is called and reports whether the
 * active network exists and is connected. A null active network info counts as not connected.
 */
package so.udl.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkExamine {

	private static NetworkExamine networkExamine = null;

	public static NetworkExamine getNetworkExamine() {
		if (networkExamine == null) {
			networkExamine = new NetworkExamine();
		}
		return networkExamine;
	}

	public boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
