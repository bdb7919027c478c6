/*
 * Any broadcast that reaches this receiver reschedules every birthday alarm through
 * StartRemindManager.startRemind.
 */
package com.zalrevel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RequestStartReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		StartRemindManager.startRemind(context);
	}

}
