/*
 * Converts a country record between org.json objects and a plain field holder. fromJson and toJson
 * use the same keys, so description travels as "descript", the three labels as "thousand",
 * "million" and "billion", and flagUrl as "flag". listFromJson and listToJson apply these per
 * element and skip null results. Every method logs and swallows exceptions instead of throwing.
 */
package com.teldezo.quiz.model;

import com.common.log.ErrorLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Country {

    private static final String logTag = Country.class.getSimpleName();
    public int id;
    public String name;
    public String description;
    public String code;
    public String currency;
    public String thousandLabel;
    public String millionLabel;
    public String billionLabel;
    public String flagUrl;
    public boolean visible;

    /**
     * Missing keys fall back to the opt defaults of 0, an empty string or false, so even an empty
     * object yields a Country. A null json throws inside the try, is logged, and gives null.
     */
    public static Country fromJson(JSONObject json){
        Country ret = null;
        try{
            int id = json.optInt("id");
            String name = json.optString("name");
            String descript = json.optString("descript");
            String code = json.optString("code");
            String currency = json.optString("currency");
            String thousand = json.optString("thousand");
            String million = json.optString("million");
            String billion = json.optString("billion");
            String flag = json.optString("flag");
            boolean visible = json.optBoolean("visible");
            ret = new Country();
            ret.id = id;
            ret.name = name;
            ret.description = descript;
            ret.code = code;
            ret.currency = currency;
            ret.thousandLabel = thousand;
            ret.millionLabel = million;
            ret.billionLabel = billion;
            ret.flagUrl = flag;
            ret.visible = visible;
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "serialize", ex);
        }
        return ret;
    }

    /**
     * Returns null for a null array and an empty list for an empty one. An element that is not an
     * object makes getJSONObject throw, which ends the loop and returns the partial list built so
     * far.
     */
    public static ArrayList<Country> listFromJson(JSONArray list){
        ArrayList<Country> ret = null;
        try{
            if(list != null){
                ret = new ArrayList<Country>();
                for(int i = 0; i < list.length(); i++){
                    JSONObject json = list.getJSONObject(i);
                    if(json != null){
                        Country country = Country.fromJson(json);
                        if(country != null){
                            ret.add(country);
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
     * Returns null, not an empty array, when the list is null or empty. A null element throws on
     * toJson, and the array built up to that point is returned.
     */
    public static JSONArray listToJson(ArrayList<Country> list){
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
     * Always returns an object, and a failing put leaves only the keys written before it.
     * org.json's put removes a key whose value is null, so a null string field is left out and
     * fromJson reads it back as an empty string.
     */
    public JSONObject toJson(){
        JSONObject ret = new JSONObject();
        try{
            ret.put("id", id);
            ret.put("name", name);
            ret.put("descript", description);
            ret.put("code", code);
            ret.put("currency", currency);
            ret.put("thousand", thousandLabel);
            ret.put("million", millionLabel);
            ret.put("billion", billionLabel);
            ret.put("flag", flagUrl);
            ret.put("visible", visible);
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "serialize", ex);
        }
        return ret;
    }
}
