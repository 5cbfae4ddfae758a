/*
 * Uploads the photo at mUrl to Twitpic through the worker's image uploader, then tweets the
 * message plus the upload's response string. The message is the auto-text in angle brackets before
 * mMsg, so auto-text "X" and message "Hi" give "<X> Hi". A failed upload records its error and
 * skips the tweet. A failed tweet is ignored.
 */
package com.lge.media.lgpocketphoto.sns.twitter;

import android.app.Activity;

import com.lge.media.lgpocketphoto.sns.SnsPhotoUploader;

import java.io.File;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.media.ImageUpload;

public class TwitterUploader extends SnsPhotoUploader {



	protected TwitterUploader(Activity activity) {
		super(activity);
	}

	@Override
	protected void onData() {

		TwitterWorker wWorker = TwitterWorker.getInstance();
		Twitter mTwitter = wWorker.getTwitter();
		ImageUpload twitPic = wWorker.createImageUploadFactory();

		if (twitPic != null) {
			String sMsg = "<" + wWorker.getAutoString() + "> " + mMsg;

			try {
				mResponseString = twitPic.upload(new File(mUrl), sMsg);
			} catch (TwitterException e1) {
				mErrorString = e1.getErrorMessage();
				return;

			}

			try {
				mTwitter.updateStatus(sMsg + " " + mResponseString);
			} catch (TwitterException e) {
				// 트윗에 Twitpic글을 붙여주기위한 명령어 시도
			} catch (Throwable e) {
				// 예기치 않은 오류에 대비하는 처리(catching)
			}
		}

	}
}
