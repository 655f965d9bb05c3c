/*
 * Pairs a count with an amount, carried in JSON as num and money, and converts single records and
 * lists to and from org.json.
 */
package com.teldezo.quiz.model;

import com.common.log.ErrorLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Payout {

    private static final String logTag = Payout.class.getSimpleName();
    public int count;
    public int amount;

    /**
     * Missing or non-numeric values default to 0 through optInt, so any non-null object yields a
     * Payout. Example: {"num":"3","money":50} gives count 3 and amount 50, since optInt turns
     * numeric strings into numbers.
     */
    public static Payout fromJson(JSONObject json){
        Payout ret = null;
        try{
            int count = json.optInt("num");
            int amount = json.optInt("money");
            ret = new Payout();
            ret.count = count;
            ret.amount = amount;
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "serialize", ex);
        }
        return ret;
    }

    /**
     * A null array gives null and an empty array an empty list. A non-object element throws and
     * returns the payouts collected so far.
     */
    public static ArrayList<Payout> listFromJson(JSONArray list){
        ArrayList<Payout> ret = null;
        try{
            if(list != null){
                ret = new ArrayList<Payout>();
                for(int i = 0; i < list.length(); i++){
                    JSONObject json = list.getJSONObject(i);
                    if(json != null){
                        Payout payout = Payout.fromJson(json);
                        if(payout != null){
                            ret.add(payout);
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
     * Returns null, not an empty array, for a null or empty list, so callers must handle null. A
     * null element throws and returns the array built up to it.
     */
    public static JSONArray listToJson(ArrayList<Payout> list){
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
     * Always returns an object holding both keys, since the int fields cannot be null.
     */
    public JSONObject toJson(){
        JSONObject ret = new JSONObject();
        try{
            ret.put("num", count);
            ret.put("money", amount);
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "serialize", ex);
        }
        return ret;
    }

}
