/*
 * Sends signed HTTP requests and returns the response body as a string, or null. request passes
 * the URL through HttpEngine.serverUrl, and sendRequest then copies the parameters and adds lang,
 * platform, appkey, version, timestamp and an MD5 signature over all of them. It sends a GET for
 * method 2 and a POST for any other value, and makes a second attempt when the first body is null
 * or empty. Each attempt takes a fresh Token header from the signature.
 */
package com.teldezo.quiz.api;

import android.os.Bundle;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.common.log.ErrorLogger;
import com.base.hash.Md5Hash;
import com.teldezo.http.HttpEngine;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.util.AppUtils;

import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public final class RequestSender {
    private static final String TAG = RequestSender.class.getSimpleName();

    private static RequestSender instance = null;

    public static RequestSender getInstance() {
        if(instance == null) {
            instance = new RequestSender();
        }
        return instance;
    }

    // Hashes all parameters as key=value pairs in sorted key order
    private String buildSignature(Bundle bundle){
        String signature = null;

        if(bundle != null){
            try{
                Set<String> keySet = new TreeSet<String>(bundle.keySet());
                Iterator<String> iterator = keySet.iterator();

                StringBuilder signatureBuilder = new StringBuilder();

                while(iterator.hasNext()){
                    String key = iterator.next();
                    // Pairs are joined with no separator between them: keys b=2 and a=1 give
                    // "a=1b=2". A null value is appended as the text "null".
                    signatureBuilder.append(key).append("=").append(bundle.get(key));
                }

                signature = Md5Hash.md5(signatureBuilder.toString());
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        // Null when bundle is null or hashing throws, and the null is then stored as the signature
        // value.
        return signature;
    }

    private String sendPostRequest(String url, Bundle params, String token){
        String rs = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : params.keySet()) {
                // Every parameter becomes a form field; String.valueOf turns non-string values
                // into text.
                builder.add(key, String.valueOf(params.get(key)));
            }
            FormBody formParams = builder.build();
            Request request = new Request.Builder()
                    .addHeader("Token", token)
                    .url(url)
                    .post(formParams)
                    .build();
            ErrorLogger.log(TAG, request.url().url().toString());

            // A new client is built for each call with 5-second connect, write and read timeouts,
            // so a stalled phase fails the attempt after about 5 seconds.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .build();
            Response response = client.newCall(request).execute();

            // Only 2xx statuses yield a body; any other status leaves rs null, which sendRequest
            // counts as a failed attempt.
            if (response != null && response.isSuccessful()) {
                rs = response.body().string();
            }
        }
        catch(Exception e){
            ErrorLogger.logError(TAG, "sendPostOKHTTPRequest", e);
        }
        return rs;
    }

    private String sendGetRequest(String url, Bundle params, String token) {
        String rs = null;
        try {
            // HttpUrl.parse returns null for a malformed URL; the resulting exception is caught
            // below and the method returns null.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            Iterator<String> iterators = params.keySet().iterator();
            while (iterators.hasNext()){
                String key = iterators.next();
                urlBuilder.addQueryParameter(key, String.valueOf(params.get(key)));
            }
            String requestUrl = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .addHeader("Token", token)
                    .url(requestUrl)
                    .build();

            // The full request URL carries the app key and signature, so only the base URL is logged
            ErrorLogger.log(TAG, url);

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .build();
            Response response = client.newCall(request).execute();

            if (response != null && response.isSuccessful()) {
                rs = response.body().string();
            }
        } catch (Exception e) {
            ErrorLogger.logError(TAG, "sendOKHTTPRequest", e);
        }
        return rs;
    }

    private Bundle attachParams(Bundle params) {
        Bundle bundle = null;
        try {
            // Works on a copy, so the caller's Bundle gains none of the added keys.
            bundle = params != null ? new Bundle(params) : new Bundle();

            // A lang given by the caller is kept; only a missing one is filled from AppCache's
            // country code.
            if (bundle.getString("lang") == null) {
                String countryCode = AppCache.getCountryCode();
                bundle.putString("lang", countryCode);
            }

            bundle.putString("platform", "android");
            bundle.putString("appkey", "YOUR_APP_KEY");
            bundle.putString("version", AppUtils.getShortVersion());

            bundle.putString("timestamp", String.valueOf(System.currentTimeMillis()));

            // The signature is computed after every other field, timestamp included, and before
            // signature itself is added. It therefore covers every sent parameter except itself,
            // and any key put after this line would go unsigned.
            String signature = buildSignature(bundle);
            bundle.putString("signature", signature);
        }
        catch (Exception e) {
            ErrorLogger.logError(TAG, "attachParams", e);
        }
        return bundle;
    }

    // The token is a 12-character slice of the signature at a random offset
    private String getToken(Bundle params) {
        String token = null;
        try {
            String signature = params.getString("signature");
            if (signature != null && signature.length() != 0) {
                // nextInt(10) gives offsets 0 to 9, so the slice ends at index 12 to 21. For
                // example, offset 3 takes characters 3 through 14. A signature too short for the
                // slice throws, and the token stays null.
                int randomNumber = new Random().nextInt(10);
                token = signature.substring(randomNumber, randomNumber + 12);
            }
        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getToken", e);
        }
        return token;
    }

    private String sendRequest(String url, Bundle params, int method) {
        String rs = null;

        try {
            Bundle bundle = attachParams(params);

            // Makes at most two attempts and stops at the first non-empty body. attachParams runs
            // only once, so both attempts carry the same timestamp and signature, while getToken
            // runs on each attempt and may pick a different offset.
            int times = 2;
            while(times > 0) {
                try {
                    // 2 sends a GET request, any other value a POST request
                    if (method == 2) {
                        rs = sendGetRequest(url, bundle, getToken(bundle));
                    } else {
                        rs = sendPostRequest(url, bundle, getToken(bundle));
                    }
                }
                catch(Exception e) {
                    ErrorLogger.logError(TAG, "sendRequest", e);
                    break;
                }

                if(rs != null && rs.length() != 0) {
                    break;
                }
                times--;
            }
        }
        catch (Exception e) {
            ErrorLogger.logError(TAG, "sendRequest", e);
        }
        return rs;
    }

    /**
     * Adds one more catch around sendRequest; it does not change the result.
     */
    private String doSync(String url, Bundle params, int method) {
        String rs = null;
        try {
            rs = sendRequest(url, params, method);
        }
        catch(Exception e){
            ErrorLogger.logError(TAG, "doSync", e);
        }
        return rs;
    }

    /**
     * Public entry point. The URL is passed through HttpEngine.serverUrl before sending, and the
     * result is null when no attempt got a non-empty 2xx body. The work runs on the caller's
     * thread.
     */
    public String request(String url, Bundle params, int method){
        return doSync(HttpEngine.serverUrl(url), params, method);
    }
}
