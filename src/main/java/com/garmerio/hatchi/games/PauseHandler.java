package com.garmerio.hatchi.games;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

// Helper class that allows for the storing and replaying of messages
// Use it as an alternative to Handler, as you can call pause() and resume()
// on it, so no message is lost while paused
// Can be used in place of Handler, just implement processMessage and remove
// the handleMessage method of Handler

public abstract class PauseHandler extends Handler {

	/**
	 * Messages received while paused, in arrival order.
	 */
	final Vector<Message> messageQueueBuffer = new Vector<Message>();
	private boolean paused;

	public final void resume() {
		paused = false;

		while (messageQueueBuffer.size() > 0) {
			final Message msg = messageQueueBuffer.elementAt(0);
			messageQueueBuffer.removeElementAt(0);
			// Replayed through the queue. Pausing again before they run buffers them again.
			sendMessage(msg);
		}
	}

	public final void pause() {
		paused = true;
	}

	/**
	 * Override this instead of handleMessage.
	 */
	protected abstract void processMessage(Message message);

	@Override
	public final void handleMessage(Message msg) {
		if (paused) {
			// The Looper recycles msg once handleMessage returns, so a copy is buffered instead.
			Message msgCopy = new Message();
			msgCopy.copyFrom(msg);
			messageQueueBuffer.add(msgCopy);
		} else {
			processMessage(msg);
		}
	}
}
