/*
 * Listens for connectivity broadcasts and calls FlyGame.ConnectStateChangeHandle when either the
 * active network or the mobile network reports CONNECTED while Tool.isRunning reports this package
 * as running.
 */
package com.mirorix.flygame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionChangeReceiver extends BroadcastReceiver{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {	
	    	Log.e("test", "onReceive");
	    	// Any failure, such as a null ConnectivityManager, is printed and swallowed, so the
	    	// receiver still returns normally.
	    	try
	    	{
	    		ConnectivityManager conManager = (ConnectivityManager)context.
	    		  getSystemService(Context.CONNECTIVITY_SERVICE); 
	    		NetworkInfo activeNetInfo = conManager.getActiveNetworkInfo();
	    		NetworkInfo mobNetInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    		if (activeNetInfo != null)
	    		{
	    			NetworkInfo.State active = activeNetInfo.getState();
	    			if(active == NetworkInfo.State.CONNECTED && Tool.isRunning("com.mirorix.flygame"))
	    			{
	    				FlyGame.ConnectStateChangeHandle();
					}
	    		}
	    		// This is checked apart from the active network, so a connected mobile network
	    		// that is also the active one triggers the handler twice in one broadcast.
	    		if (mobNetInfo != null)
	    		{
	    			NetworkInfo.State mobile = mobNetInfo.getState();
	    			if(mobile == NetworkInfo.State.CONNECTED && Tool.isRunning("com.mirorix.flygame"))
	    			{
	    				FlyGame.ConnectStateChangeHandle();
	    			}
	    		}
	    	}catch(Exception e)
	    	{e.printStackTrace();}
	        Log.e("test", "onReceive");
	    }
}
