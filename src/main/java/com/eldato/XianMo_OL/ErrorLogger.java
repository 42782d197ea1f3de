/*
 * Appends the exception's stack trace to an error log in a logs folder beside the application
 * file, creating the folder when absent. Each entry starts with the server time and a colon. I/O
 * failures only print their own stack trace.
 */
package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class ErrorLogger {
    public static void logError(Exception ex) {
        PrintWriter pw;
        try {
            File f = new File(GameUtil.getAppFile().getParent()+"/logs/");
            if (!f.exists()) {
                f.mkdirs();
            }
            // The file is opened in append mode, so every error with the same date stamp lands in
            // one file.
            FileOutputStream os = new FileOutputStream( GameUtil.getAppFile().getParent()+"/logs/error"+GameUtil.getDateStamp()+".log", true);
            pw = new PrintWriter( os );
            pw.print(GameData.formatServerTime()+":");
            ex.printStackTrace( pw );
            pw.close();
            os.close();
        }catch (FileNotFoundException ex1) {
            ex1.printStackTrace();
        }catch (IOException ex2) {
            ex2.printStackTrace();
        }
    }

}
