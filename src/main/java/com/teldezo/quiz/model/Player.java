/*
 * Holds a player's identity, level, status, scores, win/tie/lose/cancel counts and last-seen time.
 * These are converted to and from org.json with snake_case keys such as win_num and last_seen.
 * fromJson rejects records without an id, listFromJson keeps only the accepted ones, and
 * listToJson and toJson write every field back. MatchListItem and RoundEntry reuse fromJson for
 * their nested player records.
 */
package com.teldezo.quiz.model;

import com.common.log.ErrorLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Player {

    private static final String logTag = Player.class.getSimpleName();
    public String id;
    public String name;
    public String avatar;
    public int level;
    public int status;
    public long singleScore;
    public long challengeScore;
    public int bestScore;
    public int winCount;
    public int tieCount;
    public int loseCount;
    public int cancelCount;
    public long lastSeen;

    /**
     * Level defaults to 1 and status to 0 when absent; other numbers default to 0 and strings to
     * empty. Returns null when the id is absent or empty. Example: {"id":"p1"} yields level 1,
     * status 0 and every count and score 0.
     */
    public static Player fromJson(JSONObject json){
        Player ret = null;
        try{
            String pid = json.optString("id");
            String name = json.optString("name");
            String avatar = json.optString("avatar");
            int level = json.optInt("level", 1);
            int status = json.optInt("status", 0);
            long singleScore = json.optLong("single_score");
            long challengeScore = json.optLong("challenge_score");
            int bestScore = json.optInt("best_score");
            int winCount = json.optInt("win_num");
            int tieCount = json.optInt("tie_num");
            int loseCount = json.optInt("lose_num");
            int cancelCount = json.optInt("cancel_num");
            long last = json.optLong("last_seen");

            if(pid != null && !pid.isEmpty()) {
                ret = new Player();
                ret.id = pid;
                ret.name = name;
                ret.avatar = avatar;
                ret.level= level;
                ret.status = status;
                ret.singleScore = singleScore;
                ret.challengeScore = challengeScore;
                ret.bestScore = bestScore;
                ret.winCount = winCount;
                ret.tieCount = tieCount;
                ret.loseCount = loseCount;
                ret.cancelCount = cancelCount;
                ret.lastSeen = last;
            }
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "serialize", ex);
        }
        return ret;
    }

    /**
     * A null array gives null and an empty array an empty list. Players rejected by fromJson are
     * skipped, and a non-object element throws and returns the players gathered so far.
     */
    public static ArrayList<Player> listFromJson(JSONArray list){
        ArrayList<Player> ret = null;
        try{
            if(list != null){
                ret = new ArrayList<Player>();
                for(int i = 0; i < list.length(); i++){
                    JSONObject json = list.getJSONObject(i);
                    if(json != null){
                        Player player = Player.fromJson(json);
                        if(player != null){
                            ret.add(player);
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
     * Adds every element's toJson result with no null check, because toJson always returns an
     * object. A null or empty list gives null, and a null element throws and returns the partial
     * array.
     */
    public static JSONArray listToJson(ArrayList<Player> list){
        JSONArray ret = null;
        try{
            if((list != null) && (list.size() != 0)){
                ret = new JSONArray();
                for(Player p : list){
                    ret.put(p.toJson());
                }
            }
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "serialize", ex);
        }
        return ret;
    }

    /**
     * Always returns an object. A null id, name or avatar leaves that key out, and fromJson would
     * then reject a record that lacks its id.
     */
    public JSONObject toJson(){
        JSONObject ret = new JSONObject();
        try{
            ret.put("id", id);
            ret.put("name", name);
            ret.put("avatar", avatar);
            ret.put("level", level);
            ret.put("status", status);
            ret.put("single_score", singleScore);
            ret.put("challenge_score", challengeScore);
            ret.put("best_score", bestScore);
            ret.put("win_num", winCount);
            ret.put("tie_num", tieCount);
            ret.put("lose_num", loseCount);
            ret.put("cancel_num", cancelCount);
            ret.put("last_seen", lastSeen);
        }
        catch(Exception ex){
            ErrorLogger.log(logTag, "serialize", ex);
        }
        return ret;
    }
}
