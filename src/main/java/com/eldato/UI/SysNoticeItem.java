/*
 * Holds one system notice: id, read flag, publish and expire times, title and content. `getId`
 * exposes the id through the `Rankable` interface. `logNotice` writes all fields except content to
 * the debug log, with both times formatted.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.engine.Rankable;

class SysNoticeItem
	implements Rankable
{

	SysNoticeItem(LoginView loginview)
	{
		loginView = loginview;
	}

	public void logNotice()
	{
		DebugLog.log(LoginView.logTag, "SysNotice", (new StringBuilder("id=")).append(id).append(",title=").append(title).append(",isRead=").append(isRead).append(",\u53D1\u5E03\u65F6\u95F4=").append(CommonUtil.formatDateTime(publishTime)).append(",\u8FC7\u671F\u65F6\u95F4=").append(CommonUtil.formatDateTime(expireTime)).toString());
	}

	@Override
	public int getId()
	{
		return id;
	}

	public int id;
	/**
	 * Set to true by `NoticeListItem` when its row is tapped; it chooses between the read and
	 * unread icon.
	 */
	public boolean isRead;
	public long publishTime;
	public long expireTime;
	public String title;
	public String content;
	final LoginView loginView;
}
