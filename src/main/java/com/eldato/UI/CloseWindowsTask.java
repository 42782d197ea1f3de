/*
 * Runnable that closes whichever of EquipPanel, MemberWindow and ActivityPanel2 currently has an
 * instance, skipping any whose getInstance returns null. Any exception is printed, so a failing
 * close ends the run.
 */
package com.eldato.UI;

class CloseWindowsTask implements Runnable {
    final DisconnectHandler handler;

    CloseWindowsTask(DisconnectHandler outer) {
        this.handler = outer;
    }

    @Override
    public void run() {
        try {
            if (EquipPanel.getInstance() != null) {
                EquipPanel.getInstance().close();
            }
            if (MemberWindow.getInstance() != null) {
                MemberWindow.getInstance().close();
            }
            if (ActivityPanel2.getInstance() != null) {
                ActivityPanel2.getInstance().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
