/*
 * Queued by Mount.refreshMount to run on the GL thread: recomputes mountValue from the stored
 * mountId and index, then marks the mount not open.
 */
package com.eldato.XianMo_OL;

final class MountRefreshTask implements Runnable {
    final AttributeNames attrs;
    final int index;

    MountRefreshTask(AttributeNames attributeNames, int i) {
        attrs = attributeNames;
        index = i;
    }

    @Override
    public void run() {
        attrs.mountValue = this.attrs.computeMountValue(attrs.mountId, this.index);
        this.attrs.setMountOpen(false);
    }
}
