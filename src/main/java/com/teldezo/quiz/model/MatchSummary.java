/*
 * Wraps a match payload: the match type and id, a notify id, an optional MatchData, and optional
 * RoundEntry records under round_me and round_challenge. It can be parsed from raw JSON text or
 * from an org.json object, and it is written back with the same keys.
 */
package com.teldezo.quiz.model;

import com.common.log.ErrorLogger;

import org.json.JSONObject;

public class MatchSummary {

    public static final String logTag = MatchSummary.class.getSimpleName();

    public int matchType;
    public String matchId;
    public String notifyId;
    public MatchData matchData;
    public RoundEntry roundMe;
    public RoundEntry roundChallenge;

    /**
     * Parses the text first; malformed text makes the JSONObject constructor throw, which is
     * logged here and gives null.
     */
    public static MatchSummary fromJson(String strJson){
        MatchSummary ret = null;
        try{
            ret = MatchSummary.fromJson(new JSONObject(strJson));
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "deserialize", ex);
        }
        return ret;
    }

    /**
     * Uses only opt getters, so a missing key never fails the parse: an empty object yields a
     * summary with type 0 and empty ids. A nested object whose parser returns null, such as a
     * RoundEntry lacking info or round, leaves that field null, and a null json gives null.
     */
    public static MatchSummary fromJson(JSONObject json){
        MatchSummary ret = null;
        try{
            int matchType = json.optInt("match_type");
            String matchId = json.optString("match_id");
            String notifyId = json.optString("notify_id");
            MatchData matchData = null;
            JSONObject jsonData = json.optJSONObject("match_data");
            if(jsonData != null){
                matchData = MatchData.fromJson(jsonData);
            }
            RoundEntry roundMe = null;
            JSONObject jsonRoundMe = json.optJSONObject("round_me");
            if(jsonRoundMe != null){
                roundMe = RoundEntry.fromJson(jsonRoundMe);
            }
            RoundEntry roundChallenge = null;
            JSONObject jsonChallenge = json.optJSONObject("round_challenge");
            if(jsonChallenge != null){
                roundChallenge = RoundEntry.fromJson(jsonChallenge);
            }
            ret = new MatchSummary();
            ret.matchType = matchType;
            ret.matchId = matchId;
            ret.notifyId = notifyId;
            ret.matchData = matchData;
            ret.roundMe = roundMe;
            ret.roundChallenge = roundChallenge;
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "deserialize", ex);
        }
        return ret;
    }

    /**
     * Always returns an object. Null nested results and null ids leave their keys out, because
     * org.json's put drops a key whose value is null, and fromJson then treats those keys as
     * absent.
     */
    public JSONObject toJson(){
        JSONObject ret = new JSONObject();
        try{
            JSONObject jsonData = null;
            if(matchData != null){
                jsonData = matchData.toJson();
            }
            JSONObject jsonRoundMe = null;
            if(roundMe != null){
                jsonRoundMe = roundMe.toJson();
            }
            JSONObject jsonChallenge = null;
            if(roundChallenge != null){
                jsonChallenge = roundChallenge.toJson();
            }
            ret.put("match_type", matchType);
            ret.put("match_id", matchId);
            ret.put("notify_id", notifyId);
            ret.put("match_data", jsonData);
            ret.put("round_me", jsonRoundMe);
            ret.put("round_challenge", jsonChallenge);
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "serialize", ex);
        }
        return ret;
    }
}
