/*
 * Parses friend entries with id, name, avatar and score from org.json objects, singly or as a
 * list, and drops any entry without an id.
 */
package com.teldezo.quiz.model;

import com.common.log.ErrorLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Friend {

    private static final String logTag = Friend.class.getSimpleName();
    public String id;
    public String name;
    public String avatar;
    public long score;

    /**
     * Returns null when the id is absent or empty, because optString gives an empty string for a
     * missing key. Other missing keys default to an empty string or 0, and a null json throws and
     * is logged.
     */
    public static Friend fromJson(JSONObject json){
        Friend ret = null;
        try{
            String pid = json.optString("id");
            String name = json.optString("name");
            String avatar = json.optString("avatar");
            long score = json.optLong("score");

            if(pid != null && !pid.isEmpty()) {
                ret = new Friend();
                ret.id = pid;
                ret.name = name;
                ret.avatar = avatar;
                ret.score = score;
            }
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "serialize", ex);
        }
        return ret;
    }

    /**
     * Builds null for a null array and an empty list for an empty one. Entries rejected by
     * fromJson are skipped, while a non-object element throws and returns whatever was collected
     * before it.
     */
    public static ArrayList<Friend> listFromJson(JSONArray list){
        ArrayList<Friend> ret = null;
        try{
            if(list != null){
                ret = new ArrayList<Friend>();
                for(int i = 0; i < list.length(); i++){
                    JSONObject json = list.getJSONObject(i);
                    if(json != null){
                        Friend player = Friend.fromJson(json);
                        if(player != null){
                            ret.add(player);
                        }
                    }
                }
            }
        }
        catch(Exception ex){
            ErrorLogger.log(Friend.logTag, "deserialize", ex);
        }
        return ret;
    }
}
