/*
 * Self-rescheduling heartbeat. Each message flips HeartService.widgetIndex between 1 and 2,
 * broadcasts the widget heartbeat action, and queues the next message 2000 ms later, so one first
 * message keeps it running. context must be set before that first message.
 */
package com.garmerio.hatchilib;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class WidgetHandler extends Handler {
	public Context context;

	@Override
	public void handleMessage(Message inputMessage) {
		super.handleMessage(inputMessage);
		// Any value other than 2, including a starting 0, becomes 2.
		HeartService.widgetIndex = HeartService.widgetIndex == 2 ? 1 : 2;
		Intent myWidgetUpdate = new Intent("com.garmerio.hatchi.WIDGET_HEARTBEAT");
		context.sendBroadcast(myWidgetUpdate);
		sendEmptyMessageDelayed(0, 2000);
	}
}
