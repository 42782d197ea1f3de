/*
 * Installs socket listeners on a separate thread; the pre and post tasks must be set before
 * start() for run to use them.
 */
package com.eldato.XianMo_OL;

class StartupThread extends Thread {

	final App app;

	private TextListener preTask;
	private TextListener postTask;

	StartupThread(App nt) {
		super();
		this.app = nt;
	}

	public void setPreTask(TextListener task) {
		this.preTask = task;
	}

	public void setPostTask(TextListener task) {
		this.postTask = task;
	}

	@Override
	public void run() {
		if (preTask != null) {
			// Set first, then replaced by the default listener at the end of run.
			SocketManager.getInstance().setListener(preTask);
		}

		if (this.postTask != null) {
			// The post task stays in place as the disconnect listener.
			SocketManager.getInstance().setDisconnectListener(this.postTask);
		}

		SocketManager.getInstance().setListener(GameData.defaultListener);
	}

}
