/*
 * Polls a first-in, first-out queue of strings on its own thread every ten seconds and reports to
 * a Handler. A queued string is sent as message 700 with the string as obj, and an empty queue
 * sends empty message 300.
 */
package com.nornetra.ejy.trace;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

public class MsgQueue extends Thread {
	private Vector<String> queue = null;
	private Handler mHandler;

	public MsgQueue(Handler _handler) {
		queue = new Vector<String>();
		this.mHandler = _handler;
	}

	public synchronized void send(String msg) {
		queue.addElement(msg);
	}

	public synchronized String recv() {
		// Returns null instead of blocking when the queue is empty, which run treats as the 300
		// case.
		if (queue.size() == 0) {
			return null;
		}

		String msg = queue.firstElement();
		queue.removeElementAt(0);
		return msg;
	}

	@Override
	public void run() {
		// Only one string is delivered per sleep, so a backlog drains one item every ten seconds.
		while (true) {
			String msg = recv();
			if (msg != null) {
				Message message = mHandler.obtainMessage();
				message.what = 700;
				message.obj = msg;
				mHandler.sendMessage(message);
			} else {
				mHandler.sendEmptyMessage(300);
			}
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				// An interrupt ends the polling loop.
				e.printStackTrace();
				return;
			}
		}
	}
}
