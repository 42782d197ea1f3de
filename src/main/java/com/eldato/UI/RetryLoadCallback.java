/*
 * Dialog action that repeats the owner's task request, passing the task's id, its parameter and
 * the task itself.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class RetryLoadCallback implements ActionCallback {

	final NpcTaskLoader owner;
	RetryLoadCallback(NpcTaskLoader o)
	{owner = o;}
	
	@Override
	public void onCallback(int id, String tag) {
		owner.menu.requestTask( owner.task.getId() , owner.task.getParam(), owner.task );		
	}

}
