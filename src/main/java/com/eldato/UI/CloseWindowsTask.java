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
            if (FactionWindow.getInstance() != null) {
                FactionWindow.getInstance().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
