/*
 * Click handler for a MailDialog's enter button, with behaviour chosen by currentTab. On the
 * notice tab it reads the selected notice's module number and, when PowerPanel reports the
 * function open, does one of three things: enters a dungeon, opens a link stored as JSON, or
 * closes the dialog and opens the module. On the mail tab it toggles the selected mail's lock
 * flag, relabels the button, shows a message and saves the mails to file.
 */
package com.eldato.UI;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MainActivity;
import com.eldato.bbs.XianmoBBSContentActivity;

import org.json.JSONObject;

class MailActionHandler
implements ClickListener
{
    final MailDialog screen;

    MailActionHandler(MailDialog maildialog)
    {
        screen = maildialog;
    }

    @Override
    public boolean onClick(Widget widget)
    {
        if(screen.currentTab == 1)
        {
            if(screen.selectedNotice != null && screen.selectedNotice.entry != null)
            {
                int i = screen.selectedNotice.entry.numModule;
                
                // A module number of 0 or less means the notice has no action, so the click does
                // nothing.
                if(i > 0)
                {
                    int ai[][] = null;
                    int j = screen.selectedNotice.entry.numSub;
                    
                    PowerPanel powerpanel = PowerPanel.getCurrent();
                    ai = powerpanel.getFunctionRects(i);
                    // A null result from getFunctionRects is taken as the function being open; a
                    // non-null one leads to the messages at the end of this branch.
                    if(ai == null)
                    {
                        if(i == 18)
                        {
                        	MailDialog.instance.close();
                            // The dungeon id is the current city id raised to at least 3; for
                            // example, city 1 gives 3 and city 5 gives 5.
                            int k = CityScene.getInstance().cityData.getId() >= 3 ? CityScene.getInstance().cityData.getId() : 3;
                            CityScene.getInstance().enterDungeon(k, 0);
                        } else if(i == 62)
                        {
                        	// the notice links either to a forum thread or to an external page
                        	String link = screen.selectedNotice.entry.link;
                        	try
                        	{
                        		// The link is a JSON object whose tid, fid, title and url keys are
                        		// read with opt calls, so missing keys give 0 or an empty string.
                        		JSONObject jo = new JSONObject(link);
                        		int t = jo.optInt("tid");
                        		int f = jo.optInt("fid");
                        		String tt = jo.optString("title");
                        		String url = jo.optString("url");
                        		// A nonzero tid or fid opens the content activity with the account
                        		// and session; otherwise the url is opened through ACTION_VIEW.
                        		if(t != 0 || f != 0)
                        		{
                        			Intent intent = new Intent();
                            		intent.setClass(App.getInstance().getActivity(), XianmoBBSContentActivity.class);

                            		Bundle bundle = new Bundle();
                            		bundle.putInt("tid", t);
                            		bundle.putInt("fid", f);
                            		bundle.putInt("from", 5);
                            		bundle.putString("title", tt);
                            		bundle.putString("username", GameData.account);
                            		bundle.putString("sessionid", GameData.userId);
                            		intent.putExtras(bundle);
                            		App.getInstance().getActivity().startActivityForResult(intent, 7);
                        		}
                        		else
                        		{
                        			Intent intent = new Intent();
                        	        intent.setAction("android.intent.action.VIEW");
                        	        // replaceAll treats its argument as a regex, in which '?'
                        	        // makes the 't' optional, so the literal prefix is removed by
                        	        // the replace call; for example, '/wap/out?url=abc' ends up as
                        	        // 'abc'.
                        	        Uri data = Uri.parse(url.trim().replaceAll("/wap/out?url=", "").replace("/wap/out?url=", "").trim());
                        	        intent.setData(data);
                        	        MainActivity.instance.startActivity(intent);
                        		}
                    		} 
                    		catch (Exception e) 
                    		{
                				// A malformed link is only logged, and this branch never closes
                				// the dialog.
                				e.printStackTrace();
                			}
                        } else
                        {
                        	// The dialog is closed before navigating, for every module other than
                        	// 18 and 62.
                        	MailDialog.instance.close();
                            // Modules 3 and 4 open as PowerPanel pages, module 46 opens its UI
                            // with numSub, and all others go through checkAccess.
                            if(i == 3 || i == 4)
                            {
                                PowerPanel.getCurrent().openPage(i, null);
                            } else
                            if(i == 46)
                                CityScene.getInstance().openUI(i, 0, j);
                            else
                                CityScene.getInstance().checkAccess(i, 0);
                        }
                    } else
                    if(ai.length > 0 && ai[0].length >= 2 && ai[0][0] == 1)
                        MessageBox.showMessage("\u63D0\u793a", (new StringBuilder()).append("\u8BE5\u529F\u80FD").append(ai[0][1]).append("\u7EA7\u5F00\u542F").toString(), null);
                    else
                        MessageBox.showMessage("\u63D0\u793a", "\u8BE5\u529F\u80FD\u6682\u672A\u5F00\u542F", null);
                }
            }
        }
        else if(screen.currentTab == 3)
        {
            if(screen.selectedMail != null && screen.selectedMail.entry != null)
            {
            	if(!screen.selectedMail.entry.locked)
            	{
            		// The new label matches the one LockTabTouchHandler picks for a locked mail,
            		// so the button stays consistent when the tab is re-entered.
            		screen.selectedMail.entry.locked = true;
            		screen.enterButton.setText("\u89E3\u9501");
            		
            		MessageBox.showMessage("\u63D0\u793a", "\u5DF2\u9501\u5B9A", null);
            	}
            	else
            	{
            		screen.selectedMail.entry.locked = false;
            		screen.enterButton.setText("\u9501\u5B9A");
            		
            		MessageBox.showMessage("\u63D0\u793a", "\u5DF2\u89E3\u9501", null);
            	}
            	// Saving after every toggle persists the lock, which delete-all relies on to keep
            	// locked mails.
            	MailDialog.saveMailToFile();
            }
        }

        // The click is consumed on every tab, including when nothing is selected.
        return true;
    }
}
