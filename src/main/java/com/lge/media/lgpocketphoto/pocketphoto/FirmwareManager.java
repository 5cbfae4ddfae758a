/*
 * Runs a device firmware update in three stages: it asks a server about a new image, downloads
 * that image to a temp file, and pushes it to the connected device through a PocketPhotoTransfer.
 * Each server request is an XML string, Base64-encoded and posted as SOAP XML, and each reply is
 * Base64-decoded. The connected device and the current firmware data both come from the
 * PocketPhotoDoc singleton, so download and update depend on that data being set first. Network
 * and transfer work runs in a ProgressThreadTask's onData, and onPost then reports to the
 * IFWUpdateListener. Cancel and stop flags are fields shared between the caller and the running
 * task.
 */
package com.lge.media.lgpocketphoto.pocketphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.DeviceModel;
import com.lge.media.lgpocketphoto.model.FWDataModel;
import com.lge.media.lgpocketphoto.utill.IFWUpdateListener;
import com.lge.media.lgpocketphoto.utill.ProgressThreadTask;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One instance keeps its own HTTP client and flags, so cancel and stop calls must go to the same
 * instance that started the download or update.
 */
public class FirmwareManager {
    private final static String LOG_TAG = "FirmwareManager";
    public final static String FW_DOWNLOAD_PATH = "fw_download";

    public static final String mUpdateCheckUrl_be = "http://fw-server.example/servlet/CdnCheckBEInfoCmd.cbec";
    public static final String mUpdateCheckUrl_fe = "http://fw-server.example/servlet/CdnCheckFEInfoCmd.cfec";
    public static final String mDownloadStartUrl = "http://fw-server.example/servlet/CdnSWDownloadStartLogCmd.swd";
    public static final String mDownloadEndUrl = "http://fw-server.example/servlet/CdnSWDownloadEndLogCmd.ewd";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType XML_ATOM = MediaType.parse("application/atom+xml; charset=utf-8");
    public static final MediaType XML_SOAP = MediaType.parse("application/soap+xml; charset=utf-8");

    /**
     * Shared by every request in this class, each bounded by the 10-second connect, write and read
     * timeouts set in the constructor.
     */
    private OkHttpClient mClient;
    private Context mContext;

    /**
     * Set by update and used only to forward fwUpdateCancel and fwUpdateStop; while it is null,
     * those two calls do nothing.
     */
    PocketPhotoTransfer mTransfer = null;
    Handler mHandler;

    /**
     * Polled before each download chunk; download() clears it at start and onPost clears it after
     * reporting onCancel.
     */
    private boolean fwDownloadCancel = false;
    /**
     * Also ends the chunk loop, but download() does not clear it at start; only onPost resets it.
     */
    private boolean fwDownloadStop = false;

    /**
     * The context is reused by download and update, and update casts it to Activity, so it must be
     * an Activity or the handler throws ClassCastException.
     */
    public FirmwareManager(Context context) {
        this.mContext = context;
        mClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS) //  TCP 3 way handsheke timeout
                .writeTimeout(10, TimeUnit.SECONDS) // writting timeout
                .readTimeout(10, TimeUnit.SECONDS) //receive timeout
                .build();
    }

    /**
     * With firmware data already cached, it makes no request and only calls
     * notifyConnectDeviceInfo. Otherwise it posts the check request and passes the decoded reply
     * bytes to the listener, or null when no device is connected.
     */
    public void updateCheckRun(Context context, IFWUpdateListener listener) {
        FWDataModel fwdata = PocketPhotoDoc.getInstance().getCurrentFWDataModel();

        if (fwdata != null) {
            PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
        } else {
            Log.d(LOG_TAG, "updateCheckRun : "+System.currentTimeMillis());
            new ProgressThreadTask().run(context, null, new ProgressThreadTask.OnTaskListener() {
                byte[] mResultArray = null;

                @Override
                public void onData(Intent intent) throws Exception {
                    Log.d(LOG_TAG, "updateCheckRun PAsyncTask run start: "+System.currentTimeMillis());

                    String reqStr = getFWUpdateCheckRequest();
                    // A null request means no device is connected; mResultArray stays null, so
                    // onPost hands null to the listener.
                    if (reqStr == null ) {
                        return;
                    }
                    // Base64.DEFAULT breaks the encoded text into lines; the server reply is
                    // decoded with the same flag.
                    String encodeXml = Base64.encodeToString(reqStr.getBytes(), Base64.DEFAULT);
                    RequestBody body = RequestBody.create(XML_SOAP, encodeXml);
                    Request request = new Request.Builder()
                            .url(mUpdateCheckUrl_be)
                            .post(body)
                            .build();

                    Response response = mClient.newCall(request).execute();
                    String resultStr = response.body().string();
                    Log.d(LOG_TAG, "updateCheckRun PAsyncTask run result: " + resultStr);
                    // A reply that is not valid Base64 throws IllegalArgumentException, which
                    // leaves onData before mResultArray is set.
                    mResultArray = Base64.decode(resultStr, Base64.DEFAULT);
                    Log.d(LOG_TAG, "updateCheckRun PAsyncTask run mResultArray: " + mResultArray);
                    Log.d(LOG_TAG, "updateCheckRun PAsyncTask run end: "+System.currentTimeMillis());
                }

                @Override
                public void onPost(Intent intent) {
                    super.onPost(intent);

                    Log.d(LOG_TAG, "updateCheckRun PAsyncTask onPost: "+System.currentTimeMillis());
                    if (listener != null) {
                        listener.onResult(mResultArray);
                    }
                }
            });

        }
    }

    /**
     * Returns true only when the reply decodes to an empty string. A null request returns false
     * without any request, and a non-empty reply or any exception also gives false.
     */
    public boolean sendFwDownloadLog(String url, String requsetString) {
        boolean bRet = false;
        String byDecoded = null;
        byte[] resultArray = null;

        if (requsetString == null  ) {
            return false;
        }
        try {
            String encodeXml = Base64.encodeToString(requsetString.getBytes(), Base64.DEFAULT);
            RequestBody body = RequestBody.create(XML_SOAP, encodeXml);

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            Response response = mClient.newCall(request).execute();
            String resultStr = response.body().string();
            resultArray = Base64.decode(resultStr, Base64.DEFAULT);
            byDecoded = new String( resultArray, "UTF-8");
            // an empty decoded response means the log was accepted
            if (byDecoded.length() <= 0) {
                bRet = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bRet;
    }


    /**
     * Sets the flag only; the running chunk finishes first, then fwDownload deletes the partial
     * file and onPost reports onCancel.
     */
    public void fwDownloadCancel() {
        fwDownloadCancel = true;
    }

    /**
     * Aborts like cancel, but onPost reports through onResult rather than onCancel.
     */
    public void fwDownloadStop() {
        fwDownloadStop = true;
    }

    /**
     * Runs synchronously on the calling thread and returns the absolute path of a downloaded file
     * that passed checkSum. Missing firmware data, no temp file, cancel, stop, a bad checksum or
     * any exception all give null, and each case after the file is created deletes it.
     */
    public String fwDownload(IFWUpdateListener listener) {
        FWDataModel fwData = PocketPhotoDoc.getInstance().getCurrentFWDataModel();
        if(fwData == null)
            return null;

        String url = fwData.getDownloadUrl();
        File fwFile = null;

        fwFile = Utils.getDownloadTempFile(fwData.getImageName());

        if(fwFile == null)
            return null;

        boolean keepGoing = true;
        long imageSize = 0;

        try {
            imageSize = fwData.getImageSize();
            OutputStream fileOutputStream = new FileOutputStream(fwFile);

            Log.d(LOG_TAG, "onResponse: imageFullSize : " + imageSize);

            long from = 0;
            // Range ends are inclusive, so 0 to 999,999 is exactly 1,000,000 bytes.
            long to = 1000000 - 1;
            String getRange = null;
            InputStream body = null;

            // download the image in ranged chunks of 1,000,000 bytes
            while (keepGoing && !fwDownloadCancel && !fwDownloadStop) {
                getRange = "bytes=" + from + "-" + to;

                Log.d(LOG_TAG, "getRange: " + getRange);

                Request request = new Request.Builder()
                        .addHeader("Range", getRange)
                        .url(url)
                        .build();
                // Each chunk is its own GET, and its body is appended in order, so the file is the
                // chunks joined in request order.
                Response response = mClient.newCall(request).execute();
                body = response.body().byteStream();

                byte[] bytes = new byte[1000000];
                int length;

                // read may return fewer bytes than the buffer holds, so the loop continues until
                // this chunk's body ends.
                while ((length = body.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, length);
                }

                from = to + 1;

                // Progress uses the requested end, not bytes written: for a 2,500,000-byte image
                // the three chunks report 40, 80 and 100.
                double percent = (((double) from / (double)imageSize) * 100);
                Log.d(LOG_TAG, "onResponse: download percent : " + percent);
                listener.onProgress(percent);

                // For 2,500,000 bytes, the third range first becomes 2,000,000 to 2,999,999; then
                // to += (2,500,000 − 2,999,999) − 1 gives 2,499,999, the last byte. After that
                // chunk, from is 2,500,000 and the loop stops.
                if(from >= imageSize) {
                    keepGoing = false;
                    break;
                } else {
                    to = from + 1000000 - 1;
                    if(to >= imageSize)
                        to += (imageSize - to) - 1;
                }
            }

            // These closes run only when the loop ends normally; on an exception the catch block
            // deletes the file instead.
            fileOutputStream.flush();
            fileOutputStream.close();
            if(body != null)
                body.close();

            // The flags are checked again after the loop, so a flag set during the last chunk
            // still discards the file.
            if(fwDownloadCancel || fwDownloadStop) {
                Utils.deleteFile(fwFile);

                return null;
            }

            Log.d(LOG_TAG, "fwFileSize: " + fwFile.length() + ", fwSize: " + fwData.getImageSize());
            boolean checksumResult = checkSum(fwFile);
            Log.d(LOG_TAG, "isCheckSumSuccess: " + checksumResult);
            if(checksumResult) {
                return fwFile.getAbsolutePath();
            } else {
                Utils.deleteFile(fwFile);

                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.deleteFile(fwFile);
            return null;
        }
    }

    /**
     * Clears the cancel flag, deletes any earlier image with the same name, then requires a
     * successful start log, download and end log in that order. A failure at any step leaves
     * mDownloadFilePath null.
     */
    public void download(IFWUpdateListener listener) {
        fwDownloadCancel = false;
        new ProgressThreadTask().run(mContext, null, new ProgressThreadTask.OnDownloadListener() {
            String mDownloadFilePath = null;

            @Override
            public void onData(Intent intent) {
                Log.d(LOG_TAG, "onData "+System.currentTimeMillis());
                FWDataModel fwData = PocketPhotoDoc.getInstance().getCurrentFWDataModel();
                if ( fwData != null ) {
                    if ( Utils.isFwFileExist(fwData.getImageName()) ) {
                        File file = Utils.getFwFile(fwData.getImageName());
                        Utils.deleteFile(file);
                    }

                    String requestString = getFWDownloadStartRequest();
                    boolean ret = sendFwDownloadLog(mDownloadStartUrl, requestString);
                    // Without an accepted start log, nothing is downloaded.
                    if ( ret == false ) {
                        mDownloadFilePath = null;
                        return;
                    }

                    //실제 다운로드 수행...
                    mDownloadFilePath = fwDownload(listener);
                    if ( mDownloadFilePath == null ) {
                        return;
                    }

                    // The argument is always true here, because a null path has already returned.
                    requestString = getFWDownloadEndRequest(( mDownloadFilePath != null ));
                    ret = sendFwDownloadLog(mDownloadEndUrl, requestString);
                    // A rejected end log makes the result null even though the download itself
                    // succeeded.
                    if ( ret == false ) {
                        mDownloadFilePath = null;
                    }

                } else {
                    mDownloadFilePath = null;
                }
            }
            @Override
            public void onPost(Intent intent) {
                if (listener != null) {
                    // Cancel takes priority over any result and is reported only once, since the
                    // flag is cleared right after.
                    if ( fwDownloadCancel ) {
                        listener.onCancel();
                        fwDownloadCancel = false;
                    } else {
                        // Whether onResult gets the path or no arguments depends only on whether
                        // ProgressThreadTask passes an intent.
                        if ( intent != null ) {
                            listener.onResult(mDownloadFilePath);
                        } else {
                            listener.onResult();
                        }
                    }
                }
                fwDownloadStop = false;
            }

            // Required by OnDownloadListener; the download here runs through fwDownload, so these
            // callbacks are empty.
            @Override
            public void onFailure(Call call, IOException e) {
                ;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ;
            }
        });
    }

    /**
     * Forwards only once update has stored a transfer.
     */
    public void fwUpdateCancel() {
        if ( mTransfer != null ) {
            mTransfer.fwUpdateCancel();
        }
    }

    public void fwUpdateStop() {
        if ( mTransfer != null ) {
            mTransfer.fwUpdateStop();
        }
    }

    /**
     * Sends an upgrade-ready command carrying the image size, then bulk-transfers the file at
     * path. Outcomes are posted as handler messages that are turned into listener calls on the UI
     * thread.
     */
    public void update(PocketPhotoTransfer transfer, String path, IFWUpdateListener listener) {
        mTransfer = transfer;
        new ProgressThreadTask().run(mContext, null, new ProgressThreadTask.OnDownloadListener() {
            // new Handler(Callback) binds to the looper of the thread running update, so update
            // must be called on a Looper thread. Code 15 passes a Double to onProgress; 16, 17, 20
            // and 21 call onResult with 1, 2, 0 and −1; 18 calls onResult(−2, code); 22 calls
            // onCancel.
            public Handler mfwUpdateHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (msg.what) {
                                case 15:
                                    listener.onProgress((Double) msg.obj);
                                    break;
                                case 16:
                                    listener.onResult(1);
                                    break;
                                case 17:
                                    listener.onResult(2);
                                    break;
                                case 18:
                                    listener.onResult(-2, msg.obj);
                                    break;
                                case 20:
                                    listener.onResult(0);
                                    break;
                                case 21:
                                    listener.onResult(-1);
                                    break;
                                case 22:
                                    listener.onCancel();
                                    break;
                                default:
                                    break;
                            }

                        }
                    });
                    // Returning false lets Handler.handleMessage run too; the base Handler does
                    // nothing with it.
                    return false;
                }
            });

            @Override
            public void onData(Intent intent) {
                Log.d(LOG_TAG, "onData");
                DeviceModel deviceInfo = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                FWDataModel fwData = PocketPhotoDoc.getInstance().getCurrentFWDataModel();
                int error = 0;

                try {
                    // The image size is cast to int, and only the first three bytes of the
                    // resulting array go into the ready command.
                    byte[] numberToByteArray = Utils.intToByteArray((int) fwData.getImageSize());

                    Log.d(LOG_TAG, "FWUpgrade sppMaxPayLoad : " + deviceInfo.getSppMaxPayLoad());
                    if(transfer != null) {
                        error = transfer.fwUpdateReady(DataParseHelper.getInstance().getPocketPhotoApi(PocketPhotoManager.API_UPGRADE_READY,
                                2, numberToByteArray[0], numberToByteArray[1] , numberToByteArray[2]));

                        Log.d(LOG_TAG, "fwUpdateReady error: " + error);

                        // Both 0 and 16 count as ready. −1 becomes message 21 and any other code
                        // becomes message 18 carrying that code.
                        if(error != 0 &&
                                error != 16 ) {

                            if (error == -1) {
                                mfwUpdateHandler.obtainMessage(21).sendToTarget();
                            } else {
                                mfwUpdateHandler.obtainMessage(18, error).sendToTarget();
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mfwUpdateHandler.obtainMessage(21).sendToTarget();
                    return;
                }

                try {
                    if(transfer != null) {
                        // The handler is passed to fwUpdate, which can post to it; this method
                        // itself posts only 18, 21 and 22.
                        error = transfer.fwUpdate(path, deviceInfo.getSppMaxPayLoad(), DataParseHelper.getInstance().getPocketPhotoApi(PocketPhotoManager.API_BULK_TRANSFER,
                                2), mfwUpdateHandler);

                        if(error == 0) {
                            Log.d(LOG_TAG, "Firmware Update Complete");

                            // On success the downloaded image is deleted, so a later download
                            // starts from a fresh file.
                            Utils.deleteFile(new File(path));
                        } else {
                            Log.d(LOG_TAG, "Firmware Update Fail");

                            if(error == -1) {
                                mfwUpdateHandler.obtainMessage(21).sendToTarget();
                            } else if(error == -2) {
                                mfwUpdateHandler.obtainMessage(22).sendToTarget();
                            } else {
                                mfwUpdateHandler.obtainMessage(18, error).sendToTarget();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mfwUpdateHandler.obtainMessage(21).sendToTarget();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });
    }

    /**
     * Reads the whole file into memory. It takes a little-endian part count from bytes 0 to 3 and
     * locates the header table at 36 + 5 × parts. From that table it reads a 32-bit content
     * offset, and the check passes when all bytes from there to the end XOR to zero. With 2 parts
     * the offset is read from bytes 46 to 49. Any exception, such as a file too short for these
     * reads, gives false.
     */
    public boolean checkSum(File file) {
        boolean ret = false;

        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            FileChannel fileChannel = fileInputStream.getChannel();
            int fileSize = (int) fileChannel.size();
            byte[] data = new byte[fileSize];

            fileInputStream.read(data);
            fileInputStream.close();

            int number_of_parts = (data[0] & 0xFF) + (data[1] & 0xFF)*256 + (data[2] & 0xFF)*256*256 + data[3]*256*256*256;
            int part_header_table_addr = 4*2+12+4*4;
            part_header_table_addr = number_of_parts*5+part_header_table_addr;

            long contents_byte_offset = (data[part_header_table_addr] & 0xFF) + (data[part_header_table_addr+1] & 0xFF)*256 +
                    (data[part_header_table_addr+2] & 0xFF)*256*256 + data[part_header_table_addr+3]*256*256*256;

            // XOR of all content bytes must be zero
            int calcSize = fileSize - (int)contents_byte_offset;
            long check_sum = 0;
            for(int i = 0; i < calcSize; i++) {
                // Example: content bytes 0x12, 0x34, 0x26 give 0x12 ^ 0x34 = 0x26, then 0x26 ^
                // 0x26 = 0, so the check passes.
                check_sum = check_sum ^ (long) data[(int)contents_byte_offset+i];
            }

            ret = (check_sum == 0) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /**
     * Returns null when no device is connected. The version has its dots removed, so "1.2.3"
     * becomes "123", and IGNORE_DISABLE is "N" only for release builds.
     */
    String getFWUpdateCheckRequest ( ) {
        String requestStr = null;

        DeviceModel dInfo = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        if ( dInfo == null ) {
            return null;
        }
        String model = DataParseHelper.getInstance().getModelTypeToString(dInfo.getDeviceModelType());
        String fwVer = dInfo.getFirmwareVer();
        fwVer = fwVer.replace(".", "");
        String ignore_disable = null;
        if ( Utils.isRelease() ) {
            ignore_disable = "N";
        } else {
            ignore_disable = "Y";
        }
        requestStr = String.format(Locale.US, "<REQUEST><PRODUCT_ID>P007</PRODUCT_ID><MODEL_NM>%s</MODEL_NM><FW_TYPE>Main</FW_TYPE><IMAGE_REV>00</IMAGE_REV><IMAGE_VER>%s</IMAGE_VER><KERNEL_VER></KERNEL_VER><ROOTFS_VER></ROOTFS_VER><DEVICE_ID>DEVICE001</DEVICE_ID><IGNORE_DISABLE>%s</IGNORE_DISABLE><COUNTRY_CODE>KR</COUNTRY_CODE></REQUEST>",
                model, fwVer, ignore_disable);

        Log.d(LOG_TAG, "getFWUpdateCheckRequest : "+requestStr);

        return requestStr;
    }


    /**
     * Null when the device or firmware data is missing, which makes sendFwDownloadLog return false
     * and stops the download.
     */
    String getFWDownloadStartRequest () {
        String requestStr = null;

        DeviceModel dInfo = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        FWDataModel fwInfo = PocketPhotoDoc.getInstance().getCurrentFWDataModel();
        if ( (dInfo == null) || (fwInfo == null) ) {
            return null;
        }
        String model = DataParseHelper.getInstance().getModelTypeToString(dInfo.getDeviceModelType());

        requestStr = String.format(Locale.US, "<REQUEST><REQ_ID>%s</REQ_ID><PRODUCT_ID>P007</PRODUCT_ID><MODEL_NM>%s</MODEL_NM><FW_TYPE>Main</FW_TYPE><IMAGE_DIR>%s</IMAGE_DIR><IMAGE_NAME>%s</IMAGE_NAME></REQUEST>",
                fwInfo.getReqID(), model, fwInfo.getImageDir(), fwInfo.getImageName());

        Log.d(LOG_TAG, "getFWDownloadStartRequest : "+requestStr);

        return requestStr;
    }


    /**
     * The result element is added only when bSuccess is true, and the closing tag is appended
     * afterwards, so the XML is complete in both cases.
     */
    String getFWDownloadEndRequest (boolean bSuccess) {
        String requestStr = "";


        DeviceModel dInfo = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        FWDataModel fwInfo = PocketPhotoDoc.getInstance().getCurrentFWDataModel();
        if ( (dInfo == null) || (fwInfo == null) ) {
            return null;
        }
        String model = DataParseHelper.getInstance().getModelTypeToString(dInfo.getDeviceModelType());
        requestStr = String.format( Locale.US, "<REQUEST><REQ_ID>%s</REQ_ID><PRODUCT_ID>P007</PRODUCT_ID>" +
                        "<MODEL_NM>%s</MODEL_NM><FW_TYPE>Main</FW_TYPE>" +
                        "<IMAGE_DIR>%s</IMAGE_DIR>" +
                        "<IMAGE_NAME>%s</IMAGE_NAME>",
                fwInfo.getReqID(), model, fwInfo.getImageDir(), fwInfo.getImageName() );
        if ( bSuccess ) {
            requestStr = requestStr + "<DEVICE_DW_RESULT >SUCCESS</DEVICE_DW_RESULT >";
        }
        requestStr = requestStr + "</REQUEST>";

        Log.d(LOG_TAG, "getFWDownloadEndRequest : "+requestStr);

        return requestStr;
    }
}
