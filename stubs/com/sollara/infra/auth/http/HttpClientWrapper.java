// Stand-in for the Nate OpenSDK's HTTP client (not published; the type of XAuthSupportBase.http is never named
// in the code, twitter4j's name is used). It really performs the signed request with OkHttp, against the
// configured base address: the system property sollara.baseURL (e.g. http://127.0.0.1:8080), when set, takes
// the place of the scheme and host of the SDK's fixed https://openapi.nate.com and https://oauth.nate.com
// addresses. Form-encoded, multipart when a parameter holds a file.
package com.sollara.infra.auth.http;

import com.sollara.infra.auth.xauth.Authorization;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClientWrapper {
    public static final String BASE_URL_PROPERTY = "sollara.baseURL";
    private static final OkHttpClient sClient = new OkHttpClient();

    public HttpResponse request(RequestMethod method, String url, Authorization auth) throws IOException {
        return request(method, url, null, auth);
    }

    public HttpResponse request(RequestMethod method, String url, HttpParameter[] params, Authorization auth)
            throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        boolean hasFile = false;
        for (HttpParameter param : params == null ? new HttpParameter[0] : params) {
            if (param.getFile() != null) {
                hasFile = true;
                multipart.addFormDataPart(param.getName(), param.getFile().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), param.getFile()));
            } else {
                form.add(param.getName(), param.getValue());
                multipart.addFormDataPart(param.getName(), param.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(configured(url))
                .method(method.name(), hasFile ? multipart.build() : form.build());
        if (auth != null) {
            request.header("Authorization", auth.getAuthorizationHeader());
        }
        try (Response response = sClient.newCall(request.build()).execute()) {
            return new HttpResponse(response.code(), response.body().string());
        }
    }

    // the address with its scheme and host replaced by the configured base address, if one is set
    public static String configured(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        return base == null ? url : url.replaceFirst("^[a-zA-Z]+://[^/]+", base);
    }
}
