package com.sollara.android.sdk.api.common;

import android.content.Context;
import android.content.DialogInterface;

/**
 * API 요청에 대한 응답 코드 중 http 상태 관련 코드에 대한 처리
 */
public class HttpStatusAlertDialog {
	
	public static final int HTTP_STATUS_FAIL = 0; // error
	public static final int HTTP_STATUS_OK = 200; // 정상 응답 코드
	public static final int HTTP_STATUS_NOCONTENT = 204; // 정상응답, 응답데이터없음
	public static final int HTTP_STATUS_BAD_REQUEST = 400; // 파라메터 오류
	public static final int HTTP_STATUS_UNUSED = 306; // 정기 점검
	public static final int HTTP_STATUS_SERVICE_UNAVAILABLE = 503; // 요청 오류
	public static final int HTTP_STATUS_LOGIN_FAIL = 401; // 로그인 실패
	public static final int HTTP_STATUS_FORBIDDEN = 403; //접근 권한이 없음
	public static final int HTTP_STATUS_SERVER_BUSY = 410;
	public static final int HTTP_STATUS_SERVER_BUSY_SUCESS = 411;
	public static final int HTTP_STATUS_CONFLICT = 409;
	public static final int HTTP_STATUS_INTERNAL_SERVER_ERROR = 500;

	/**
	 * http 성공 코드 여부 반환. 실패 코드이면 알림 창을 띄운다(400 제외).
	 * @param context
	 * @param nStatus
	 * @return
	 */
	public static boolean checkStatus(Context context, int nStatus){
		// Only 200 and 204 return true. 400 returns false without a dialog, so the caller must
		// report it.
		boolean bLoginSuccess = false;
		
		switch(nStatus){
		case HTTP_STATUS_OK:
		case HTTP_STATUS_NOCONTENT:
			bLoginSuccess = true;
			break;
		case HTTP_STATUS_BAD_REQUEST:
			break;
		case HTTP_STATUS_UNUSED:
			SimpleAlertDialog.show(context, "알림", "정기 점검 입니다.");
			break;
		case HTTP_STATUS_SERVICE_UNAVAILABLE:
			SimpleAlertDialog.show(context, "알림", "요청 오류 입니다.");
			break;
		case HTTP_STATUS_FORBIDDEN:
			SimpleAlertDialog.show(context, "알림", "요청 권한이 없습니다.");
			break;
		case HTTP_STATUS_LOGIN_FAIL:
			// The listener only dismisses the dialog and adds no follow-up action.
			SimpleAlertDialog.show(context, "알림", "로그인을 실패했습니다.", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			break;
		case HTTP_STATUS_INTERNAL_SERVER_ERROR:
			SimpleAlertDialog.show(context, "알림", "서버에서 에러가 발생하였습니다.");
			break;
		// This covers 0 (HTTP_STATUS_FAIL) and every unlisted code, including 409, 410 and 411
		// declared above. All of them show the network message.
		default:
			SimpleAlertDialog.show(context, "알림", "네트워크 상태가 불안하거나 접속이 되어 있지 않습니다.");
		}
		
		return bLoginSuccess;
	}

}
