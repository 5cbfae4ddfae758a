/*
 * Builds and shows the app's dialogs and toasts. The progress and message dialogs all go through
 * the PPProgressDialogFragment or PPSimpleDialogFragment builders. Each public method sets the
 * message, title, button texts, cancelability and request code as needed, shows the dialog with
 * showAllowingStateLoss and returns the DialogFragment the builder yields. Overloads without a
 * cancel flag pass false. The date picker reads the selected photo's date from PocketPhotoDoc, and
 * the context-free toasts use PocketPhotoDoc's context.
 */
package com.lge.media.lgpocketphoto.utill;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.custom.dialog.PPProgressDialogFragment;
import com.lge.media.lgpocketphoto.custom.dialog.PPSimpleDialogFragment;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public class DialogUtils {

    /**
     * PPProgressDialogFragment.ProgressDialogBuilder 반환
     * PPProgressDialogFragment 사용 시 dialog builder를 얻기위한 메서드.
     */
    private static PPProgressDialogFragment.ProgressDialogBuilder getProgressDialogBuilder(Context context, FragmentManager fragmentManager){
        // Both builder helpers are private, so every dialog built here goes through these two
        // factories.
        return PPProgressDialogFragment.createBuilder(context, fragmentManager);
    }

    /**
     * PPSimpleDialogFragment.DialogBuilder 반환
     * PPSimpleDialogFragment 사용 시 dialog builder를 얻기위한 메서드.
     */
    private static PPSimpleDialogFragment.DialogBuilder getSimpleDialogBuilder(Context context, FragmentManager fragmentManager){
        return PPSimpleDialogFragment.createBuilder(context, fragmentManager);
    }

    /**
     * 프로그레스 다이얼로그
     *
     * @param context
     * @param message
     */
    public static DialogFragment showProgressDialog(Context context, FragmentManager fragmentManager, String message) {
        // Neither a back press nor an outside touch dismisses it, so the caller has to dismiss the
        // returned fragment itself.
        return getProgressDialogBuilder(context, fragmentManager)
                .setMessage(message)
                .setCancelable(false)
                .setCancelableOnTouchOutside(false)
                .showAllowingStateLoss();
    }

    /**
     * 자동 연결 사용시 프로그레스 다이얼로그
     *
     * @param context
     * @param message
     */
    public static DialogFragment showAutoConnectProgressDialog(Context context, FragmentManager fragmentManager, String message) {
        // Same as showProgressDialog, except that setIsAutoConnect(true) is also passed to the
        // builder.
        return getProgressDialogBuilder(context, fragmentManager)
                .setMessage(message)
                .setIsAutoConnect(true)
                .setCancelable(false)
                .setCancelableOnTouchOutside(false)
                .showAllowingStateLoss();
    }

    /**
     * 1버튼 간단 다이얼로그
     *
     * @param context
     * @param title
     * @param message
     * @param positiveButtonText
     * @param requestCode
     */
    public static DialogFragment showOneBtnSimpleDialog(Context context, FragmentManager fragmentManager, String title, String message, String positiveButtonText, int requestCode) {
        // Delegates with cancel set to false, so the dialog cannot be dismissed by a back press or
        // an outside touch.
        return showOneBtnSimpleDialog(context, fragmentManager,  title, message, positiveButtonText, false, requestCode);
    }
    /**
     * The cancel flag drives both setCancelable and setCancelableOnTouchOutside, so the two cannot
     * be set separately here.
     */
    public static DialogFragment showOneBtnSimpleDialog(Context context, FragmentManager fragmentManager, String title, String message, String positiveButtonText, boolean cancel, int requestCode) {
        return getSimpleDialogBuilder(context, fragmentManager)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButtonText(positiveButtonText)
                .setCancelable(cancel)
                .setCancelableOnTouchOutside(cancel)
                .setRequestCode(requestCode)
                .showAllowingStateLoss();
    }

    /**
     * 2버튼 간단 다이얼로그
     *
     * @param context
     * @param title
     * @param message
     * @param negativeButtonText
     * @param positiveButtonText
     * @param requestCode
     */
    public static DialogFragment showTwoBtnSimpleDialog(Context context, FragmentManager fragmentManager, String title, String message, String negativeButtonText, String positiveButtonText, int requestCode) {
        // Delegates with cancel set to false, like the one-button overload.
        return showTwoBtnSimpleDialog(context, fragmentManager, title, message, negativeButtonText, positiveButtonText, false, requestCode);
    }

    /**
     * Sets a negative button text as well; otherwise built the same way as the one-button form.
     */
    public static DialogFragment showTwoBtnSimpleDialog(Context context, FragmentManager fragmentManager, String title, String message, String negativeButtonText, String positiveButtonText, boolean cancel, int requestCode) {
        return getSimpleDialogBuilder(context, fragmentManager)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButtonText(negativeButtonText)
                .setPositiveButtonText(positiveButtonText)
                .setCancelable(cancel)
                .setCancelableOnTouchOutside(cancel)
                .setRequestCode(requestCode)
                .showAllowingStateLoss();
    }

    /**
     * html 메시지 1버튼 다이얼로그
     *
     * @param context
     * @param title
     * @param customView
     * @param message
     * @param positiveButtonText
     * @param cancel
     * @param requestCode
     */

    public static DialogFragment showHtmlMsgOneButtonDialog(Context context, FragmentManager fragmentManager, String title, int customView, String message, String positiveButtonText, boolean cancel, int requestCode) {

        // The message is set through setHtmlMessage rather than setMessage, with a fixed message
        // size of 14 and the int customView handed to setCustomView.
        return getSimpleDialogBuilder(context, fragmentManager)
                .setTitle(title)
                .setCustomView(customView)
                .setHtmlMessage(message)
                .setMessageSize(14)
                .setPositiveButtonText(positiveButtonText)
                .setCancelable(cancel)
                .setCancelableOnTouchOutside(cancel)
                .setRequestCode(requestCode)
                .showAllowingStateLoss();
    }

    /**
     * html 메시지 2버튼 다이얼로그
     *
     * @param context
     * @param title
     * @param customView
     * @param message
     * @param negativeButtonText
     * @param positiveButtonText
     * @param cancel
     * @param requestCode
     */
    public static DialogFragment showHtmlMsgTwoButtonDialog(Context context, FragmentManager fragmentManager, String title, int customView, String message, String negativeButtonText, String positiveButtonText, boolean cancel, int requestCode) {

        // The two-button HTML form, with the same fixed size of 14 and the same custom view
        // handling as the one-button form.
        return getSimpleDialogBuilder(context, fragmentManager)
                .setTitle(title)
                .setCustomView(customView)
                .setHtmlMessage(message)
                .setMessageSize(14)
                .setNegativeButtonText(negativeButtonText)
                .setPositiveButtonText(positiveButtonText)
                .setCancelable(cancel)
                .setCancelableOnTouchOutside(cancel)
                .setRequestCode(requestCode)
                .showAllowingStateLoss();
    }

    /**
     * html 메시지 3버튼 다이얼로그
     *
     * @param context
     * @param title
     * @param customView
     * @param message
     * @param negativeButtonText
     * @param neutralButtonText
     * @param positiveButtonText
     * @param cancel
     * @param requestCode
     */
    public static DialogFragment showHtmlMsgThreeButtonDialog(Context context, FragmentManager fragmentManager, String title, int customView, String message, String negativeButtonText, String neutralButtonText, String positiveButtonText, boolean cancel, int requestCode) {

        // The three-button HTML form, which adds a neutral button text to the negative and
        // positive ones.
        return getSimpleDialogBuilder(context, fragmentManager)
                .setTitle(title)
                .setCustomView(customView)
                .setHtmlMessage(message)
                .setMessageSize(14)
                .setNegativeButtonText(negativeButtonText)
                .setNeutralButtonText(neutralButtonText)
                .setPositiveButtonText(positiveButtonText)
                .setCancelable(cancel)
                .setCancelableOnTouchOutside(cancel)
                .setRequestCode(requestCode)
                .showAllowingStateLoss();
    }

    /**
     * 3버튼 간단 다이얼로그
     *
     * @param context
     * @param title
     * @param message
     * @param negativeButtonText
     * @param neutralButtonText
     * @param positiveButtonText
     * @param requestCode
     */
    public static DialogFragment showThreeBtnSimpleDialog(Context context, FragmentManager fragmentManager, String title, String message, String negativeButtonText, String neutralButtonText, String positiveButtonText, int requestCode) {

        // Unlike the other simple dialogs it has no cancel overload and is always non-cancelable.
        return getSimpleDialogBuilder(context, fragmentManager)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButtonText(negativeButtonText)
                .setNeutralButtonText(neutralButtonText)
                .setPositiveButtonText(positiveButtonText)
                .setCancelable(false)
                .setCancelableOnTouchOutside(false)
                .setRequestCode(requestCode)
                .showAllowingStateLoss();
    }

    /**
     * Takes the framework android.app.FragmentManager, unlike the support FragmentManager that the
     * other dialog methods take.
     */
    public static void showDatePickerDialog(android.app.FragmentManager fragmentManager,  DatePickerDialog.OnDateSetListener onDateSetListener, DialogInterface.OnDismissListener onDismissListener) {
        long select_id = PocketPhotoDoc.getInstance().getSelectPhotoId();
        // getPhotoItems must return an item for the selected id; a null item would throw here.
        long select_time = PocketPhotoDoc.getInstance().getPhotoItems(select_id).getDate();
        Calendar calendar = Calendar.getInstance();
        // A stored date of 0 is treated as unset, so the calendar keeps today's date; any nonzero
        // millis value moves the calendar to that day.
        if(select_time != 0) {
            calendar.setTimeInMillis(select_time);
        }
        // Calendar.MONTH is zero-based (January is 0) and is passed to the picker unchanged.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setAccentColor(Utils.getColor(R.color.theme_signature_color));
        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
        datePickerDialog.setOnDismissListener(onDismissListener);

        // Shown under the tag "DatePickerDialog".
        datePickerDialog.show(fragmentManager, "DatePickerDialog");
    }

    /**
     * Every toast overload uses Toast.LENGTH_SHORT.
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The context-free overloads call PocketPhotoDoc.getInstance() before reading the static
     * context, the same order DataLoaderManager.getInstance uses.
     */
    public static void showToast(String text) {
        PocketPhotoDoc.getInstance();
        Toast.makeText(PocketPhotoDoc.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        PocketPhotoDoc.getInstance();
        Toast.makeText(PocketPhotoDoc.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
