/*
 * Listens for a broadcast and, only while the session is not in the background, logs whether the
 * network is online and then posts a network-change notification with no payload. While in the
 * background the broadcast is ignored.
 */
package com.ralrivio.walterabrasiveselector.service.cloud.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.application.WAUtils;
import com.ralrivio.walterabrasiveselector.service.amlog.AMLog;
import com.ralrivio.walterabrasiveselector.service.broadcast.AMNotificationCenter;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	private static final String CLASSTAG = ConnectionChangeReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(CLASSTAG, new Exception().getStackTrace()[0].getMethodName());
		
		if(!WASession.getSharedInstance().isInBackground())
		{
			if(WAUtils.isNetworkOnline())
			{
				AMLog.flow(CLASSTAG, "Connection Réseau ACTIVE");
			}
			else
			{
				AMLog.flow(CLASSTAG, "Connection Réseau PERDUE");
			}
			
			// Posted for both outcomes with nothing attached, so listeners must check the network
			// state themselves.
			AMNotificationCenter.postNotification("com.ralrivio.ACTION_NOTIF_NETWORK_CHANGE", null, null);
		}		
	}
}
