/*
 * Declares two sending operations, notes and mail, each in three forms: a call that returns parsed
 * data, a call that returns the raw response text as ResultDataString, and a call that takes a
 * result type and a listener and returns a boolean.
 */
package com.sollara.android.sdk.api.nateon;

import com.sollara.android.sdk.api.common.ResultDataType;
import com.sollara.android.sdk.api.common.data.ResultDataString;
import com.sollara.android.sdk.api.nateon.data.ResponseHeaderData;
import com.sollara.android.sdk.api.nateon.data.SendNoteData;
import com.sollara.infra.auth.http.HttpParameter;

public interface NateOnCommunicationsMethods {

	public SendNoteData sendNote(HttpParameter[] parameters);

	public ResultDataString sendNoteXml(HttpParameter[] parameters);

	public boolean sendNoteListener(HttpParameter[] parameters,
			ResultDataType resultDataType,
			NateOnCommunications.OnNateOnCommunicationsEventListener listener);

	/**
	 * The mail call returns plain ResponseHeaderData, while the note call returns SendNoteData.
	 */
	public ResponseHeaderData sendMail(HttpParameter[] parameters);

	public ResultDataString sendMailXml(HttpParameter[] parameters);

	public boolean sendMailListener(HttpParameter[] parameters,
			ResultDataType resultDataType,
			NateOnCommunications.OnNateOnCommunicationsEventListener listener);
}
