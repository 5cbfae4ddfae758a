/*
 * Posts one photo to a Cyworld minihompy album for the account held by the shared worker, setting
 * mErrorString on failure or mResponseString to a link on success. onData pushes the stored tokens
 * into the SDK and picks a folder: the one cached in the worker, else the first "allOpen" photo
 * folder from the server. It then uploads the file at mUrl and registers a photo item that uses
 * the returned attachment name. Last it builds the view URL, looking up and caching the writer ID
 * when the worker has no user key yet.
 */
package com.lge.media.lgpocketphoto.sns.cyworld;

import android.app.Activity;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.sns.SnsPhotoUploader;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.sollara.android.sdk.api.cyworld.MinihompyCommon;
import com.sollara.android.sdk.api.cyworld.MinihompyPhoto;
import com.sollara.android.sdk.api.cyworld.data.FolderItem;
import com.sollara.android.sdk.api.cyworld.data.FolderItemList;
import com.sollara.android.sdk.api.cyworld.data.ImageUploadData;
import com.sollara.android.sdk.api.cyworld.data.PhotoItem;
import com.sollara.android.sdk.api.cyworld.data.RegisterPhotoItem;
import com.sollara.infra.auth.http.HttpParameter;

import java.io.File;

public class CyWorldUploader extends SnsPhotoUploader {
	public CyWorldUploader(Activity activity) {
		super(activity);
	}
	@Override
	protected void onData() {
		CyWorldWorker worker = CyWorldWorker.getInstance();
		worker.setAuthToken();
		MinihompyCommon cyworld = worker.getMinihompyCommon();
		MinihompyPhoto cyworldPhoto = worker.getMinihompyPhoto();
		
		int folderNo = worker.getFolderNo();
		String userKey = worker.getUserKey();
		
		// A negative number means no folder is cached, and -1 is the worker's reset value. If no
		// listed folder is "allOpen", folderNo stays negative and is still sent in the register
		// call.
		if (folderNo < 0) {
			FolderItemList folderDataSet = cyworld.retrieveFolderList(new HttpParameter[] { 
					new HttpParameter("menuType", "photo"), });
			if (folderDataSet == null) {
				mErrorString = AppUtil.getString(R.string.sns_cyworld_msg_server_error);
				return;
			} else if (folderDataSet.getHttpStatusCode() != 200) {
				mErrorString = folderDataSet.getErrorMessage();
				return;
			} else {
				int nEndSize = folderDataSet.getFolderListCount();
				for (int i = 0; i < nEndSize; i++) {
					FolderItem item = folderDataSet.getFolderItem(i);
					if (item.getFolderOpenType().equals("allOpen")) { 
						folderNo = item.getFolderNo();
						worker.setFolderNo(folderNo);
						break;
					}
				}
			}
		}
		
		File sendFile = new File(mUrl);
		ImageUploadData uploadData = cyworldPhoto
				.setPhotoUploaded(new HttpParameter[] { new HttpParameter("file", sendFile) });
		if (uploadData == null) {
			mErrorString = AppUtil.getString(R.string.sns_cyworld_msg_server_error);
			return;
		} else if (uploadData.getHttpStatusCode() != 200) {
			mErrorString = uploadData.getErrorMessage();
			return;
		}
		
		// Registration always gets non-empty content: a null or empty message becomes ".".
		if (mMsg == null || mMsg.length() == 0) {
			mMsg = String.valueOf(".");
		}

		RegisterPhotoItem registerPhotoItem = cyworldPhoto
				.registerPhotoItem(new HttpParameter[]{ 
						new HttpParameter("folderNo", folderNo),
						new HttpParameter("title", worker.getAutoString()),
						new HttpParameter("content", mMsg),
						new HttpParameter("photoUrls", uploadData.getAttachNm()),
						new HttpParameter("isScrapOpen", false),
						new HttpParameter("isSearchOpen", true), 
						new HttpParameter("ItemOpen", "allOpen") 
					}
				);

		if (registerPhotoItem == null) {
			mErrorString = AppUtil.getString(R.string.sns_cyworld_msg_server_error);
			return;
		}
		
		int registerKey = registerPhotoItem.getRegisterPhotoItemKey();
		// Registration success is judged by a positive item key rather than by HTTP status; zero
		// or a negative key counts as failure.
		if (registerKey <= 0) {
			mErrorString = registerPhotoItem.getErrorMessage();
			return;
		}
		
		// The link needs the user key, so when it is unknown it is taken from the writer ID of the
		// new item. If that lookup fails, the upload still counts as done, with the site home page
		// as the response link.
		if (userKey == null) {
			PhotoItem photoItem = cyworldPhoto
					.retrievePhotoItem(new HttpParameter[] { new HttpParameter("itemSeq", registerKey), });
			if (photoItem == null) {
				mResponseString = "http://www.cyworld.com";
				return;
			} else if (photoItem.getHttpStatusCode() != 200) {
				mResponseString = "http://www.cyworld.com";
				return;
			}
			
			userKey = photoItem.getWriterID();
			worker.setUserKey(userKey);
		}
		
		StringBuilder urlString = new StringBuilder();
		urlString.append("http://minihp.cyworld.com/svcs/Image.cy/One/");
		urlString.append(userKey).append("?board_no=").append(folderNo);
		urlString.append("&tid=").append(userKey);
		urlString.append("&item_seq=").append(registerKey).append("&list_type=1");
		urlString.append("&urlstr=").append("phot").append("#");
		
		mResponseString = urlString.toString();
	}
}
