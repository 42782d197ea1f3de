/*
 * Extracts a zip archive into a directory on a background thread and reports progress through the
 * callback. It sends code 0 with the entry count, code 1 with a running counter per entry, code 2
 * when done, and code 3 with the exception message on failure. Files whose names end in ver.txt or
 * ver.bin are held back and written after all other entries.
 */
package com.eldato.XianMo_OL;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor implements Runnable{

	private String zipPath;
	private String outputDir;
	private SkillDataSource callback;
	/**
	 * Holds only the most recently seen version file, so one archive writes at most one of them.
	 */
	private ZipEntry versionEntry;

	public void start(String zipPath, String outputDir,
			SkillDataSource callback) {
		// Cleared so that a held-back entry from an earlier run is not written again.
		versionEntry = null;
		this.zipPath = zipPath;
		this.outputDir = outputDir;
		this.callback = callback;
		new Thread(this).start();

	}

	@Override
	public void run() {
		ZipFile zipFile = null;
		try {

			long progress = 0;

			// The first pass only counts entries, through a separate handle that is closed before
			// the copy pass.
			ZipFile countFile = new ZipFile(new File(zipPath));
			Enumeration<? extends ZipEntry> entries2 = countFile.entries();
			long total = 0;

			while (entries2.hasMoreElements()) {
				total++;
				entries2.nextElement();
			}
			countFile.close();

			this.callback.onCallback(0, "" + total);

			zipFile = new ZipFile(new File(this.zipPath));
			Enumeration<? extends ZipEntry> entries             = zipFile.entries();  
			byte[] buf = new byte[4096];
			
			while(entries.hasMoreElements())  
            {  
                
				// Counted before the directory check, so directories also advance the progress and
				// the last value equals the total.
				progress++;
				this.callback.onCallback(1, "" + progress);
				
                ZipEntry   entry   = (ZipEntry)entries.nextElement();
                
                if (entry.isDirectory()) {
                	continue;
				}
                
                // Entry paths are checked before the version test, so a held-back entry is
                // validated here too.
                File   file        = resolveEntry(entry);  
                
                if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
                
                // version files are written last
                if (entry.getName().endsWith("ver.txt") || entry.getName().endsWith("ver.bin") ) {
					this.versionEntry = entry;
					continue;
				}

                writeEntry(zipFile, entry, file, buf);
            } 
			
			if (this.versionEntry != null) {
				

		        File   file        = resolveEntry(versionEntry);  

                writeEntry(zipFile, versionEntry, file, buf);
			}
			
			zipFile.close();

			callback.onCallback(2, "解压完成");

		} catch (Exception e) {
			e.printStackTrace();
			callback.onCallback(3, e.getMessage());
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException ignored) {
				}
			}
		}

	}

	/** Copies one entry of zipFile into file through buf, closing both streams. */
	private static void writeEntry(ZipFile zipFile, ZipEntry entry, File file, byte[] buf) throws IOException {
		// Output is opened first and closed in the outer finally, so it is closed even if opening
		// the entry's stream fails.
		OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
		try {
			InputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
			try {
				int readLen = 0;
				while ((readLen = is.read(buf)) != -1) {
					os.write(buf, 0, readLen);
				}
			} finally {
				is.close();
			}
		} finally {
			os.close();
		}
	}

	/**
	 * Joins outputDir and the entry name and compares canonical paths; a name such as "../x" that
	 * resolves outside outputDir throws IOException, which run reports as code 3.
	 */
	private File resolveEntry(ZipEntry entry) throws IOException {
		String basePath = new File(outputDir + "/").getCanonicalPath();
		// The trailing separator keeps a sibling directory such as "out2" from passing the prefix
		// test for a base of "out".
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		File file = new File(outputDir + "/" + entry.getName());
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid zip entry: " + entry.getName());
		}
		return file;
	}
}
