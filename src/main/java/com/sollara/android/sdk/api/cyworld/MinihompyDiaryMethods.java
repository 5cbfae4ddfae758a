/*
 * Declares the diary operations that MinihompyDiary implements. For each of five endpoints there
 * is a parsed blocking call, an Xml blocking call that returns the raw reply text, and a Listener
 * call that reports through MinihompyDiary.OnMinihompyDiaryResultEventListener.
 */
package com.sollara.android.sdk.api.cyworld;

import com.sollara.android.sdk.api.common.ResultDataType;
import com.sollara.android.sdk.api.common.data.ResultDataString;
import com.sollara.android.sdk.api.cyworld.data.DiaryItemByDateList;
import com.sollara.android.sdk.api.cyworld.data.DiaryItemList;
import com.sollara.android.sdk.api.cyworld.data.DiaryReplyList;
import com.sollara.android.sdk.api.cyworld.data.RegisterDiaryItem;
import com.sollara.android.sdk.api.cyworld.data.RegisterReplyItem;
import com.sollara.infra.auth.http.HttpParameter;

public interface MinihompyDiaryMethods {

	/**
	 * In MinihompyDiary, the parsed calls return null on no response, no data set or an exception.
	 * On a non-OK status they return a result with the status and an error message.
	 */
	public abstract DiaryItemList retrieveMyDiaryItemList(HttpParameter[] params);

	/**
	 * The Xml forms hit the same endpoint as the parsed form above them and return the reply body
	 * as text.
	 */
	public abstract ResultDataString retrieveMyDiaryItemListXml(HttpParameter[] params);

	/**
	 * The Listener forms return false for a null listener and otherwise true once the request is
	 * started. returnType chooses between the parsed result and the raw text.
	 */
	public abstract boolean retrieveMyDiaryItemListListener(HttpParameter[] params, ResultDataType returnType, MinihompyDiary.OnMinihompyDiaryResultEventListener listener);

	public abstract DiaryItemByDateList retrieveMyDiaryItemsByDate(HttpParameter[] params);

	public abstract ResultDataString retrieveMyDiaryItemsByDateXml(HttpParameter[] params);

	public abstract boolean retrieveMyDiaryItemsByDateListener(HttpParameter[] params, ResultDataType returnType, MinihompyDiary.OnMinihompyDiaryResultEventListener listener);

	public abstract RegisterDiaryItem registerMyDiaryItem(HttpParameter[] params);

	public abstract ResultDataString registerMyDiaryItemXml(HttpParameter[] params);

	public abstract boolean registerMyDiaryItemListener(HttpParameter[] params, ResultDataType returnType, MinihompyDiary.OnMinihompyDiaryResultEventListener listener);

	public abstract DiaryReplyList retrieveMyDiaryReply(HttpParameter[] params);

	public abstract ResultDataString retrieveMyDiaryReplyXml(HttpParameter[] params);

	public abstract boolean retrieveMyDiaryReplyListener(HttpParameter[] params, ResultDataType returnType, MinihompyDiary.OnMinihompyDiaryResultEventListener listener);

	public abstract RegisterReplyItem registerMyDiaryReply(HttpParameter[] params);

	public abstract ResultDataString registerMyDiaryReplyXml(HttpParameter[] params);

	public abstract boolean registerMyDiaryReplyListener(HttpParameter[] params, ResultDataType returnType, MinihompyDiary.OnMinihompyDiaryResultEventListener listener);

}
