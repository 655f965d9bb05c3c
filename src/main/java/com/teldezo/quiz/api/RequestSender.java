package com.teldezo.quiz.api;

import android.os.Bundle;

import b.ab;
import b.q;
import b.t;
import b.w;
import b.z;

import com.common.log.ErrorLogger;
import com.base.hash.Md5Hash;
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
                    signatureBuilder.append(key).append("=").append(bundle.get(key));
                }

                signature = Md5Hash.md5(signatureBuilder.toString());
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        return signature;
    }

    private String sendPostRequest(String url, Bundle params, String token){
        String rs = null;
        try {
            q.a_2 builder = new q.a_2();
            for (String key : params.keySet()) {
                builder.a(key, String.valueOf(params.get(key)));
            }
            q formParams = builder.a();
            z request = new z.a_2()
                    .a("Token", token)
                    .a(url)
                    .a(formParams)
                    .a();
            ErrorLogger.log(TAG, request.a().a().toString());

            w client = new w.a_2()
                    .a(5, TimeUnit.SECONDS)
                    .c(5, TimeUnit.SECONDS)
                    .b(5, TimeUnit.SECONDS)
                    .a();
            ab response = client.a(request).a();

            if (response != null && response.c()) {
                rs = response.f().d();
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
            t.a_2 urlBuilder = t.e(url).o();
            Iterator<String> iterators = params.keySet().iterator();
            while (iterators.hasNext()){
                String key = iterators.next();
                urlBuilder.a(key, String.valueOf(params.get(key)));
            }
            String requestUrl = urlBuilder.c().toString();

            z request = new z.a_2()
                    .a("Token", token)
                    .a(requestUrl)
                    .a();

            // The full request URL carries the app key and signature, so only the base URL is logged
            ErrorLogger.log(TAG, url);

            w client = new w.a_2()
                    .a(5, TimeUnit.SECONDS)
                    .c(5, TimeUnit.SECONDS)
                    .b(5, TimeUnit.SECONDS)
                    .a();
            ab response = client.a(request).a();

            if (response != null && response.c()) {
                rs = response.f().d();
            }
        } catch (Exception e) {
            ErrorLogger.logError(TAG, "sendOKHTTPRequest", e);
        }
        return rs;
    }

    private Bundle attachParams(Bundle params) {
        Bundle bundle = null;
        try {
            bundle = params != null ? new Bundle(params) : new Bundle();

            if (bundle.getString("lang") == null) {
                String countryCode = AppCache.getCountryCode();
                bundle.putString("lang", countryCode);
            }

            bundle.putString("platform", "android");
            bundle.putString("appkey", "YOUR_APP_KEY");
            bundle.putString("version", AppUtils.getShortVersion());

            long dt = System.currentTimeMillis();
            String ds = String.valueOf(dt);
            bundle.putString("timestamp", ds);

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

    public String request(String url, Bundle params, int method){
        return doSync(url, params, method);
    }
}
