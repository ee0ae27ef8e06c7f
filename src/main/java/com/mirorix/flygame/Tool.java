/*
 * Static helpers for the game side: Tool.mActivity, set by FlyGame.onCreate, is the shared context
 * for the process, version and device-id lookups, and asset files are read whole as UTF-8 text.
 */
package com.mirorix.flygame;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Tool
{
	public static final String PROJECT_ITEM = "flygame";
	public static Activity mActivity = null;

	public static boolean isRunning(String packageName)
	{
		// Without a registered activity no process list can be asked for, so this reports not
		// running.
		if (mActivity == null)
			return false;
		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses())
		{
			if (packageName.equals(info.processName))
				return true;
		}
		return false;
	}

	public static String getVersionName()
	{
		try
		{
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (Exception e)
		{
			// Any failure gives an empty string, including a null mActivity, whose
			// NullPointerException is caught here.
			return "";
		}
	}

	public static String getAssetsFolderData(Context context, String name)
	{
		try
		{
			// trim drops surrounding whitespace such as a trailing newline, so the value can be
			// joined into URLs and query strings; a missing asset gives an empty string.
			return readText(context.getAssets().open(name)).trim();
		} catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/** 读出流中的全部文字(UTF-8)并关闭流 */
	public static String readText(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at end of stream, which ends the loop; the stream is closed here once
		// fully read, so callers must not reuse it.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}

	public static String getImei()
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (SecurityException e)
		{
			// Android 10起普通应用不能读取设备号
			return "";
		}
	}
}
