/*
 * Captures a snapshot of the device and app identifiers when it is built. All fields except
 * locationStatus are final, and locationStatus starts as NOT_SET until setLocationStatus is
 * called.
 */
package prilatia.net.optixapp.dataModels;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import prilatia.net.optixapp.BuildConfig;
import prilatia.net.optixapp.utilities.PersistenceUtil;

public class DeviceInformation {
	public final static int NOT_SET = -1;

	public final int deviceTypeId = 2;
	public final String deviceId;
	public final String pushToken;
	public final String appVersion;
	public final String appBuild;
	public final String model;
	public final String osVersion;
	public final String packageName;

	/**
	 * Keeps the value -1 until set, so readers can tell an unknown status from a real one.
	 */
	public int locationStatus = NOT_SET;


	public DeviceInformation(Context context) {
		this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		this.pushToken = PersistenceUtil.getFireBaseToken(context);
		this.appVersion = BuildConfig.VERSION_NAME;
		this.appBuild = String.valueOf(BuildConfig.VERSION_CODE);                     // This allows us to compare by numeric value (appversion does not do this)
		this.model = Build.MANUFACTURER + " " + Build.MODEL;
		// Joins the release name and API level, for example "9 (28)".
		this.osVersion = Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
		this.packageName = BuildConfig.APPLICATION_ID;
	}

	public void setLocationStatus(int locationStatus) {
		this.locationStatus = locationStatus;
	}

	/**
	 * Removes every parenthesis and then trims only the ends, so "4.2.1 (305)" becomes "4.2.1 305"
	 * with the inner space kept.
	 */
	public String trimmedAppVersion() {
		String trimmedVersion = appVersion;

		trimmedVersion = trimmedVersion.replace("(", "");
		trimmedVersion = trimmedVersion.replace(")", "");
		trimmedVersion = trimmedVersion.trim();

		return trimmedVersion;
	}
}
