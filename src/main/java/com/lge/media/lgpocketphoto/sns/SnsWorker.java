package com.lge.media.lgpocketphoto.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.util.AppUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * One SNS account: its login state, icon, caption and a factory for its uploader. Call
 * initActivity before use.
 */
public abstract class SnsWorker {
    /**
     * RESULT_ values are the resultCode passed to SingatureResultListener.
     */
    public static final int RESULT_FAIL = 0;
    public static final int RESULT_OK = 1;
    public static final int RESULT_User = 2;
    public static final int RESULT_BACK = 3;

    public static final int USER_IMAGE_URL = 0;
    public static final int USER_USER_ID = 1;
    public static final int USER_USER_NAME = 2;

    protected SingatureResultListener mSingatureResultListener = null;
    protected int  mSingatureRequestCode = 0;
    protected Activity mActivity = null;

    public interface SingatureResultListener {
        /**
         * 함수가 됨 끝나고 리턴되는 인터페이스임.
         * @param requestCode 로그인 메소드에서 전달받은 값을 리턴
         * @param resultCode RESULT_ 값
         * @param data 불필요 null 사용
         */
        void onSingatureResultListener(int requestCode, int resultCode, Intent data);   
    }

    /**
     * Runs onRequestData(params[0]) off the UI thread, then onPostRequestData with the same ID on
     * it. execute needs at least one non-null Integer.
     */
    protected class DataAsyncTask extends AsyncTask<Integer, Integer, Void> {
        protected int mID = 0;

        public DataAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            mID = params[0];
            onRequestData(mID);
            return null;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Void result) {
            onPostRequestData(mID);
        }
    }

    /**
     * Activity초기화될때, 호출되어지는 함수.
     * initActivity() 함수 호출되고나서 호출된다.
     */
    protected abstract void init();
    /**
     * 데이터를 요청한다. 백그라운드 Thread안에서 호출된다.
     */
    protected void onRequestData(int iID) {};
    /**
     * onRequestData 다음으로 호출된다. UI Thread이다.
     */
    protected void onPostRequestData(int iID) {};

    public String getAutoString() {
        return AppUtil.getString(R.string.sns_default_text_autotext); 
    }

    /**
     * @param requestCode 로그인할때, 마다에 전달해야될 코드를 지정한다.  onSingatureResultListener 전달하게 된다.
     * @param listerner 로그인이 끝나고 되는 이벤티 처리할 함수.
     * @return 이미 로그인되어있으면 true, 아니면 false를 전달한다.
     */
    public boolean logIn(int requestCode, SingatureResultListener listerner) {
        // The request code and listener are stored first so resultSingature can report to them.
        // With no activity it fails at once. When already signed in it reports OK synchronously
        // and returns true. Otherwise startLogin must call resultSingature later.
        boolean bRet = false;
        mSingatureRequestCode = requestCode;
        mSingatureResultListener = listerner;
        if(mActivity == null) {
            resultSingature(RESULT_FAIL);
        }else{
            if(isSignature() == true) {
                resultSingature(RESULT_OK);
                bRet = true;
            } else {
                startLogin();
            }
        }
        return bRet;
    }

    /**
     * 초기화함수임 부서의 Activity가 바뀌면 초기화 함수를 호출할것.
     * @param activity 현재 부서의 Activity
     */
    public void initActivity(Activity activity) {
        mActivity = activity;
        init();
    }
    /**
     * 로그인이 되어있는지 확인한다.
     * @return 서명되면 true, 아니된 false
     */
    public abstract boolean isSignature();
    /**
     * 로그인 처리.
     */
    protected abstract void startLogin();
    /**
     * 로그인후 반환을 해야된다.
     * @param resultCode RESULT_ 로 시작하는 반환값이다.
     */
    public void  resultSingature(int resultCode) {
        // A success is remembered in preferences under getName(). Nothing here ever clears it.
        if(resultCode == SnsWorker.RESULT_OK) {
            SharedPreferences prefs = AppUtil.getPreferences();
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(getName(), true);
            prefsEditor.commit();
        }
        // The listener gets the stored request code and always null data.
        if(mSingatureResultListener != null) mSingatureResultListener.onSingatureResultListener( mSingatureRequestCode, resultCode, null);
    }
    /**
     * 연결된 Access Token 을 전달한다.
     */
    public abstract String getAccessToken();
    /**
     * 로그아웃을 한다.
     */
    public abstract void logOut();

    /**
     * True once a login for this name has succeeded through resultSingature.
     */
    public boolean isCanSetting() {
        SharedPreferences prefs = AppUtil.getPreferences();
        return prefs.getBoolean(getName(), false);
    }
    /**
     * Sns명을 전달한다.
     */
    public abstract String getName();
    /**
     * sns Caption을 전달한다.
     */
    public abstract String getCaption();
    /**
     * 대표 아이콘
     */
    public abstract Bitmap getIconBitmap();
    /**
     * URL로 되어있는 아이콘
     * @param imageView
     */
    public abstract Bitmap getIconBitmap(View imageView);
    /**
     * 업로더를 생성한다.
     */
    public abstract SnsPhotoUploader createPhotoUploader();
    /**
     * 업로드 성공 시 표시할 메시지 리소스 ID
     */
    public abstract int getResIdOfUpLoadOk();
    /**
     * Util url to bitmap
     * @param sURL
     */
    protected Bitmap getURLBitmap(String sURL) {
        // Blocking network read, so call it off the UI thread, for example in onRequestData.
        // Returns null for a null URL, any I/O error, or data BitmapFactory cannot decode.
        if (sURL != null) {
            try {
                URL imgUrl = new URL(sURL);
                URLConnection conn = imgUrl.openConnection();
                conn.connect();

                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                Bitmap bitmap = BitmapFactory.decodeStream(bis);
                bis.close();

                return bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
