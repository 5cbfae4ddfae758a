package com.sollara.infra.common.log;

import android.util.Log;

public class InfraMobilePublishLog 
{
	public static final String NameTag	= "InfraMobileLogin";

	public static void e(String msg)
	{
		// TODO - for Publish
	}

	public static void e(String msg, Exception ex)
	{
		// TODO - for Publish
	}
	
	public static void e(String tag, String msg)
	{
		// TODO - for Publish
	}
	
	public static void i(String msg)
	{
		// TODO - for Publish
	}
	
	public static void i(String tag, String msg)
	{
		// TODO - for Publish
	}
	
	public static void d(String tag, String msg)
	{
		// TODO - for Publish
	}
	
	public static void d(String msg)
	{
		// TODO - for Publish
	}
	
	public static void v(String msg)
	{
		// TODO - for Publish
	}
	
	public static void v(String tag, String msg)
	{
		// TODO - for Publish
	}
	
	/**
	 * Goes through android.util.Log, so this needs the Android runtime classes at run time.
	 */
	public static String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}
}
