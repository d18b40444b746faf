/*
 * Sends remote commands to a server chosen by environment and returns the decoded replies. Static
 * fields hold the active base URL, service id and chat URL, and initUrlWS switches them together.
 * A single instance, created lazily, keeps the session id and user-agent that go on every request.
 * makeCall serializes a command with BriveRen, posts it to the base URL plus "service/api", reads
 * the whole reply into memory and decodes it with BriveRen, returning null if any step throws.
 * Call initUrlWS before the first request, since makeCall reads the base URL each time it runs.
 */
package com.drarirex.services;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import briveren.BriveRen;

public class BRIVERENManager {

    private String userAgent;
    public final static String K_S_WEB_SERVER_URL_DEV = "http://m.dev.shop.example/";
    public final static String K_S_WEB_SERVER_URL_INT = "http://m.int.shop.example/";
    public final static String K_S_WEB_SERVER_URL_PROD = "http://m.shop.example/";
    /**
     * Active base URL, read by makeCall on every call; it stays on the dev server until initUrlWS
     * picks another.
     */
    public static String K_S_WEB_SERVER_URL = K_S_WEB_SERVER_URL_DEV;
    private static BRIVERENManager instance;
    private String sessionID;
    /**
     * Selectors accepted by initUrlWS; the int and prod service ids are both 13.
     */
    public static final int K_I_URL_PROD = 0;
    public static final int K_I_URL_INT = 1;
    public static final int K_I_URL_DEV = 2;
    public static final int K_I_SERVICE_ID_PROD = 13;
    public static final int K_I_SERVICE_ID_INT = 13;
    public static final int K_I_SERVICE_ID_DEV = 11;
    public static int K_I_URL_TYPE = K_I_URL_DEV;
    public static int K_I_SERVICE_ID = K_I_SERVICE_ID_DEV;
    /**
     * Built once at class load from the dev URL, so it follows a later environment change only
     * because initUrlWS rebuilds it.
     */
    public static String URL_CHAT = K_S_WEB_SERVER_URL + "neochat";


    /**
     * Any value other than 0, 1 or 2 falls back to the dev URL and id, while K_I_URL_TYPE keeps
     * the raw value; e.g. initUrlWS(7) leaves the type at 7 but targets dev.
     */
    public static void initUrlWS(int serviceType){
        K_I_URL_TYPE = serviceType;
        switch(K_I_URL_TYPE){
            case K_I_URL_PROD:
                K_S_WEB_SERVER_URL = K_S_WEB_SERVER_URL_PROD;
                K_I_SERVICE_ID = K_I_SERVICE_ID_PROD;
                break;
            case K_I_URL_INT:
                K_S_WEB_SERVER_URL = K_S_WEB_SERVER_URL_INT;
                K_I_SERVICE_ID = K_I_SERVICE_ID_INT;
                break;
            case K_I_URL_DEV:
                K_S_WEB_SERVER_URL = K_S_WEB_SERVER_URL_DEV;
                K_I_SERVICE_ID = K_I_SERVICE_ID_DEV;
                break;
            default:
                K_S_WEB_SERVER_URL = K_S_WEB_SERVER_URL_DEV;
                K_I_SERVICE_ID = K_I_SERVICE_ID_DEV;
                break;
        }
        URL_CHAT = K_S_WEB_SERVER_URL + "neochat";
    }

    private BRIVERENManager() {
        super();
    }

    /**
     * Synchronized so threads racing on the first call still share one instance.
     */
    public synchronized static BRIVERENManager getInstance() {
        if(instance == null){
            instance = new BRIVERENManager();
        }
        return instance;

    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setSessionId(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getSessionId() {
        return sessionID;
    }

    public Object makeCall(String cmd, Object[] objs) {

        Object result;

        try {
            String url = K_S_WEB_SERVER_URL + "service/api";
            byte[] data = BriveRen.dumpCall(cmd, objs);

            if (sessionID != null) {
                // The session id goes in as a path parameter, e.g. sessionID "abc" gives
                // ".../service/api;s=abc"; with no session the bare URL is used.
                url += ";s=" + sessionID;
            }

            // Sets a process-wide system property on every call, turning off connection
            // keep-alive.
            System.setProperty("http.keepAlive", "false");
            HttpClient client;
            client = new DefaultHttpClient();
            ByteArrayEntity entity = new ByteArrayEntity(data);

            HttpParams httpParams = client.getParams();
            // Without Expect: 100-continue the body goes out with the headers instead of waiting
            // for a go-ahead from the server.
            HttpProtocolParams.setUseExpectContinue(httpParams, false);
            entity.setContentType("application/briveren");

            HttpPost request = new HttpPost(url);
            // A null userAgent is sent as the text "Android : null".
            request.setHeader("user-agent", "Android" + " : " + userAgent);
            request.setEntity(entity);

            result = null;

            try {

                HttpResponse response = client.execute(request);
                HttpEntity responseEntity = response.getEntity();

                if (responseEntity != null) {
                    InputStream is = new BufferedHttpEntity(responseEntity).getContent();
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    byte[] sBuffer = new byte[512];
                    int c;
                    int readTotal = 0;
                    // Content length is -1 when the server sends none, so the check below also
                    // logs for such replies; a mismatch is only logged and the bytes are still
                    // decoded.
                    long size = responseEntity.getContentLength();

                    while ((c = is.read(sBuffer)) != -1) {
                        os.write(sBuffer, 0, c);
                        readTotal += c;
                    }

                    if (readTotal != size) {
                        Log.d("debug", "Wrong size");
                    }

                    is.close();
                    ByteArrayInputStream bais = new ByteArrayInputStream(os.toByteArray());
                    result = BriveRen.loadResponse(bais);
                    bais.close();
                }

                responseEntity.consumeContent();

            } catch (Exception e) {
                // A failure during the exchange or decoding shuts down this call's client and
                // gives a null result; the outer catch covers errors before sending, such as in
                // dumpCall.
                client.getConnectionManager().shutdown();
                e.printStackTrace();
                result = null;
            }

        } catch (Exception e2) {
            e2.printStackTrace();
            result = null;
        }

        // Null means a failure or a reply without a body, so callers must check it before casting.
        return result;
    }
}
