/*
 * Carries update settings: a version string, a force flag and a store link. Field defaults come
 * from AppUtils, and values are read from and written to update_version, update_force and
 * update_store.
 */
package com.teldezo.quiz.model;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class UpdateInfo {

    private static final String logTag = UpdateInfo.class.getSimpleName();
    public String version = AppUtils.getShortVersion();
    public boolean force = false;
    public String store = AppUtils.getStoreUrl();
    public ArrayList<String> storeList = null;

    /**
     * The AppUtils defaults set at construction are overwritten with whatever optString returns.
     * An absent key therefore replaces them with an empty string rather than keeping the default,
     * and storeList stays null after parsing.
     */
    public static UpdateInfo fromJson(JSONObject json){
        UpdateInfo ret = null;
        try{
            String version = json.optString("update_version");
            boolean force = json.optBoolean("update_force");
            String store = json.optString("update_store");
            ret = new UpdateInfo();
            ret.version = version;
            ret.force = force;
            ret.store = store;
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "serialize", ex);
        }
        return ret;
    }

    public JSONObject toJson(){
        JSONObject ret = new JSONObject();
        try{
            ret.put("update_version", version);
            ret.put("update_force", force);
            ret.put("update_store", store);
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "serialize", ex);
        }
        return ret;
    }
}
