/*
 * Describes a named rank with a score range, read from and written to org.json under id, name,
 * score_min and score_max, singly or as lists.
 */
package com.teldezo.quiz.model;

import com.common.log.ErrorLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rank {

    private static final String logTag = Rank.class.getSimpleName();
    public int id;
    public String name;
    public long minScore;
    public long maxScore;

    /**
     * Every key is optional: missing numbers become 0 and a missing name becomes empty, so any
     * non-null object yields a Rank. Example: {"id":2,"score_min":100} gives id 2, an empty name,
     * minScore 100 and maxScore 0.
     */
    public static Rank fromJson(JSONObject json){
        Rank ret = null;
        try{
            int id = json.optInt("id");
            String name = json.optString("name");
            long scoreMin = json.optLong("score_min");
            long scoreMax = json.optLong("score_max");
            ret = new Rank();
            ret.id = id;
            ret.name = name;
            ret.minScore = scoreMin;
            ret.maxScore = scoreMax;
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "serialize", ex);
        }
        return ret;
    }

    /**
     * A null array gives null and an empty array an empty list. A non-object element throws and
     * returns the ranks collected so far.
     */
    public static ArrayList<Rank> listFromJson(JSONArray list){
        ArrayList<Rank> ret = null;
        try{
            if(list != null){
                ret = new ArrayList<Rank>();
                for(int i = 0; i < list.length(); i++){
                    JSONObject json = list.getJSONObject(i);
                    if(json != null){
                        Rank rank = Rank.fromJson(json);
                        if(rank != null){
                            ret.add(rank);
                        }
                    }
                }
            }
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "deserialize", ex);
        }
        return ret;
    }

    /**
     * Returns null, not an empty array, for a null or empty list. A null element throws and
     * returns the array built up to it.
     */
    public static JSONArray listToJson(ArrayList<Rank> list){
        JSONArray ret = null;
        try{
            if((list != null) && (list.size() != 0)){
                ret = new JSONArray();
                for(int i = 0; i < list.size(); i++){
                    JSONObject json = list.get(i).toJson();
                    if(json != null){
                        ret.put(json);
                    }
                }
            }
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "deserialize", ex);
        }
        return ret;
    }

    /**
     * Always returns an object. A null name drops its key, which fromJson reads back as an empty
     * name.
     */
    public JSONObject toJson(){
        JSONObject ret = new JSONObject();
        try{
            ret.put("id", id);
            ret.put("name", name);
            ret.put("score_min", minScore);
            ret.put("score_max", maxScore);
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "serialize", ex);
        }
        return ret;
    }

}
