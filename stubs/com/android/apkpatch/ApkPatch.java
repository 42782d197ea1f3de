package com.android.apkpatch;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * STAND-IN for the native APK patch tool (libApkPatchTools, outside code that can't be had here):
 * getNewApk builds the new package from the installed one and a bsdiff patch, in Java (jbsdiff)
 * instead of native code. Returns 0 when written, -1 when a file is missing or the patch is bad.
 */
public class ApkPatch {

	public int getNewApk(String oldApkPath, String newApkPath, String patchPath) {
		try {
			byte[] old = Files.readAllBytes(new File(oldApkPath).toPath());
			byte[] patch = Files.readAllBytes(new File(patchPath).toPath());
			File out = new File(newApkPath);
			if (out.getParentFile() != null)
				out.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(out);
			try {
				Patch.patch(old, patch, os);
			} finally {
				os.close();
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
