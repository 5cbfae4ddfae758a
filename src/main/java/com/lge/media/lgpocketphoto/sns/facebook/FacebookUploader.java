/*
 * Uploads the photo at mUrl to Facebook by sending the "photos.upload" method through the shared
 * FacebookWorker's Facebook client. It stores the returned photo link in mResponseString, or
 * stores the exception message in mErrorString.
 */
package com.lge.media.lgpocketphoto.sns.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.lge.media.lgpocketphoto.sns.SnsPhotoUploader;
import com.lge.media.lgpocketphoto.sns.facebook.openAPI.Facebook;
import com.lge.media.lgpocketphoto.util.ImageItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUploader extends SnsPhotoUploader {

	public FacebookUploader(Activity activitiy) {
		super(activitiy);
	}

	@Override
	protected void onData() {
		FacebookWorker fbut = FacebookWorker.getInstance();
		final Facebook facebook = fbut.getFacebook();
		
		Bundle mParan = new Bundle();
		mParan.putString("method", "photos.upload");
		// For example, an auto text of "X" and a message of "hi" give the caption "<X> hi".
		mParan.putString("caption",
				"<" + fbut.getAutoString() + "> " + mMsg);
		mParan.putByteArray("picture", ImageItem.getByte(mUrl));

		try {
			String result = facebook.request(null, mParan, "POST");
			String link = null;
			try {
				// If the response is not JSON or has no "link" key, the exception is printed and
				// neither mResponseString nor mErrorString is set.
				JSONObject jsonObject = new JSONObject(result);
				link = jsonObject.getString("link");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (link != null) {
				link = link.replace("\\/", "/");
				link = link.replace("//www.", "//m.");
				mResponseString = link;
			}
			
		} catch (FileNotFoundException e) {
			mErrorString = e.getMessage();
		} catch (MalformedURLException e) {
			mErrorString = e.getMessage();
		} catch (IOException e) {
			mErrorString = e.getMessage();
		}
		
	}

}
