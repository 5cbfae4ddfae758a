package com.sollara.android.sdk.api.cyworld.data;

import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

/**
 * Describes the server's record of an uploaded file. Its keys start with a capital letter, unlike
 * the item classes. Getters return null when the dataset is null.
 */
public class ImageUploadData extends HttpStatusData
{
    private OpenSDKDataSet mDataSet = null;

    /**
     * ImageUploadData construct
     * 
     * @param The dataset object
     * @return none
     */
    public ImageUploadData(OpenSDKDataSet dataset)
    {
        mDataSet = dataset;
    }

    /**
     * To get upload file name
     * 
     * @param none
     * @return The file name
     */
    public String getFileName()
    {
        return (mDataSet != null) ? mDataSet.getString("FileName") : null;
    }

    /**
     * To get upload file extension
     * 
     * @param none
     * @return The file extension
     */
    public String getExtension()
    {
        return (mDataSet != null) ? mDataSet.getString("Extension") : null;
    }

    /**
     * To get upload file mimetype
     * 
     * @param none
     * @return The file mimetype(ex image/jpeg, text/plain)
     */
    public String getMimeType()
    {
        return (mDataSet != null) ? mDataSet.getString("MimeType") : null;
    }

    /**
     * To get upload attach file name
     * 
     * @param none
     * @return The attach file name
     */
    public String getAttachNm()
    {
        return (mDataSet != null) ? mDataSet.getString("AttachNm") : null;
    }

    /**
     * To get upload attach file size
     * 
     * @param none
     * @return The attach file size
     */
    public String getAttachSize()
    {
        // The size comes back as the dataset's string and is not parsed into a number.
        return (mDataSet != null) ? mDataSet.getString("AttachSize") : null;
    }
}
