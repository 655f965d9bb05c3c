/*
 * Parses one entry of a match list: an id, labels, type, visibility, creation time, two optional
 * Player records and two optional round results. All keys are read leniently with opt getters.
 * info_1 and info_2 go through Player.fromJson, and round_1 and round_2 go through
 * PlayerResult.fromJson. The item is kept only if it has a non-empty id, and listFromJson applies
 * this to each array element.
 */
package com.teldezo.quiz.model;

import com.common.log.ErrorLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchListItem {

    private static final String logTag = MatchListItem.class.getSimpleName();
    public String id;
    public String who;
    public String matchLabel;
    public int type;
    public boolean visible;
    public long createdTime;
    public Player player1;
    public Player player2;
    public PlayerResult round1;
    public PlayerResult round2;

    /**
     * Every nested object is parsed before the id check, so a record without an id still runs the
     * nested parsers and is then discarded as null. Missing scalars default to an empty string, 0
     * or false.
     */
    public static MatchListItem fromJson(JSONObject json){
        MatchListItem ret = null;
        try{
            String id = json.optString("id");
            String who = json.optString("who");
            String matchLabel = json.optString("match");
            int type = json.optInt("type");
            boolean visible = json.optBoolean("visible");
            long createdTime = json.optLong("created");
            Player info1 = null;
            JSONObject jsonInfo1 = json.optJSONObject("info_1");
            if(jsonInfo1 != null){
                info1 = Player.fromJson(jsonInfo1);
            }
            Player info2 = null;
            JSONObject jsonInfo2 = json.optJSONObject("info_2");
            if(jsonInfo2 != null){
                info2 = Player.fromJson(jsonInfo2);
            }
            PlayerResult round1 = null;
            JSONObject jsonRound1 = json.optJSONObject("round_1");
            if(jsonRound1 != null){
                round1 = PlayerResult.fromJson(jsonRound1);
            }
            PlayerResult round2 = null;
            JSONObject jsonRound2 = json.optJSONObject("round_2");
            if(jsonRound2 != null){
                round2 = PlayerResult.fromJson(jsonRound2);
            }

            // optString returns an absent id as an empty string, so this test rejects it. A nested
            // player without its own id becomes null through Player.fromJson but does not reject
            // the item.
            if(id != null && !id.isEmpty()) {
                ret = new MatchListItem();
                ret.id = id;
                ret.who = who;
                ret.matchLabel = matchLabel;
                ret.type= type;
                ret.visible = visible;
                ret.createdTime = createdTime;
                ret.player1 = info1;
                ret.player2 = info2;
                ret.round1 = round1;
                ret.round2 = round2;
            }
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "serialize", ex);
        }
        return ret;
    }

    /**
     * Null in gives null out, and an empty array gives an empty list. A non-object element throws,
     * ends the loop, and returns the items gathered so far.
     */
    public static ArrayList<MatchListItem> listFromJson(JSONArray list){
        ArrayList<MatchListItem> ret = null;
        try{
            if(list != null){
                ret = new ArrayList<MatchListItem>();
                for(int i = 0; i < list.length(); i++){
                    JSONObject json = list.getJSONObject(i);
                    if(json != null){
                        MatchListItem match = MatchListItem.fromJson(json);
                        if(match != null){
                            ret.add(match);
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
}
