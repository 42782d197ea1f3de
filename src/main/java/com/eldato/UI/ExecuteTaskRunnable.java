package com.eldato.UI;

/**
 * Runnable that passes the ImageLoader singleton to TaskExecutor.execute when run.
 */
class ExecuteTaskRunnable implements Runnable {
    final ActivityPanel2 panel;

    ExecuteTaskRunnable(ActivityPanel2 panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        com.eldato.engine.TaskExecutor.execute(com.eldato.engine.graphics.ImageLoader.getInstance());
    }
}
