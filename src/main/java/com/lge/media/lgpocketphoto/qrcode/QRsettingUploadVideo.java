/*
 * Lets the user upload a video chosen from the media store to YouTube, after signing in with a
 * Google account, and returns the watch link of the new video to the caller. onCreate resolves the
 * video's file path and coordinates, shows a thumbnail, builds a detail panel and fills the
 * account picker, or opens a login dialog when the device has no Google accounts. The upload
 * button checks the input, then either reuses the cached auth token or logs in first
 * (getAuthToken) and then runs HttpMultipartPost. That task posts an Atom entry plus the file,
 * parses the link from the reply (getAddress), and showUploadStateAlert ends the activity with the
 * link as the "url" extra.
 */
package com.lge.media.lgpocketphoto.qrcode;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.maps.GeoPoint;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.util.AlertWorker;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.util.ProgressAsyncTask;
import com.lge.media.lgpocketphoto.view.RecycleUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class QRsettingUploadVideo extends AccountAuthenticatorActivity {
	/**
	 * Loaded from a string resource in onCreate and sent in the X-GData-key header; static, so
	 * every instance shares it.
	 */
	private static String DEVELOPER_KEY = null;
	public static String mTitle = null;
	/**
	 * Auth token from getAuthToken; it is static, so once set it outlives this activity and later
	 * uploads skip the login step.
	 */
	private static String mAuthorization = null;
	private Uri mUri;
    private String[] mAccountArr = null;
	private RelativeLayout mScrollLayout;
	private EditText mTitleEditTxt;
	private static String mDescription = null;
	private CheckBox mDetailChk;
	private View mDetailView;
	private TextView mAccountTxt;
	private Spinner mAccSpin;
	public static EditText mPasswordEditTxt = null;
	private CheckBox mLocChk;
	private RadioGroup mPrivacyRadio;
	private EditText mDescriptionEditTxt;
	private EditText mKeywordTxt;
	private File mFile;
	/**
	 * Overwritten in onCreate by the path resolved from the intent's content URI.
	 */
	private String mFilepath = "/mnt/sdcard/DCIM/Camera/temp.k3g";
	/**
	 * Holds a ready form fragment such as "&Email=name", not a bare account name; getAuthToken
	 * splits it at the first '='.
	 */
	public static String mUsername = null;
	public static String mPassword = null;
	private ArrayAdapter<String> mAdapter = null;
	/**
	 * Toggled on every detail-checkbox change; it is true while the detail panel is attached.
	 */
	boolean bDetailMode = false;
	private int mOrientation;
	private ViewSwitcher mBottomSwitcher;
	private Dialog mDialog = null;
	private AlertDialog mLonginDlg = null;
	/**
	 * Filled by getRealPathFromURI; both zero means the upload carries no location.
	 */
	private double mLatitude;
	private double mLongitude;
	private Context mCtx;
	private String mFileurl;

	/**
	 * Set first in onDestroy so delayed and async callbacks can tell the activity is gone and
	 * return early.
	 */
	boolean isDestroy = false;

	/**
	 * Shows a result dialog (error or completion layout), then dismisses it after 2000 ms; on
	 * success it also sets RESULT_OK with mFileurl as "url" and finishes.
	 */
	private void showUploadStateAlert(String showTxt, final boolean bSuccess) {
		LayoutInflater factory = LayoutInflater.from(this);

		View alertView = null;

		if (!bSuccess) {
			alertView = factory.inflate(R.layout.dialog_print_abnormal, null);
		} else {
			alertView = factory.inflate(R.layout.dialog_print_complete, null);
		}

		TextView tf = ((TextView) alertView.findViewById(R.id.idText));
		tf.setText(showTxt);

		mDialog = new AlertWorker.AlertDlg(this, R.style.Theme_Dialog);
		mDialog.setContentView(alertView);
		mDialog.show();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// The delayed run can fire after the activity is destroyed; this check keeps it
				// off a dead window.
				if (isDestroy)
					return;

				try {
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}

					if (bSuccess) {
						Intent i = new Intent();
						i.putExtra("url", mFileurl);
						setResult(RESULT_OK, i);
						finish();
					}
				} catch (NullPointerException e) {
				}
			}
		}, 2000);
	}

	/**
	 * Streams the multipart upload off the UI thread; it returns TRUE on success and null on any
	 * exception, which onPostExecute reads as failure.
	 */
	private class HttpMultipartPost extends AsyncTask<Void, Integer, Boolean> {
		private ProgressDialog pd;
        /**
         * Kept as a field so the cancel button can close the stream that the upload is reading
         * from.
         */
        private InputStream in = null;
		/**
		 * File size in bytes, the divisor for progress; it is set just before the request runs.
		 */
		private long totalSize;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(QRsettingUploadVideo.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setTitle(getResources().getString(R.string.youtube_name));
			pd.setMessage(getResources().getString(R.string.youtube_file_upload));
			pd.setCanceledOnTouchOutside(false);
			pd.setMax(100);
			// Closing the input stream first makes the blocked upload stop with an exception;
			// cancel(true) then routes the end to onCancelled instead of onPostExecute.
			pd.setButton(getResources().getString(R.string.youtube_file_upload_cancle), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    cancel(true);
                }
            });
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HttpClient client = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost request = new HttpPost();
			File file = new File(mFilepath);
			Boolean b = true;
			HttpParams httpParams = client.getParams();
			// Both the connect and the read timeouts are 10000 ms; a stall longer than that throws
			// and is reported as failure.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);

			try {
				request.setURI(new URI(
						"https://uploads.gdata.youtube.com/feeds/api/users/default/uploads"));
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			}

			// Empty fields fall back to fixed placeholder text, so the entry never has an empty
			// title or description.
			if (mTitleEditTxt.getText() != null && mTitleEditTxt.getText().toString().length() != 0) {
				mTitle = mTitleEditTxt.getText().toString();
			} else {
				mTitle = "No title.";
			}

			if (mDescriptionEditTxt.getText() != null && mDescriptionEditTxt.getText().toString().length() != 0) {
				mDescription = mDescriptionEditTxt.getText().toString();
			} else {
				mDescription = "No description.";
			}

			// The token is sent as given; mAuthorization must already be set, which mUpload or
			// logInAndUpload ensure before execute.
			request.addHeader(new BasicHeader("Authorization", "GoogleLogin auth=" + mAuthorization));
			request.addHeader(new BasicHeader("GData-Version", "2"));
			request.addHeader(new BasicHeader("X-GData-key", "key=" + DEVELOPER_KEY));
			request.addHeader(new BasicHeader("Slug", "temp"));
			request.addHeader(new BasicHeader("Content-Type", "multipart/related; boundary=\"--boundary\""));
			request.addHeader(new BasicHeader("Connection", "close"));

			try {
				CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(HttpMultipartMode.STRICT, "--boundary", Charset.forName("UTF-8"),	new CustomMultiPartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// Percent of the file sent, e.g. 2,500,000 of 10,000,000 bytes gives (0.25
						// * 100) = 25 for the progress bar, whose max is 100.
						publishProgress((int) ((num / (float) totalSize) * 100));
					};
				});

				// Atom entry describing the video, sent as the first part
				StringBuilder entry = new StringBuilder();
				entry.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				entry.append("<entry xmlns=\"http://www.w3.org/2005/Atom\" ");
				entry.append("xmlns:media=\"http://search.yahoo.com/mrss/\" ");
				entry.append("xmlns:georss=\"http://www.georss.org/georss/\" ");
				entry.append("xmlns:yt=\"http://gdata.youtube.com/schemas/2007\">");
				entry.append("<media:group><media:title type=\"plain\">")
						.append(TextUtils.htmlEncode(mTitle)).append("</media:title>");
				entry.append("<media:description type=\"plain\">")
						.append(TextUtils.htmlEncode(mDescription)).append("</media:description>");
				entry.append("<media:category scheme=\"http://gdata.youtube.com/schemas/2007/categories.cat\">");
				entry.append("People</media:category>");
				// The keywords element is added only when the field is not empty.
				if (mKeywordTxt.getText() != null && mKeywordTxt.getText().toString().length() > 0) {
					entry.append("<media:keywords>").append(TextUtils.htmlEncode(mKeywordTxt.getText().toString()))
							.append("</media:keywords>");
				}
				// The entry is marked private when the checked radio button's label matches the
				// private-option string.
				if (((RadioButton) mDetailView.findViewById(mPrivacyRadio
						.getCheckedRadioButtonId())).getText().toString()
						.equals(getString(R.string.youtube_file_upload_private))) {
					entry.append("<yt:private/>");
				}
				entry.append("</media:group>");

				// Location is added only when the box is checked and at least one coordinate is
				// nonzero; findLoc turns it into address text.
				if (mLocChk.isChecked() && (mLatitude != 0 || mLongitude != 0)) {
					String loc = findLoc(mLatitude, mLongitude);
					entry.append("<yt:location>").append(TextUtils.htmlEncode(loc))
							.append("</yt:location>");
				}

				entry.append("</entry>");

				String desc = entry.toString();

				// The Atom entry goes first; the file is added after it as the second part.
				multipartContent.addPart("desc", new StringBody(desc,"application/atom+xml", Charset.forName("UTF-8")));

				totalSize = file.length();

				in = getContentResolver().openInputStream(Uri.fromFile(file));
				
				multipartContent.addPart("file", new InputStreamBody(in, mFilepath));
				request.setEntity(multipartContent);
				
				HttpResponse response = client.execute(request, httpContext);
				HttpEntity resEntity = response.getEntity();
				// Reads the whole reply and takes the watch link from it; if the link is absent
				// getAddress throws, and the catch below reports failure.
				getAddress(EntityUtils.toString(resEntity));
			} catch (Exception e1) {
				System.out.println(e1);
				// Null, not false, marks failure, because onPostExecute tests for null.
				b = null;
			}
			return b;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			if (result == null) {
				showUploadStateAlert(getString(R.string.youtube_uload_fail), false);
			} else {
				showUploadStateAlert(getString(R.string.youtube_uload_complete), true);
			}
		}

		@Override
		protected void onCancelled() {
			pd.dismiss();
		}
	}

	/**
	 * Validates the account and password, then rebuilds the password fragment from the field; it
	 * uploads at once with a cached token, or logs in first.
	 */
	View.OnClickListener mUpload = new View.OnClickListener() {
		public void onClick(View v) {
			if (checkValidInput()) {
				mPassword = "&Passwd=" + mPasswordEditTxt.getText().toString();
				if (mAuthorization != null) {
					uploadVideo();
				} else {
					logInAndUpload();
				}
			}
		}
	};

	View.OnClickListener mCancel = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent();
			setResult(RESULT_CANCELED, i);
			finish();
		}
	};

	/**
	 * Gets a token for mUsername and mPassword without uploading; it is used by the manual login
	 * dialog. The token is stored in the listener's field so onPost can read it.
	 */
	private void logIn() {
		new ProgressAsyncTask().run(this, AppUtil.getString(R.string.youtube_account_login), new ProgressAsyncTask.OnTaskListener() {
			String result = null;

			@Override
			public void onData(Intent data) {
				if (isDestroy)
					return;

				try {
					result = getAuthToken(mUsername, mPassword);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPrev(Intent data) {
			}

			@Override
			public void onPost(Intent data) {
				if (isDestroy)
					return;

				try {
					// A token that is not null and not "fail" counts as success. mLonginDlg is set
					// only on the no-account path, so only there are the typed credentials copied
					// back into the form.
					if (result != null && !result.equals("fail")) {
						if (mLonginDlg != null) {
							// Strips the prefix at the first '=', e.g. "&Email=name" gives "name".
							String id = mUsername
									.substring(mUsername.indexOf('=') + 1);
							String pw = mPassword
									.substring(mPassword.indexOf('=') + 1);

							List<Object> accountArray = new ArrayList<Object>();
							accountArray.add(id);
							setAccountID(accountArray);
							mPasswordEditTxt.setText(pw);

							mLonginDlg.dismiss();
						}
						mAuthorization = result;
					} else {
						showUploadStateAlert(getString(R.string.youtube_account_login_fail), false);
					}
				} catch (NullPointerException e) {
				}
			}
		});
	}

	/**
	 * Same login flow as logIn, but on success it starts uploadVideo right away.
	 */
	private void logInAndUpload() {
		new ProgressAsyncTask().run(this, AppUtil.getString(R.string.youtube_account_login), new ProgressAsyncTask.OnTaskListener() {
			String result = null;

			@Override
			public void onData(Intent data) {
				if (isDestroy)
					return;

				try {
					result = getAuthToken(mUsername, mPassword);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPrev(Intent data) {
			}

			@Override
			public void onPost(Intent data) {
				if (isDestroy)
					return;

				try {
					if (result != null && !result.equals("fail")) {
						if (mLonginDlg != null) {
							String id = mUsername
									.substring(mUsername.indexOf('=') + 1);
							String pw = mPassword
									.substring(mPassword.indexOf('=') + 1);

							List<Object> accountArray = new ArrayList<Object>();
							accountArray.add(id);
							setAccountID(accountArray);
							mPasswordEditTxt.setText(pw);

							mLonginDlg.dismiss();
						}
						mAuthorization = result;
						uploadVideo();
					} else {
						showUploadStateAlert(getString(R.string.youtube_account_login_fail), false);
					}
				} catch (NullPointerException e) {
				}
			}
		});
	}

	/**
	 * Resolves the file path of a media-store URI and, as a side effect, stores its latitude and
	 * longitude in mLatitude and mLongitude; it reads only the first row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Audio.Media.DATA, "latitude", "longitude" };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		cursor.moveToFirst();
		String ret = cursor.getString(column_index);
		column_index = cursor.getColumnIndexOrThrow("latitude");
		mLatitude = cursor.getDouble(column_index);
		column_index = cursor.getColumnIndexOrThrow("longitude");
		mLongitude = cursor.getDouble(column_index);
		return ret;
	}

	/**
	 * Checks the account first, then the password. On the first gap it shows an alert, opens the
	 * detail panel so the field is visible, and focuses that field.
	 */
	protected boolean checkValidInput() {
		boolean bRet = true;
		if (mAccountTxt.getText() == null
				|| mAccountTxt.getText().toString().length() == 0) {
			showUploadStateAlert(getString(R.string.youtube_account_require), false);
			mDetailChk.setChecked(true);
			mAccSpin.requestFocus();
			bRet = false;
		} else if (mPasswordEditTxt.getText() == null
				|| mPasswordEditTxt.getText().toString().length() == 0) {
			showUploadStateAlert(getString(R.string.youtube_password_require), false);
			mDetailChk.setChecked(true);
			mPasswordEditTxt.requestFocus();
			bRet = false;
		}
		return bRet;
	}

	// Extracts the watch URL of the uploaded video from the response feed
	public void getAddress(String xml) {
		StringBuffer sb = new StringBuffer(xml);
		int startIndex = sb.indexOf("http://www.youtube.com/watch?");
		int endIndex = sb.indexOf("&amp;feature");
		mFileurl = xml.substring(startIndex, endIndex);
	}

	/**
	 * Returns what follows "Camera" plus one separator, e.g. "/sdcard/DCIM/Camera/clip.mp4" gives
	 * "clip.mp4".
	 */
	public String getFileName(String filePass) {
		StringBuffer sb = new StringBuffer(filePass);
		int startIndex = sb.indexOf("Camera");
		int endIndex = sb.length();
		return filePass.substring(startIndex + 7, endIndex);
	}

	// Returns the auth token, or "fail" when the login is rejected
	public String getAuthToken(String id, String pass) throws Exception {
		StringBuffer postDataBuilder = new StringBuffer();
		postDataBuilder.append("accountType=HOSTED_OR_GOOGLE");
		// id and pass arrive as "&Email=..." and "&Passwd=..."; the part up to '=' is kept as is
		// and the rest is URL-encoded, e.g. "&Email=user name" becomes "&Email=user+name".
		postDataBuilder.append(id.substring(0, id.indexOf('=') + 1))
				.append(URLEncoder.encode(id.substring(id.indexOf('=') + 1), "UTF-8"));
		postDataBuilder.append(pass.substring(0, pass.indexOf('=') + 1))
				.append(URLEncoder.encode(pass.substring(pass.indexOf('=') + 1), "UTF-8"));
		postDataBuilder.append("&service=youtube");
		postDataBuilder.append("&source=test-1.0");
		byte[] postData = postDataBuilder.toString().getBytes("UTF8");

		URL url = new URL("https://www.google.com/youtube/accounts/ClientLogin");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", Integer.toString(postData.length));

		OutputStream out = conn.getOutputStream();
		out.write(postData);
		out.close();

		String authtoken;

		// A "Forbidden" reply turns into the "fail" marker that the login callbacks check for.
		if (conn.getResponseMessage().equals("Forbidden")) {
			authtoken = "fail";
		} else {
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String authLine = br.readLine();

			// Drops the first five characters of the first reply line, e.g. "ABCDEtoken" gives
			// "token".
			authtoken = authLine.substring(5, authLine.length());
		}
		return authtoken;
	}

	/**
	 * Runs a new task each time; an AsyncTask instance can be executed only once.
	 */
	public void uploadVideo() {
		new HttpMultipartPost().execute();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_setting_youtube);

        DEVELOPER_KEY = AppUtil.getString(R.string.youtube_developer_key);

        mUri = getIntent().getData();

        // The current rotation is stored so onConfigurationChanged can track changes.
        mOrientation = getOrientation();

        // Must run before mFile is built below; it also loads the coordinates used for the
        // location tag.
        mFilepath = getRealPathFromURI(mUri);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The URI's last segment is taken as the video id for the thumbnail; a non-numeric one
        // throws in Long.valueOf and is only logged.
        final String id = mUri.getLastPathSegment();
        
        try {
        	final Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), Long.valueOf(id), MediaStore.Video.Thumbnails.MICRO_KIND, options);
            ((ImageView) findViewById(R.id.idVideoThumb)).setImageBitmap(curThumb);
        } catch (Exception e) {
        	Log.d("QRUpload", "Exception: " + e.toString());        		
        }

        mBottomSwitcher = (ViewSwitcher) findViewById(R.id.bottomSwitcher);
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // Child 1 of the switcher holds the buttons used in portrait; the upload and cancel
            // buttons in both children share one listener each.
            mBottomSwitcher.setDisplayedChild(1);
        }

        ((Button) findViewById(R.id.uploadV)).setOnClickListener(mUpload);
        ((Button) findViewById(R.id.uploadH)).setOnClickListener(mUpload);
        ((Button) findViewById(R.id.cancelV)).setOnClickListener(mCancel);
        ((Button) findViewById(R.id.cancelH)).setOnClickListener(mCancel);

        mFile = new File(mFilepath);
        // Replaces the content URI with a file URI for the resolved path.
        mUri = Uri.fromFile(mFile);

        mTitleEditTxt = (EditText) findViewById(R.id.title);

        mScrollLayout = (RelativeLayout) findViewById(R.id.innerscrolllayout);

        TextView txtView = (TextView) findViewById(R.id.termsofuselink);
        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("http://www.youtube.com/t/terms");
                i.setData(uri);
                startActivity(i);
            }
        });

        mDetailChk = (CheckBox) findViewById(R.id.deatil);

        mCtx = this;

        // The detail panel is inflated detached, so its fields can be looked up now even while it
        // is not shown.
        mDetailView = LayoutInflater.from(mCtx).inflate(R.layout.qr_setting_youtube_detail, null);

        bDetailMode = false;
        mPasswordEditTxt = (EditText) mDetailView.findViewById(R.id.password);
        mDescriptionEditTxt = (EditText) mDetailView.findViewById(R.id.description);
        mPrivacyRadio = (RadioGroup) mDetailView.findViewById(R.id.privacyRadio);
        mLocChk = (CheckBox) mDetailView.findViewById(R.id.sendLoc);
        mKeywordTxt = (EditText) mDetailView.findViewById(R.id.keyword);

        // Adds or removes the detail panel from the scroll layout as the box changes.
        mDetailChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mScrollLayout.addView(mDetailView);
                    mTitleEditTxt.requestFocus();
                } else if (!isChecked) {
                    mScrollLayout.removeView(mDetailView);
                }
                bDetailMode = !bDetailMode;
            }
        });
        // Fires the listener above, so the panel starts attached and bDetailMode becomes true.
        mDetailChk.setChecked(true);

        mAccountTxt = (TextView) findViewById(R.id.accountTextView);
        AccountManager am = AccountManager.get(this);
        Account[] accounts = am.getAccountsByType("com.google");

        List<Object> accountArray = new ArrayList<Object>();

        // With device accounts, the first one is preselected; with none, a login dialog collects
        // an id and password instead.
        if (accounts.length > 0) {
            for (int i = 0; i < accounts.length; ++i) {
                accountArray.add(accounts[i].name);
            }

            setAccountID(accountArray);
        } else if (accounts.length == 0) {
            LayoutInflater factory = LayoutInflater.from(this);
            View alertView = factory.inflate(R.layout.dialog_input_youtube_accout_body, null);
            TextView tv = (TextView) alertView.findViewById(R.id.idAccountLink);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            final EditText idText = (EditText) alertView.findViewById(R.id.idLoginID);
            final EditText idPW = (EditText) alertView.findViewById(R.id.idLoginPW);
            mLonginDlg = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.youtube_account_login_title))
                    .setView(alertView).create();
            mLonginDlg.show();

            ((Button) alertView.findViewById(R.id.idBtnLogin)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = idText.getText().toString();
                    String pw = idPW.getText().toString();

                    // An empty id or password leaves the dialog open and does nothing.
                    if (id == null || id.length() <= 0)
                        return;

                    if (pw == null || pw.length() <= 0)
                        return;

                    mUsername = "&Email=" + idText.getText().toString();
                    mPassword = "&Passwd=" + idPW.getText().toString();
                    logIn();
                }
            });
        }
    }

	/**
	 * Fills the account text and spinner and sets mUsername from the first entry; the list must
	 * have at least one item.
	 */
	private void setAccountID(List<Object> accountArray) {
		mAccountArr = accountArray.toArray(new String[accountArray.size()]);
		mAccountTxt.setText(mAccountArr[0]);
		mUsername = "&Email=" + mAccountArr[0];
		mAccountTxt.setSelected(true);

		mAccSpin = (Spinner) mDetailView.findViewById(R.id.account);
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mAccountArr);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAccSpin.setAdapter(mAdapter);
		mAccSpin.setPrompt(getString(R.string.youtube_account_setting));
		mAccSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each spinner pick rewrites the email fragment used for the next login.
				mUsername = "&Email=" + mAccountArr[position];
				mAccountTxt.setText(mAccountArr[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Reverse-geocodes the stored coordinates into the lines of the first address, joined with no
	 * separator. It returns an empty string when there is no result or on IOException.
	 */
	public String findLoc(double latitude, double longitude) {
		// The E6 round trip truncates to six decimals, e.g. 37.1234567 becomes 37123456, then
		// 37.123456.
		GeoPoint p = new GeoPoint((int) (mLatitude * 1E6), (int) (mLongitude * 1E6));

		Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
		String add = new String();
		try {
			List<Address> addresses = geoCoder.getFromLocation(
					p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6, 1);
			add = "";
			if (addresses.size() > 0) {
				for (int i = 0; i < addresses.get(0).getMaxAddressLineIndex() + 1; i++) {
					add += addresses.get(0).getAddressLine(i);
				}
			}
			return add;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return add;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The value from getOrientation decides which switcher child shows: a value equal to
		// ORIENTATION_PORTRAIT gives child 1 and 0 gives child 0.
		if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			mBottomSwitcher.setDisplayedChild(1);
		} else if (getOrientation() == 0) {
			mBottomSwitcher.setDisplayedChild(0);
		}

		if (mOrientation != getOrientation()) {
			mOrientation = getOrientation();
		}
	}

	private int getOrientation() {
		// Returns the display's rotation value from the window manager, not the configuration
		// orientation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		return display.getOrientation();
	}

	@Override
    protected void onDestroy() {
        // Set before teardown so pending dialog and login callbacks return early.
        isDestroy = true;
        super.onDestroy();

        // Releases the bitmaps and views under the window before the activity goes away.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }
}
