/*
 * Lets the user edit the content of a QR code as a fixed list of seven rows held by
 * QRCodeListSetter, prefilled from the data and format name the hosting QRCodeActivity passes in.
 * onCreateView reads that data, and initialize fills the rows through parseDataToItems and then
 * calls refreshInputCount. refreshInputCount keeps a byte count, the small or large size tier and
 * the make menu state current. buildQRDataToString turns the checked rows into a MECARD string or
 * a bare tel:, mailto: or URL string, rewriting mQRFormat as it goes. generate hands that string,
 * the format name and the size tier back to the activity, and location rows resolve an address
 * asynchronously through checkLocation.
 */
package com.lge.media.lgpocketphoto.view;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lge.media.lgpocketphoto.PocketPhotoBaseActivity;
import com.lge.media.lgpocketphoto.QRCodeActivity;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.adapter.QRCodeListSetter;
import com.lge.media.lgpocketphoto.custom.SoftKeyboardCheckScrollView;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.QRCodeItem;
import com.lge.media.lgpocketphoto.utill.DialogUtils;
import com.lge.media.lgpocketphoto.utill.IAsyncDataListener;
import com.lge.media.lgpocketphoto.utill.ProgressAsyncTask;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Rows are addressed by position: 0 holds the When- note, 1 the address and geo coordinates, 2 the
 * N: name, 3 TEL:, 4 EMAIL:, 5 URL: and 6 the Memo- note, so parsing and building both need a list
 * of at least seven items in this order.
 */
public class QRGeneratorFragment extends BaseFragment {
    private static final String LOG_TAG = "QRGeneratorFragment";

    /**
     * Thresholds on the EUC-KR byte length of the checked rows' text: up to 50 bytes selects the
     * small tier, up to 120 the large tier, and above 120 generation is refused.
     */
    private static final int SMALL_QR_BYTES = 50;
    private static final int LARGE_QR_BYTES = 120;
    private static final int SHORT_URL_BYTES = 15;

    /**
     * Format names travel as strings through valueOf and toString, so renaming a constant changes
     * what the activity receives and what it can pass back.
     */
    public enum QRFormat {
        NONE, YOUTUBEURL, FACEBOOKURL,
        URL, GEO, MAIL, TEL, CARD, CARD_WITH_NO_URL, CARD_WITH_FACEBOOK, CARD_WITH_YOUTUBE,
        CARD_WITH_BOTH_URL, CARD_WITH_URL, CROP, CARD_WITH_NO_URL_GEO
    }

    public enum QRColor {
        NONE, GRAY, BLACK, SKY, GREEN, PINK
    }

    Context mContext;
    View mFragment;
    TextView mInputInfo;
    LinearLayout mQRSettingView;
    QRCodeListSetter mListSetter;
    SoftKeyboardCheckScrollView mScrollView;

    /**
     * Size tier reported to the activity when generating; refreshInputCount sets it to
     * SMALL_QR_BYTES or LARGE_QR_BYTES.
     */
    int mLimitByte = SMALL_QR_BYTES;
    String mQrCodeData = null;
    /**
     * Persists across calls: parseDataToItems reads it, and buildQRDataToString both reads and
     * rewrites it, so a build's result depends on the format loaded or built before it.
     */
    QRFormat mQRFormat = QRFormat.NONE;
    /**
     * Coordinates of the location row, set by parsing geo: data or by checkLocation, and written
     * out in the geo: tag.
     */
    double mLatitude = 0;
    double mLongitude = 0;

    /**
     * Cached by refreshInputCount so generate can refuse oversize content without recounting.
     */
    int mTotalBytes = 0;

    /**
     * Non-null only while a delayed focus clear is pending after the keyboard was hidden.
     */
    Handler mSKBCheckHandler = null;
    Runnable mSKBCheckRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView");

        mContext = getActivity();

        // Requires the hosting activity to be a QRCodeActivity; null data leaves the document's
        // rows unfilled.
        mQrCodeData = ((QRCodeActivity) getActivity()).mQrCodeData;
        String qrCodeFormat = ((QRCodeActivity) getActivity()).mQrCodeFormat;
        if (qrCodeFormat != null) {
            // valueOf throws IllegalArgumentException unless the string matches a constant name
            // exactly; a null name keeps NONE.
            mQRFormat = QRFormat.valueOf(qrCodeFormat);
        }

        mFragment = inflater.inflate(R.layout.fragment_generator_qr_view, container, false);
        mInputInfo = (TextView) mFragment.findViewById(R.id.id_info);

        mScrollView = (SoftKeyboardCheckScrollView) mFragment.findViewById(R.id.id_scroll);

        // Clears focus from the edit fields and makes the list container focusable in touch mode
        // so the container itself can hold focus.
        mSKBCheckRunnable = new Runnable() {
            @Override
            public void run() {
                allFocusClear();
                mQRSettingView.setFocusable(true);
                mQRSettingView.setFocusableInTouchMode(true);
            }
        };

        mScrollView.setOnSoftKeyboardStateChangeCallBack(new SoftKeyboardCheckScrollView.onSoftKeyboardStateChangeCallBack() {
            @Override
            public void onChange(boolean isKeyBoardVisible) {

                // Every keyboard state change cancels a pending clear, so reopening the keyboard
                // within 500 ms keeps focus where the user left it.
                if (mSKBCheckHandler != null) {
                    mSKBCheckHandler.removeCallbacks(mSKBCheckRunnable);
                    mSKBCheckHandler = null;
                }

                // Clear focus shortly after the soft keyboard is hidden
                if (isKeyBoardVisible == false) {
                    mSKBCheckHandler = new Handler();
                    mSKBCheckHandler.postDelayed(mSKBCheckRunnable, 500);
                }
            }
        });

        mQRSettingView = (LinearLayout) mFragment.findViewById(R.id.id_list);
        mQRSettingView.setFocusable(true);
        mQRSettingView.setFocusableInTouchMode(true);

        return mFragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((PocketPhotoBaseActivity) getActivity()).setTitle(R.string.desc_edit_qr_title);
    }

    @Override
    public void initialize() {
        // parseDataToItems fills the rows before the setter is built from them; refreshInputCount
        // then uses mListSetter and mInputInfo, so this must run after onCreateView.
        List<QRCodeItem> list = parseDataToItems(PocketPhotoDoc.getInstance().getQRCodeList());
        mListSetter = new QRCodeListSetter(mContext, this, mQRSettingView, list);

        refreshInputCount();
    }

    @Override
    public void finalize() {

    }

    public void fragmentVisible(int visible) {
        mFragment.setVisibility(visible);
    }

    public EditText getFocusEditText() {
        return mListSetter.getFocusEditText();
    }

    /**
     * Clears focus inside the list first, then on whichever edit field the setter still reports as
     * focused.
     */
    public void allFocusClear() {
        if (mListSetter != null) {
            mListSetter.allFocusClear();
        }

        EditText edit = getFocusEditText();
        if (edit != null) {
            edit.clearFocus();
        }
    }

    /**
     * Fills the given rows in place from mQrCodeData and returns the same list. Phone and mail
     * data drop their scheme prefix, while card data is split by tag, each value ending at the
     * next ';'.
     */
    public List<QRCodeItem> parseDataToItems(List<QRCodeItem> items) {
        Log.d(LOG_TAG, "parseDataToItems mQRFormat:" + mQRFormat);
        Log.d(LOG_TAG, "parseDataToItems mQrCodeData: " + mQrCodeData);

        if (mQrCodeData == null) return items;

        QRCodeItem item0 = items.get(0);
        QRCodeItem item1 = items.get(1);
        QRCodeItem item2 = items.get(2);
        QRCodeItem item3 = items.get(3);
        QRCodeItem item4 = items.get(4);
        QRCodeItem item5 = items.get(5);
        QRCodeItem item6 = items.get(6);

        // GEO shares the card branch because a location-only build keeps the MECARD string.
        switch (mQRFormat) {
            case TEL:
                Log.d(LOG_TAG, "parseDataToItems TEL");
                item3.setCheck(true);
                // Example: "tel:+123" gives index 0, plus 5 skips the prefix, leaving "123".
                String telDataSub = mQrCodeData.substring(mQrCodeData.indexOf("tel:+") + 5);
                item3.setInfo(telDataSub);
                break;
            case MAIL:
                Log.d(LOG_TAG, "parseDataToItems MAIL");
                item4.setCheck(true);
                String mailDataSub = mQrCodeData.substring(mQrCodeData.indexOf("mailto:") + 7);
                item4.setInfo(mailDataSub);
                break;
            case URL:
                Log.d(LOG_TAG, "parseDataToItems URL");
                item5.setCheck(true);
                item5.setInfo(mQrCodeData);
                break;
            case NONE:
                break;
            case GEO:
            case CARD:
            case CARD_WITH_URL:
            case CARD_WITH_FACEBOOK:
            case CARD_WITH_YOUTUBE:
            case CARD_WITH_BOTH_URL:
            case CARD_WITH_NO_URL:
                Log.d(LOG_TAG, "parseDataToItems CARD");
                // The checks below use > 0, so a tag at position 0 counts as absent; card strings
                // start with "MECARD:", so real tags sit further in.
                int idxN = mQrCodeData.indexOf("N:");
                int idxTEL = mQrCodeData.indexOf("TEL:");
                int idxGEO = mQrCodeData.indexOf("geo:");
                int idxEMAIL = mQrCodeData.indexOf("EMAIL:");
                int idxNOTE = mQrCodeData.indexOf("NOTE:");
                int idxURL = mQrCodeData.indexOf("URL:");

                if (idxN > 0) {
                    item2.setCheck(true);
                    // Example: in "MECARD: N:Ann;NOTE:;" idxN is 8, and the value runs from 10 to
                    // the next ';', giving "Ann".
                    String nameSub = mQrCodeData.substring(idxN + 2, mQrCodeData.indexOf(";", idxN));
                    item2.setInfo(nameSub);
                }

                if (idxTEL > 0) {
                    item3.setCheck(true);
                    String telDataSubIdx = mQrCodeData.substring(idxTEL + 4, mQrCodeData.indexOf(";", idxTEL));
                    item3.setInfo(telDataSubIdx);
                }

                if (idxGEO > 0) {
                    Log.d(LOG_TAG, "geo data parse");
                    item1.setCheck(true);
                    // Example: "geo:37.5,127.0;" gives latitude 37.5 between "geo:" and the comma,
                    // and longitude 127.0 between the comma and the next ';'. checkLocation then
                    // looks up the row's address without moving the map.
                    mLatitude = Double.parseDouble(mQrCodeData.substring(idxGEO + 4, mQrCodeData.indexOf(",", idxGEO)));
                    Log.d(LOG_TAG, "geo mLatitude: " + mLatitude);
                    mLongitude = Double.parseDouble(mQrCodeData.substring(mQrCodeData.indexOf(",", idxGEO) + 1, mQrCodeData.indexOf(";", mQrCodeData.indexOf(",", idxGEO))));
                    Log.d(LOG_TAG, "geo mLongitude: " + mLongitude);
                    checkLocation(mLongitude, mLatitude, false);
                }

                if (idxEMAIL > 0) {
                    item4.setCheck(true);
                    String emailDataSub = mQrCodeData.substring(idxEMAIL + 6, mQrCodeData.indexOf(";", idxEMAIL));
                    item4.setInfo(emailDataSub);
                }

                // A URL: tag is read only for the formats that carry one; other card formats can
                // hold a URL only as a url- note, parsed below.
                if (mQRFormat == QRFormat.CARD_WITH_URL
                        || mQRFormat == QRFormat.CARD_WITH_FACEBOOK
                        || mQRFormat == QRFormat.CARD_WITH_YOUTUBE
                        || mQRFormat == QRFormat.CARD_WITH_BOTH_URL) {
                    item5.setCheck(true);
                    String urlDataSub = mQrCodeData.substring(idxURL + 4, mQrCodeData.indexOf(";", idxURL));
                    item5.setInfo(urlDataSub);
                }

                // Parse the note tags such as memo, address, when and url
                if (idxNOTE > 0) {
                    Log.d(LOG_TAG, "noteIdx data parse");
                    List<String> noteStrs = new ArrayList<>();
                    noteStrs.add("Memo-");
                    noteStrs.add("Address-");
                    noteStrs.add("When-");
                    noteStrs.add("url-");

                    // Each note's text runs from after its tag to one character before the next
                    // tag later in this list that the data contains, dropping the separating
                    // space. The last note found runs to one character before the end, dropping
                    // the closing ';'. Example: "NOTE:Memo-hi When-fri;" yields memo "hi" and When
                    // "fri". Address- text only bounds the preceding note; row 1 is filled from
                    // geo: data.
                    for (int i = 0; i < noteStrs.size(); i++) {
                        boolean isNextFlag = false;
                        int nextMemoIdx = 0;

                        if (mQrCodeData.indexOf(noteStrs.get(i)) > 0) {
                            int curMemoIdx = mQrCodeData.indexOf(noteStrs.get(i));

                            for (int j = i + 1; j < noteStrs.size(); j++) {
                                if (mQrCodeData.indexOf(noteStrs.get(j)) > 0) {
                                    nextMemoIdx = mQrCodeData.indexOf(noteStrs.get(j));
                                    isNextFlag = true;
                                    break;
                                }
                            }

                            String memo = noteStrs.get(i);
                            String info;
                            if (isNextFlag) {
                                info = mQrCodeData.substring(curMemoIdx + memo.length(), nextMemoIdx - 1);
                            } else {
                                info = mQrCodeData.substring(curMemoIdx + memo.length(), mQrCodeData.length() - 1);
                            }

                            if (memo.equals("url-")) {
                                item5.setCheck(true);
                                item5.setInfo(info);
                            } else if (memo.equals("Memo-")) {
                                item6.setCheck(true);
                                item6.setInfo(info);
                            } else if (memo.equals("When-")) {
                                item0.setCheck(true);
                                item0.setInfo(info);
                            }
                        }
                    }
                }

                break;
        }

        return items;
    }

    /**
     * The count covers only the text of checked rows, not the tags buildQRDataToString adds. The
     * make menu starts enabled and is disabled when nothing is checked and the text is empty, or
     * when the count passes 120.
     */
    public void refreshInputCount() {
        mTotalBytes = getCurrentInputDataLength();
        String message = Utils.getStringFormat(R.string.qrcode_data_length, mTotalBytes);
        mInputInfo.setText(message);
        ((QRCodeActivity) mContext).setMakeMenuEnabled(true);

        if (mTotalBytes == 0 && mListSetter.getCheckItems() == 0) {
            ((QRCodeActivity) mContext).setMakeMenuEnabled(false);
        }

        if (mTotalBytes > LARGE_QR_BYTES) {
            // For Arabic the overflow note goes before the count message; otherwise it follows.
            String messageState = PocketPhotoDoc.getInstance().getCurrentLanguage().equals("ar")
                    ? Utils.getString(R.string.byte_over_info) + " " + message
                    : message + " " + Utils.getString(R.string.byte_over_info);

            mInputInfo.setText(messageState);
            mInputInfo.setTextColor(Utils.getColor(R.color.setting_sub_menu_info_error_color));
            ((QRCodeActivity) mContext).setMakeMenuEnabled(false);
        } else {
            mInputInfo.setTextColor(Utils.getColor(R.color.setting_sub_menu_info_font_color));
        }

        // Taken together these leave 50 for counts up to 50 and 120 for anything above. Example:
        // 30 bytes gives 50, 80 bytes gives 120, and 130 bytes gives 120 from either starting
        // tier.
        if (mLimitByte == SMALL_QR_BYTES && mTotalBytes > SMALL_QR_BYTES) {
            mLimitByte = LARGE_QR_BYTES;
        }
        if (mTotalBytes <= LARGE_QR_BYTES) {
            mLimitByte = LARGE_QR_BYTES;
        }
        if (mTotalBytes <= SMALL_QR_BYTES) {
            mLimitByte = SMALL_QR_BYTES;
        }
    }

    /**
     * Joins the info of checked rows in list order with no separator, which is all the byte count
     * measures.
     */
    private String getInfoStrings() {
        StringBuffer infoStr = new StringBuffer();
        List<QRCodeItem> list = mListSetter.getList();

        for (int i = 0; i < list.size(); i++) {
            QRCodeItem item = list.get(i);

            if (item.isCheck()) {
                infoStr.append(item.getInfo());
            }
        }

        return new String(infoStr);
    }

    private byte[] getCurrentInputDataToByteArray() {
        try {
            // EUC-KR counts Korean characters as two bytes and ASCII as one; if the encoding is
            // unsupported the count falls to 0.
            return (getInfoStrings()).getBytes("EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new byte[0];
    }

    private int getCurrentInputDataLength() {
        return getCurrentInputDataToByteArray().length;
    }

    /**
     * Row 1 is the location row; the list is redrawn to show the new check state.
     */
    public void setLocationEnabledCheck(boolean enabled) {
        QRCodeItem item = (QRCodeItem) mListSetter.getItem(1);
        item.setCheck(enabled);
        mListSetter.notifyDataSetChanged();
    }

    public LatLng getLatLng() {
        return new LatLng(mLatitude, mLongitude);
    }

    public Location getLocation() {
        // The provider name is only a label on this Location; latitude and longitude come from the
        // stored fields.
        Location curLoc = new Location("com.lge.media.lgpocketphoto");
        curLoc.setLatitude(mLatitude);
        curLoc.setLongitude(mLongitude);
        return curLoc;
    }

    public void onlySettingLatLng(LatLng latLng) {
        checkLocation(latLng.longitude, latLng.latitude, false);
    }

    /**
     * Coordinates are stored before the lookup starts, so getLatLng and getLocation reflect them
     * at once, while the address text arrives later in the callback.
     */
    public void checkLocation(double longitude, double latitude, final boolean isMoveMap) {
        mLatitude = latitude;
        mLongitude = longitude;

        Utils.asyncFindAddress(mContext, mLatitude, mLongitude, new IAsyncDataListener() {
            @Override
            public void onResult(Object obj) {
                // The result is read as a string array with a country code at index 0 and address
                // text at index 1; null means the lookup failed.
                String[] address = (String[]) obj;

                if (address != null) {
                    Log.d(LOG_TAG, "country: " + address[0]);

                    List<QRCodeItem> list = mListSetter.getList();
                    QRCodeItem item = list.get(1);
                    // The address becomes both value and hint of the location row, so
                    // buildQRDataToString sees it as non-empty and emits the Address- note and
                    // geo: tag.
                    item.setInfo(address[1]);
                    item.setHint(address[1]);
                    mListSetter.setList(list);

                    // The map fragment opens only when the caller asked for it and the country
                    // code is present and not "CN".
                    if (isMoveMap) {
                        if (address[0] != null && !address[0].equals("CN")) {
                            ((QRCodeActivity) mContext).showMapFragment();
                        }
                    }

                    mListSetter.notifyDataSetChanged();
                } else {
                    setLocationEnabledCheck(false);
                    DialogUtils.showToast(R.string.toast_msg_get_location_address_fail);
                }
            }
        });
    }

    /**
     * Starts from "MECARD: NOTE:", inserts card fields at a fixed index before NOTE: and appends
     * notes after it. A row takes part only when checked and its info is non-empty.
     */
    public String buildQRDataToString() {
        List<QRCodeItem> list = mListSetter.getList();

        QRCodeItem item0 = list.get(0);
        QRCodeItem item1 = list.get(1);
        QRCodeItem item2 = list.get(2);
        QRCodeItem item3 = list.get(3);
        QRCodeItem item4 = list.get(4);
        QRCodeItem item5 = list.get(5);
        QRCodeItem item6 = list.get(6);

        StringBuilder qrStr = new StringBuilder();

        boolean isAllNonCheck = true;
        qrStr.append("MECARD:");

        qrStr.append(" ");

        qrStr.append("NOTE:");
        // Card fields are inserted in front of the NOTE tag
        int qrStr_idx = qrStr.indexOf("NOTE:", 0);

        if (item2.isCheck()) {
            String info = item2.getInfo();
            if (info != null && !info.isEmpty()) {
                // A name turns an empty, phone or mail format into a card, while other formats are
                // left for later rows to decide.
                if (mQRFormat == QRFormat.NONE || mQRFormat == QRFormat.TEL || mQRFormat == QRFormat.MAIL) {
                    mQRFormat = QRFormat.CARD_WITH_NO_URL;
                }

                qrStr.insert(qrStr_idx, "N:" + item2.getInfo() + ";");
                isAllNonCheck = false;
            }
        }

        if (item3.isCheck()) {
            String info = item3.getInfo();
            if (info != null && !info.isEmpty()) {
                // TEL survives only when it was already the format, as after loading tel: data; a
                // fresh phone-only entry becomes a card.
                if (mQRFormat == QRFormat.NONE || mQRFormat == QRFormat.MAIL) {
                    mQRFormat = QRFormat.CARD_WITH_NO_URL;
                }

                qrStr.insert(qrStr_idx, "TEL:" + item3.getInfo() + ";");
                isAllNonCheck = false;
            }
        }

        if (item4.isCheck()) {
            String info = item4.getInfo();
            if (info != null && !info.isEmpty()) {
                // Email alone from NONE or MAIL keeps MAIL, which the switch below turns into a
                // bare mailto: string; after any other field it becomes a card.
                if (mQRFormat == QRFormat.NONE || mQRFormat == QRFormat.MAIL) {
                    mQRFormat = QRFormat.MAIL;
                } else {
                    mQRFormat = QRFormat.CARD_WITH_NO_URL;
                }

                qrStr.insert(qrStr_idx, "EMAIL:" + item4.getInfo() + ";");
                isAllNonCheck = false;
            }
        }

        if (item6.isCheck()) {
            String info = item6.getInfo();
            if (info != null && !info.isEmpty()) {
                mQRFormat = QRFormat.CARD_WITH_NO_URL;
                // The memo follows NOTE: directly with no space, which the note parser relies on
                // to find its start.
                qrStr.append("Memo-");
                qrStr.append(item6.getInfo());
                isAllNonCheck = false;
            }
        }

        if (item1.isCheck()) {
            String address = item1.getInfo();
            Log.d(LOG_TAG, "address: " + address);

            if (address != null && !address.isEmpty()) {
                // Location alone gives GEO, which the switch leaves as the full MECARD string.
                if (mQRFormat == QRFormat.NONE) {
                    mQRFormat = QRFormat.GEO;
                } else {
                    mQRFormat = QRFormat.CARD_WITH_NO_URL;
                }

                qrStr.append(" ");
                qrStr.append("Address-");
                qrStr.append(item1.getInfo());
                qrStr.append(" ");
                // Example: latitude 37.5 and longitude 127.0 give "geo:37.5,127.0;", the form
                // parseDataToItems reads back.
                qrStr.append("geo:" + Double.toString(mLatitude) + "," + Double.toString(mLongitude) + ";");
                isAllNonCheck = false;
            }
        }

        if (item0.isCheck()) {
            String when = item0.getInfo();
            if (when != null && !when.isEmpty()) {
                mQRFormat = QRFormat.CARD_WITH_NO_URL;

                qrStr.append(" ");
                qrStr.append("When-");
                qrStr.append(item0.getInfo());
                isAllNonCheck = false;
            }
        }

        if (item5.isCheck()) {
            String info = item5.getInfo();
            if (info != null && !info.isEmpty()) {
                // Only when the format is still NONE does a URL stand alone; otherwise it becomes
                // a URL: tag in a card.
                if (mQRFormat == QRFormat.NONE) {
                    mQRFormat = QRFormat.URL;
                } else {
                    mQRFormat = QRFormat.CARD_WITH_URL;
                }

                Log.d(LOG_TAG, "info: " + info);
                qrStr.insert(qrStr_idx, "URL:" + info + ";");
                isAllNonCheck = false;
            }
        }

        // With nothing usable the result is empty, though the switch below can still replace it.
        if (isAllNonCheck) {
            qrStr = new StringBuilder();
        } else {
            qrStr.append(';');
        }

        // TEL, MAIL and URL style formats discard the card and return the bare form. Example:
        // phone 123 with format TEL gives "tel:+123".
        switch (mQRFormat) {
            case TEL:
                qrStr = new StringBuilder("tel:+" + item3.getInfo());
                break;
            case MAIL:
                qrStr = new StringBuilder("mailto:" + item4.getInfo());
                break;
            case URL:
            case FACEBOOKURL:
            case YOUTUBEURL:
                qrStr = new StringBuilder(item5.getInfo());
                break;
            default:
                break;
        }

        return qrStr.toString();
    }

    public void generate() {
        // Relies on mTotalBytes from the last refreshInputCount, so the count must be refreshed
        // after every edit for this check to hold.
        if (mTotalBytes > LARGE_QR_BYTES) return;

        String message = Utils.getString(R.string.dialog_msg_generate_qr_code);

        new ProgressAsyncTask().run(mContext, message, new ProgressAsyncTask.OnTaskListener() {
            @Override
            public void onPrev(Intent intent) {
                Log.d(LOG_TAG, "onPrev");
            }

            @Override
            public void onData(Intent intent) {
                Log.d(LOG_TAG, "onData");

                // The string is built inside the task's data step and passed through the intent
                // extra for onPost to read back.
                String qr_str = buildQRDataToString();
                Log.d(LOG_TAG, "qr_str: " + qr_str);
                intent.putExtra("qr_code_result_response", qr_str);
            }

            @Override
            public void onPost(Intent intent) {
                // A null intent sends nothing; otherwise the activity gets the string, the format
                // name and whether the small tier was chosen.
                if (intent != null) {
                    ((QRCodeActivity) mContext).sendResultAndFinish(intent.getStringExtra("qr_code_result_response"), mQRFormat.toString(), mLimitByte == SMALL_QR_BYTES);
                }
            }
        });
    }

    /**
     * Nothing is saved here; the rows are rebuilt from the activity's data when the view is
     * created.
     */
    @Override
    public void saveResultData(Bundle outState) {

    }

    @Override
    public void requestResultUpdate(Bundle outState) {

    }

    @Override
    public void update(Observable o, Object arg) {

    }

    @Override
    public void update() {

    }
}
