package com.eldato.UI;

import android.view.MotionEvent;
import android.view.View;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.bbs.DateUtils;

class ActivityTouchListener implements View.OnTouchListener {
private final ActitivitisesWap activity;
ActivityTouchListener(ActitivitisesWap parent) {
	this.activity = parent;
}

	 /**
	  * A press inside v plays scaleAnimationA. A release plays scaleAnimationB and reloads the web
	  * view only if it ends inside v. Returning true consumes every event.
	  */
	 @Override
	 public boolean onTouch(View v, MotionEvent event) {
				 DebugLog.info("活动资讯", DateUtils.isTouchInside(event, v) + "   layout_refresh1" );
			 if(event.getAction() == MotionEvent.ACTION_DOWN
						&& DateUtils.isTouchInside(event, v)){
					if(activity.refreshImage != null)
						activity.refreshImage.startAnimation(activity.scaleAnimationA);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					if(activity.refreshImage != null)
						activity.refreshImage.startAnimation(activity.scaleAnimationB);
					DebugLog.info("活动资讯", DateUtils.isTouchInside(event, v) + "   layout_refresh2 " );
					// 执行加载数据操作 
					   if (DateUtils.isTouchInside(event, v)) {
						   if(activity.webView != null && activity.webView != null)
							   activity.webView.reload();
					   } 
				} 
				   return true;
		 }
}
