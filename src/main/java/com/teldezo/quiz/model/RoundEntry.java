/*
 * Pairs a caption with a Player and that player's PlayerResult for one round, parsed from and
 * written to the keys caption, info and round.
 */
package com.teldezo.quiz.model;

import com.common.log.ErrorLogger;

import org.json.JSONObject;

public class RoundEntry {

    private static final String logTag = RoundEntry.class.getSimpleName();
    public String caption = null;
    public Player player = null;
    public PlayerResult round = null;

    /**
     * Returns null unless both info and round parse to non-null objects, so a missing nested
     * object or a player without an id discards the whole entry. A missing caption just becomes an
     * empty string.
     */
    public static RoundEntry fromJson(JSONObject json){
        RoundEntry ret = null;
        try{
            JSONObject jsonInfo = json.optJSONObject("info");
            Player info = null;
            if(jsonInfo != null) {
                info = Player.fromJson(jsonInfo);
            }

            JSONObject jsonRound = json.optJSONObject("round");
            PlayerResult round = null;
            if(jsonRound != null){
                round = PlayerResult.fromJson(jsonRound);
            }

            String caption = json.optString("caption");

            if((info != null) && (round != null)) {
                ret = new RoundEntry();
                ret.caption = caption;
                ret.player = info;
                ret.round = round;
            }
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "serialize", ex);
        }
        return ret;
    }

    /**
     * Always returns an object. A null player or round leaves its key out, so reading this output
     * back through fromJson gives null.
     */
    public JSONObject toJson(){
        JSONObject ret = new JSONObject();
        try{
            JSONObject jsonInfo = null;
            if(player != null){
                jsonInfo = player.toJson();
            }
            JSONObject jsonRound = null;
            if(round != null){
                jsonRound = round.toJson();
            }
            ret.put("caption", caption);
            ret.put("info", jsonInfo);
            ret.put("round", jsonRound);
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "serialize", ex);
        }
        return ret;
    }
}
