package com.sollara.android.sdk.api.common;

/**
 * Nate SDK에서 사용하는 전역변수값.
 */
public class NSDKConstants {

    /**
     * Log tag used when request methods log exceptions.
     */
    public static final String NSDK_TAG = "Nate OpenSDK";

    // 도메인 주소
    public static final String URL_PREFIX = "http://openapi.nate.com";
    /**
     * Paths below begin with "/" and are appended to a prefix without a separator. For example,
     * URL_PREFIX_SSL + URL_RetrieveFolderList yields the full request address, so neither the
     * prefix nor the paths may gain or lose a slash. MinihompyCommon always pairs its paths with
     * URL_PREFIX_SSL, whether the path segment reads RestApi or RestApiSSL.
     */
    public static final String URL_PREFIX_SSL = "https://openapi.nate.com";

    /**********************************
     * clog
     *********************************/
    public static final String URL_CLOG_HOMEINFO = "/OApi/RestApiSSL/CY/200800/gethomeinfo/v1"; // 홈 서비스 정보 조회
    /**
     * The clog paths share one segment pattern and differ only in the final operation name and
     * version. Changing a version suffix changes the endpoint called.
     */
    public static final String URL_CLOG_NOTE_LIST = "/OApi/RestApiSSL/CY/200800/getnotelist/v1"; // 포스트 목록 조회(사용자)
    public static final String URL_CLOG_NOTE = "/OApi/RestApiSSL/CY/200800/getnote/v1"; // 포스트 본문 조회
    public static final String URL_CLOG_ADD_NOTE = "/OApi/RestApiSSL/CY/200800/addnote/v1"; // 포스트 등록
    /**
     * The image upload goes through the FileApi segment rather than RestApiSSL, unlike the other
     * clog paths.
     */
    public static final String URL_CLOG_ADD_IMAGE = "/OApi/FileApi/CY/200800/addimage/v1"; // 이미지 등록
    public static final String URL_CLOG_DELETE_NOTE = "/OApi/RestApiSSL/CY/200800/deletenote/v1"; // 포스트 삭제
    public static final String URL_CLOG_NOTE_OPEN_TYPE = "/OApi/RestApiSSL/CY/200800/putnoteopentype/v1"; // 포스트 공개 타입 변경
    public static final String URL_CLOG_COMMENT_LIST = "/OApi/RestApiSSL/CY/200800/getcommentlist/v1"; // 코멘트 목록 조회
    public static final String URL_CLOG_COMMENT_ADD = "/OApi/RestApiSSL/CY/200800/addcomment/v1"; // 코멘트 등록
    public static final String URL_CLOG_COMMENT_DEL = "/OApi/RestApiSSL/CY/200800/deletecomment/v1"; // 코멘트 삭제

    /**********************************
     * cy minihompy
     *********************************/
    // 싸이 프로필 조회
    public static final String URL_CYWORLD_CYPROFILE = "/OApi/RestApiSSL/CY/200110/xml_RetrieveMemProfile/v1";
    // 일촌 리스트 조회
    public static final String URL_CYWORLD_ONE_DEG_ID = "/OApi/RestApiSSL/CY/200110/xml_RetrieveOnedegList/v1";
    // 일촌 리스트 조회(아이디)
    public static final String URL_CYWORLD_ONE_DEG_ID_LIST = "/OApi/RestApiSSL/CY/200110/xml_RetrieveOnedegListIds/v1";
    // 미니홈피 메뉴 요청
    public static final String URL_RetrieveMenuOpen = "/OApi/RestApi/CY/200110/xml_RetrieveMenuOpen/v1";
    // 미니홈피 폴더 메뉴 요청
    public static final String URL_RetrieveFolderList = "/OApi/RestApi/CY/200110/xml_RetrieveFolderList/v1";

    /**********************************
     * cy photo
     *********************************/
    // 포토 앨범의 목록 조회
    public static final String URL_RetrievePhotoItemList = "/OApi/RestApiSSL/CY/200110/xml_RetrievePhotoItemList/v1";
    // 포토 목록 조회
    public static final String URL_RetrievePhotoItem = "/OApi/RestApiSSL/CY/200110/xml_RetrievePhotoItem/v1";
    // 포토 댓글 리스트 조회
    public static final String URL_RetrievePhotoReplyList = "/OApi/RestApiSSL/CY/200110/xml_RetrievePhotoReplyList/v1";
    // 포토 등록
    public static final String URL_RegisterPhotoItem = "/OApi/RestApiSSL/CY/200110/xml_RegisterPhotoItem/v1";
    /**
     * This path has no numeric segment and ends in an uppercase V1, unlike its neighbours.
     */
    public static final String URL_CyPhotoUpload = "/OApi/CyPhotoRestApi/V1"; // 싸이 포토 등록 경로
    // 포토 코멘트 등록
    public static final String URL_RegisterPhotoReply = "/OApi/RestApiSSL/CY/200110/xml_RegisterPhotoReply/v1";

    /**********************************
     * cy diary
     *********************************/
    // 다이어리 아이템 정보 조회
    public static final String URL_RetrieveMyDiaryItemList = "/OApi/RestApiSSL/CY/200110/xml_RetrieveMyDiaryItemList/v1";
    // 다이어리 아이템 목록 조회
    public static final String URL_RetrieveMyDiaryItemsByDate = "/OApi/RestApiSSL/CY/200110/xml_RetrieveMyDiaryItemsByDate/v1";
    // 다이어리 댓글 리스트 조회
    public static final String URL_RetrieveMyDiaryReply = "/OApi/RestApiSSL/CY/200110/xml_RetrieveMyDiaryReply/v1";
    // 다이어리 아이템 등록
    public static final String URL_RegisterMyDiaryItem = "/OApi/RestApiSSL/CY/200110/xml_RegisterMyDiaryItem/v1";
    // 다이어리 댓글 등록
    public static final String URL_RegisterMyDiaryReply = "/OApi/RestApiSSL/CY/200110/xml_RegisterMyDiaryReply/v1";

    /**********************************
     * cy visitbook
     *********************************/
    // 방명록 리스트 조회
    public static final String URL_RetrieveVisitBookList = "/OApi/RestApiSSL/CY/200110/xml_RetrieveVisitBookList/v1";
    // 방명록 등록
    public static final String URL_RegisterVisitBookItem = "/OApi/RestApiSSL/CY/200110/xml_RegisterVisitBookItem/v1";
    // 방명록 답글 등록
    public static final String URL_RegisterVisitBookReply = "/OApi/RestApiSSL/CY/200110/xml_RegisterVisitBookReply/v1";

    /**********************************
     * nate on
     *********************************/
    // 쪽지 전송
    public static final String URL_NATEON_SEND_NOTE = "/OApi/RestApiSSL/ON/250060/nateon_SendNote/v1";
    // 메일 전송
    public static final String URL_NATEON_SEND_MAIL = "/OApi/SendMailRestApi/ON/250040/nateon_msgsend/v1";
    // 닉네임 수정
    public static final String URL_NATEON_MODIFY_NICKNAME = "/OApi/RestApiSSL/ON/250020/nateon_UpdateNickname/v1";
    // 프로필 이미지 변경
    public static final String URL_NATEON_MODIFY_PROFILE_IMAGE = "/OApi/NoMyImgRestApi/V1";
    // 자신의 정보 조회
    public static final String URL_NATEON_GETPFORILE = "/OApi/RestApiSSL/ON/250020/nateon_GetProfile/v1";
    // 친구 목록 조회
    public static final String URL_NATEON_GET_BUDDY_LIST = "/OApi/RestApiSSL/ON/250020/nateon_GetBuddyList/v1";
    // 친구 정보 조회
    public static final String URL_NATEON_GET_BUDDY_PROFILE = "/OApi/RestApiSSL/ON/250020/nateon_GetBuddyProfiles/v1";
    // 친구 추가 요청
    public static final String URL_NATEON_ADD_BUDDY = "/OApi/RestApiSSL/ON/250020/nateon_RequestBuddy/v1";

}
