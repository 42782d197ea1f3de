package com.talmetec.agent;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Keeps the report message that could not be sent yet in one file of the app's private folder,
 * so it survives a restart until the next send takes it.
 */
public class CacheStore
{
  private static final Charset UTF8 = Charset.forName("UTF-8");

  private static File cacheFile(Context context)
  {
    return new File(context.getFilesDir(), "stats_agent_cache_" + context.getPackageName());
  }

  /**
   * The stored message, or null when none is stored or the file cannot be read as JSON.
   */
  public static synchronized JSONObject loadMessages(Context context)
  {
    File file = cacheFile(context);
    if (!file.exists())
      return null;
    try
    {
      InputStream in = new FileInputStream(file);
      try
      {
        byte[] buf = new byte[(int)file.length()];
        int off = 0;
        while (off < buf.length)
        {
          int n = in.read(buf, off, buf.length - off);
          if (n < 0)
            break;
          off += n;
        }
        String text = new String(buf, 0, off, UTF8);
        return text.length() == 0 ? null : new JSONObject(text);
      }
      finally
      {
        in.close();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Replaces the stored message; a null or empty message clears it.
   */
  public static synchronized void saveMessages(Context context, JSONObject message)
  {
    if (message == null || message.length() == 0)
    {
      clearMessages(context);
      return;
    }
    try
    {
      OutputStream out = new FileOutputStream(cacheFile(context), false);
      try
      {
        out.write(message.toString().getBytes(UTF8));
      }
      finally
      {
        out.close();
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public static synchronized void clearMessages(Context context)
  {
    File file = cacheFile(context);
    if (file.exists())
      file.delete();
  }
}
