/*
 * Declares the guestbook operations that MinihompyVisitBook implements: listing entries,
 * registering an entry and registering a reply, each offered as a parsed blocking call, a
 * raw-string blocking call and a listener-based call.
 */
package com.sollara.android.sdk.api.cyworld;

import com.sollara.android.sdk.api.common.ResultDataType;
import com.sollara.android.sdk.api.common.data.ResultDataString;
import com.sollara.android.sdk.api.cyworld.data.RegisterReplyItem;
import com.sollara.android.sdk.api.cyworld.data.RegisterVisitBookItem;
import com.sollara.android.sdk.api.cyworld.data.VisitBookDataList;
import com.sollara.infra.auth.http.HttpParameter;

/**
 * 방명록(미니홈피 API)
 */
public interface MinihompyVisitBookMethods {
	/**
	 * Blocking forms return null or an object carrying the HTTP status and error message.
	 */
	public VisitBookDataList retrieveVisitBookList(HttpParameter[] httpParams);
	public ResultDataString retrieveVisitBookListXml(HttpParameter[] httpParams);
	/**
	 * Listener forms return whether the request was started; the result arrives through the
	 * listener.
	 */
	public boolean retrieveVisitBookListListener(HttpParameter[] httpParams, ResultDataType resultDataType, MinihompyVisitBook.OnMinihompyVisitBookResultEventListener listener);
	
	public RegisterVisitBookItem registerVisitBookItem(HttpParameter[] httpParams);
	public ResultDataString registerVisitBookItemXml(HttpParameter[] httpParams);
	public boolean registerVisitBookItemListener(HttpParameter[] httpParams, ResultDataType resultDataType, MinihompyVisitBook.OnMinihompyVisitBookResultEventListener listener);	

	public RegisterReplyItem registerVisitBookReply(HttpParameter[] httpParams);
	public ResultDataString registerVisitBookReplyXml(HttpParameter[] httpParams);
	public boolean registerVisitBookReplyListener(HttpParameter[] httpParams, ResultDataType resultDataType, MinihompyVisitBook.OnMinihompyVisitBookResultEventListener listener);

}
