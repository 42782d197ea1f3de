package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * Installs the package built from the patch once the player confirms.
 */
class InstallApkCallback implements ActionCallback {
    final LoginView owner;
    final String apkPath;

    InstallApkCallback(LoginView owner, String apkPath) {
        this.owner = owner;
        this.apkPath = apkPath;
    }

    @Override
    public void onCallback(int id, String param) {
        owner.setupApk(apkPath);
    }
}
