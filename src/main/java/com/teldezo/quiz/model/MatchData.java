/*
 * Represents one match with two optional round results, an optional question set, and numeric
 * type, status and timestamps, converted to and from org.json. fromJson reads id, type, status,
 * created and finished with strict getters, so if any of them is missing the parse fails and
 * returns null. The nested round_1, round_2 and questions objects are optional and handed to
 * PlayerResult and Quiz.
 */
package com.teldezo.quiz.model;

import com.common.log.ErrorLogger;

import org.json.JSONObject;

public class MatchData {

    private static final String logTag = MatchData.class.getSimpleName();
    public String matchId;
    public PlayerResult round1;
    public PlayerResult round2;
    public Quiz questions;
    public int type;
    public int status;
    public long createdTime;
    public long finishedTime;

    /**
     * Returns null for null input, or when a required key is absent or of the wrong type, and logs
     * the exception. A nested object whose parser returns null just leaves that field null.
     */
    public static MatchData fromJson(JSONObject json){
        MatchData ret = null;
        if(json != null) {
            try{
                String matchId = json.getString("id");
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
                Quiz questions = null;
                JSONObject jsonQuestions = json.optJSONObject("questions");
                if(jsonQuestions != null){
                    questions = Quiz.fromJson(jsonQuestions);
                }
                // These strict getters throw JSONException when the key is missing, so the object
                // is never created.
                int type = json.getInt("type");
                int status = json.getInt("status");
                long createdTime = json.getLong("created");
                long finishedTime = json.getLong("finished");

                ret = new MatchData();
                ret.matchId = matchId;
                ret.round1 = round1;
                ret.round2 = round2;
                ret.questions = questions;
                ret.type = type;
                ret.status = status;
                ret.createdTime = createdTime;
                ret.finishedTime = finishedTime;
            }
            catch(Exception ex){
                ErrorLogger.log(logTag, "deserialize", ex);
            }
        }
        return ret;
    }

    /**
     * Gives null if a nested toJson throws before the result object exists. A failure in a later
     * put returns the partly filled object. Null nested results or a null matchId leave their keys
     * out, because org.json's put drops a key given null.
     */
    public JSONObject toJson(){
        JSONObject ret = null;
        try{
            JSONObject jsonQuestions = null;
            if(questions != null){
                jsonQuestions = questions.toJson();
            }
            JSONObject jsonRound1 = null;
            if(round1 != null){
                jsonRound1 = round1.toJson();
            }
            JSONObject jsonRound2 = null;
            if(round2 != null){
                jsonRound2 = round2.toJson();
            }

            ret = new JSONObject();
            ret.put("id", matchId);
            ret.put("round_1", jsonRound1);
            ret.put("round_2", jsonRound2);
            ret.put("questions", jsonQuestions);
            ret.put("type", type);
            ret.put("status", status);
            ret.put("created", createdTime);
            ret.put("finished", finishedTime);
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "serialize", ex);
        }
        return ret;
    }
}
