/*
 * Declares the six photo operations that MinihompyPhoto implements. Each has a typed blocking
 * method, a raw-string blocking method ending in Xml, and a listener method that returns whether
 * an async request was started. All of them take the request parameters as an HttpParameter array.
 */
package com.sollara.android.sdk.api.cyworld;

import com.sollara.android.sdk.api.common.ResultDataType;
import com.sollara.android.sdk.api.common.data.ResultDataString;
import com.sollara.android.sdk.api.cyworld.data.ImageUploadData;
import com.sollara.android.sdk.api.cyworld.data.PhotoItem;
import com.sollara.android.sdk.api.cyworld.data.PhotoItemList;
import com.sollara.android.sdk.api.cyworld.data.PhotoReplyList;
import com.sollara.android.sdk.api.cyworld.data.RegisterPhotoItem;
import com.sollara.android.sdk.api.cyworld.data.RegisterReplyItem;
import com.sollara.infra.auth.http.HttpParameter;

public interface MinihompyPhotoMethods {
    /**
     * The typed methods return null when no parsed result could be produced. A non-200 status
     * still returns an object carrying the status code and error body.
     */
    PhotoItemList retrievePhotoItemList(HttpParameter[] httpParameters);
    ResultDataString retrievePhotoItemListXml(HttpParameter[] httpParameters);
    /**
     * The listener methods report only whether a request was queued; the result arrives later
     * through the listener's onEventResult with the task id.
     */
    boolean retrievePhotoItemListListener(HttpParameter[] httpParameters, ResultDataType resultDataType, MinihompyPhoto.OnMinihompyPhotoResultEventListener listener);

    PhotoItem retrievePhotoItem(HttpParameter[] httpParameters);
    ResultDataString retrievePhotoItemXml(HttpParameter[] httpParameters);
    boolean retrievePhotoItemListener(HttpParameter[] httpParameters, ResultDataType resultDataType, MinihompyPhoto.OnMinihompyPhotoResultEventListener listener);

    RegisterPhotoItem registerPhotoItem(HttpParameter[] httpParameters);
    ResultDataString registerPhotoItemXml(HttpParameter[] httpParameters);
    boolean registerPhotoItemListener(HttpParameter[] httpParameters, ResultDataType resultDataType, MinihompyPhoto.OnMinihompyPhotoResultEventListener listener);

    PhotoReplyList retrievePhotoReplyList(HttpParameter[] httpParameters);
    ResultDataString retrievePhotoReplyListXml(HttpParameter[] httpParameters);
    boolean retrievePhotoReplyListListener(HttpParameter[] httpParameters, ResultDataType resultDataType, MinihompyPhoto.OnMinihompyPhotoResultEventListener listener);

    ResultDataString registerPhotoReplyXml(HttpParameter[] httpParameters);
    RegisterReplyItem registerPhotoReply(HttpParameter[] httpParameters);
    /**
     * Note the lowercase l in listener in this name, unlike the other listener methods; callers
     * must match it exactly.
     */
    boolean registerPhotoReplylistener(HttpParameter[] httpParameters, ResultDataType resultDataType, MinihompyPhoto.OnMinihompyPhotoResultEventListener listener);


    /**
     * The upload operation uses the same three-form pattern, with ImageUploadData as its typed
     * result.
     */
    ImageUploadData setPhotoUploaded(HttpParameter[] httpParameters);
    ResultDataString setPhotoUploadedXml(HttpParameter[] httpParameters);
    boolean setPhotoUploadedListener(HttpParameter[] httpParameters, ResultDataType resultDataType, MinihompyPhoto.OnMinihompyPhotoResultEventListener listener);


}
