/*
 * A LinkedList whose get, offer, peek and poll lock on the list itself, so these four calls are
 * serialized across threads; other inherited methods are not. SocketReader peeks the head for an
 * act -1 reply, runs its listener, then polls it.
 */
package com.eldato.XianMo_OL;

import java.util.LinkedList;

class ResponseQueue extends LinkedList {

	final SocketManager owner;

	ResponseQueue(SocketManager owner) {
		super();
		this.owner = owner;
	}

	public ResponseHolder peekTask() {
		synchronized (this) {
			return (ResponseHolder) super.peek();
		}
	}

	public ResponseHolder getTask(int index) {
		synchronized (this) {
			return (ResponseHolder) super.get(index);
		}
	}

	public boolean offerTask(ResponseHolder holder) {
		synchronized (this) {
			return super.offer(holder);
		}
	}

	public ResponseHolder pollTask() {
		synchronized (this) {
			return (ResponseHolder) super.poll();
		}
	}

	@Override
	public Object get(int index) {
		return this.getTask(index);
	}

	@Override
	public boolean offer(Object item) {
		return this.offerTask((ResponseHolder) item);
	}

	@Override
	public Object peek() {
		return this.peekTask();
	}

	@Override
	public Object poll() {
		return this.pollTask();
	}
}
