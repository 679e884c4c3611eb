package com.dormerex.services;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.FileSystemUtil;
import com.dormerex.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * Base of the web service clients: HTTP over HttpURLConnection, each answer read whole and handed
 * on as an httpcore HttpResponse with a buffered entity. Calls never throw: a failure gives null,
 * false or an error result. One instance may be used from several threads.
 */
@SdkExportModules(SdkModule.None)
public abstract class WebServiceClient {

    private static final String TAG = WebServiceClient.class.getSimpleName();

    private final String mBaseUrl;

    /** URLs whose next response is kept for forgetResponse; a null value means none yet. */
    private final Map<String, HttpResponse> mRemembered = new HashMap<String, HttpResponse>();

    protected WebServiceClient(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    protected String getBaseUrl() {
        return mBaseUrl;
    }

    public WebServiceUrlBuilder newUrlBuilder() {
        return new WebServiceUrlBuilder(getBaseUrl());
    }

    /**
     * From now on the response of each request to exactly this URL is kept, until forgetResponse.
     */
    public void rememberResponse(String url) {
        synchronized (mRemembered) {
            mRemembered.put(url, null);
        }
    }

    /**
     * The last response kept for the URL (null when none came), and stops keeping it.
     */
    public HttpResponse forgetResponse(String url) {
        synchronized (mRemembered) {
            return mRemembered.remove(url);
        }
    }

    /**
     * The entity of a 2xx answer to a GET, else null.
     */
    public HttpEntity getUrl(String url) {
        return successEntity(execute("GET", url, null));
    }

    public boolean postContent(String url) {
        return postContent(url, (HttpEntity) null);
    }

    public boolean postContent(String url, String content) {
        return postContent(url, jsonEntity(content));
    }

    /**
     * True when the server answers 2xx.
     */
    public boolean postContent(String url, HttpEntity entity) {
        HttpResponse response = execute("POST", url, entity);
        return response != null && isSuccess(response);
    }

    public HttpEntity postContentForEntity(String url) {
        return postContentForEntity(url, (HttpEntity) null);
    }

    public HttpEntity postContentForEntity(String url, String content) {
        return postContentForEntity(url, jsonEntity(content));
    }

    /**
     * The entity of a 2xx answer to the POST, else null.
     */
    public HttpEntity postContentForEntity(String url, HttpEntity entity) {
        return successEntity(execute("POST", url, entity));
    }

    public ResultOrError<HttpEntity> postContentForResult(String url) {
        return postContentForResult(url, null);
    }

    /**
     * The entity of a 2xx answer, or an error with the HTTP status (NO_RESPONSE when none came).
     */
    public ResultOrError<HttpEntity> postContentForResult(String url, String content) {
        HttpResponse response = execute("POST", url, jsonEntity(content));
        if (response == null) {
            return new ResultOrError<HttpEntity>(
                    new WebServiceError(WebServiceError.NO_RESPONSE, "No response from " + url));
        }
        if (!isSuccess(response)) {
            return new ResultOrError<HttpEntity>(new WebServiceError(
                    response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase()));
        }
        return new ResultOrError<HttpEntity>(response.getEntity());
    }

    private static HttpEntity jsonEntity(String content) {
        if (content == null) {
            return null;
        }
        return new StringEntity(content, ContentType.create("application/json", "UTF-8"));
    }

    private static boolean isSuccess(HttpResponse response) {
        return response.getStatusLine().getStatusCode() / 100 == 2;
    }

    private static HttpEntity successEntity(HttpResponse response) {
        return response != null && isSuccess(response) ? response.getEntity() : null;
    }

    /**
     * Sends the request and reads the whole answer; null when no answer came.
     */
    protected HttpResponse execute(String method, String url, HttpEntity body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                Header type = body == null ? null : body.getContentType();
                if (type != null) {
                    connection.setRequestProperty("Content-Type", type.getValue());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    if (body != null) {
                        body.writeTo(out);
                    }
                }
            }
            int status = connection.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status,
                    connection.getResponseMessage());
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        response.addHeader(header.getKey(), value);
                    }
                }
            }
            ByteArrayEntity entity = new ByteArrayEntity(FileSystemUtil.readAll(
                    status >= 400 ? connection.getErrorStream() : connection.getInputStream()));
            entity.setContentType(connection.getContentType());
            response.setEntity(entity);
            Log.d(TAG, "%s %s -> %d", method, url, status);
            synchronized (mRemembered) {
                if (mRemembered.containsKey(url)) {
                    mRemembered.put(url, response);
                }
            }
            return response;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "%s %s failed: %s", method, url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
