/*
 * Declares nine note and comment operations, each in three forms. The forms are a typed result
 * object, a raw ResultDataString, and a listener form that takes a ResultDataType and a listener
 * nested in CLogNote and returns a boolean. The operations cover adding, deleting and listing
 * comments, listing notes, adding an image, adding, getting and deleting a note, and setting a
 * note's open type. Every method takes its request as an HttpParameter array, so the interface
 * fixes no parameter names.
 */
package com.sollara.android.sdk.api.clog;

import com.sollara.android.sdk.api.clog.data.CLogAddImageData;
import com.sollara.android.sdk.api.clog.data.CLogCommentAdd;
import com.sollara.android.sdk.api.clog.data.CLogCommentDel;
import com.sollara.android.sdk.api.clog.data.CLogCommentList;
import com.sollara.android.sdk.api.clog.data.CLogDeleteData;
import com.sollara.android.sdk.api.clog.data.CLogNoteData;
import com.sollara.android.sdk.api.clog.data.CLogNoteItemList;
import com.sollara.android.sdk.api.clog.data.CLogOpenType;
import com.sollara.android.sdk.api.clog.data.CLogWriteData;
import com.sollara.android.sdk.api.common.ResultDataType;
import com.sollara.android.sdk.api.common.data.ResultDataString;
import com.sollara.infra.auth.http.HttpParameter;

public interface CLogNoteMethods {
	/**
	 * The typed forms return a separate data class for each operation: CLogCommentAdd here,
	 * CLogCommentDel for deletion and CLogCommentList for listing.
	 */
	public CLogCommentAdd addComment(HttpParameter[] params);
	public ResultDataString addCommentStr(HttpParameter[] params);
	public boolean addCommentLisetener(HttpParameter[] params, ResultDataType dataType, CLogNote.OnCLogNoteResultEventListener listener);
	
	public CLogCommentDel deleteComment(HttpParameter[] params);
	public ResultDataString deleteCommentStr(HttpParameter[] params);
	public boolean deleteCommentListener(HttpParameter[] params, ResultDataType dataType, CLogNote.OnCLogNoteResultEventListener listener);

	public CLogCommentList getCommentList(HttpParameter[] params);
	public ResultDataString getCommentListStr(HttpParameter[] params);
	public boolean getCommentListLisetner(HttpParameter[] params, ResultDataType dataType, CLogNote.OnCLogNoteResultEventListener listener);
	
	public CLogNoteItemList getNoteList(HttpParameter[] params);
	public ResultDataString getNoteListStr(HttpParameter[] params);
	public boolean getNoteListListener(HttpParameter[] params, ResultDataType dataType, CLogNote.OnCLogNoteResultEventListener listener);
	
	/**
	 * Adding an image has its own CLogAddImageData result, separate from the CLogWriteData
	 * returned when a note is added.
	 */
	public CLogAddImageData addImage(HttpParameter[] params);
	public ResultDataString addImageStr(HttpParameter[] params);
	public boolean addImageListener(HttpParameter[] params, ResultDataType dataType, CLogNote.OnCLogNoteResultEventListener listener);
	
	public CLogWriteData addNote(HttpParameter[] params);
	public ResultDataString addNoteStr(HttpParameter[] params);
	public boolean addNoteListener(HttpParameter[] params, ResultDataType dataType, CLogNote.OnCLogNoteResultEventListener listener);

	public CLogNoteData getNote(HttpParameter[] params);
	public ResultDataString getNoteStr(HttpParameter[] params);
	public boolean getNoteListener(HttpParameter[] params, ResultDataType dataType, CLogNote.OnCLogNoteResultEventListener listener);
	
	/**
	 * Deleting a note returns CLogDeleteData, which differs from the CLogCommentDel used for
	 * comments. Callers must therefore handle two delete result types.
	 */
	public CLogDeleteData deleteNote(HttpParameter[] params);
	public ResultDataString deleteNoteStr(HttpParameter[] params);
	public boolean deleteNoteListener(HttpParameter[] params, ResultDataType dataType, CLogNote.OnCLogNoteResultEventListener listener);

	public CLogOpenType putNoteOpentype(HttpParameter[] params);	
	public ResultDataString putNoteOpenTypeStr(HttpParameter[] params);
	public boolean putNoteOpenTypeListener(HttpParameter[] params, ResultDataType dataType, CLogNote.OnCLogNoteResultEventListener listener);
}
