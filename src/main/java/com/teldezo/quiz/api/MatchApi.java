/*
 * Wraps the quiz server's match endpoint for three kinds of match: trial matches tied to a guest
 * id, single matches tied to one player, and challenge matches between two players. Each public
 * method first rejects null or empty ids. It then fills a Bundle with a "method" name and the ids,
 * and hands it to RequestSender. Every call passes 1, so each request goes out as a POST with the
 * signing fields RequestSender adds. A reply counts only when its error_code is 0; then either a
 * MatchData is built from an object nested under data, or the boolean held in data is returned.
 * Every failure path ends in null or false, so callers cannot tell a bad argument from a network
 * or server error.
 */
package com.teldezo.quiz.api;

import android.os.Bundle;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.model.MatchData;

import org.json.JSONObject;

/**
 * Holds no state besides the shared instance. Every public method blocks the calling thread until
 * RequestSender has finished all its attempts.
 */
public class MatchApi {
    /**
     * Label passed to ErrorLogger, so log lines from every method here name this class.
     */
    private static final String TAG = MatchApi.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MatchApi instance = null;

    private MatchApi() {}

    /**
     * The first call creates the instance; each later call returns that same object.
     */
    public static MatchApi getInstance() {
        if(instance == null) {
            instance = new MatchApi();
        }
        return instance;
    }

    /**
     * Starts a trial match for guest gid and returns it parsed from data.trial_match. It returns
     * null when gid is empty, there is no reply, error_code is not 0, or either nested object is
     * absent.
     */
    public MatchData startTrialMatch(String gid){
        try {
            // A null or empty guest id returns null before any request, so nothing is sent and
            // nothing is logged.
            if(gid == null || gid.length() == 0) return null;

            Bundle params = new Bundle();
            // The "method" value tells the server which operation to run; all calls in this class
            // share one URL and differ only in this value and their keys.
            params.putString("method", "startTrialMatch");
            params.putString("guest", gid);

            // A null or empty result means no attempt produced a usable 2xx body.
            String rs = RequestSender.getInstance().request("https://api.quiz.example/match", params, 1);

            if(rs != null && rs.length() != 0) {
                JSONObject json = new JSONObject(rs);
                // org.json's optInt also yields 0 when error_code is missing or not numeric, so
                // such a reply is handled like a success and then depends on the nested objects
                // being present.
                int errorCode = json.optInt("error_code");

                if(errorCode == 0 ) {
                    // Both data and trial_match must be JSON objects; if either is missing or of
                    // another type, optJSONObject gives null and the method falls through to
                    // return null.
                    JSONObject jData = json.optJSONObject("data");
                    if(jData != null) {
                        JSONObject jTrialMatch = jData.optJSONObject("trial_match");
                        if(jTrialMatch != null) {
                            return MatchData.fromJson(jTrialMatch);
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            // Covers malformed JSON and any exception thrown by MatchData.fromJson; the failure is
            // logged and null is returned.
            ErrorLogger.logError(TAG, "startTrialMatch", e);
        }
        return null;
    }

    /**
     * Reports the final score of trial match mid for guest gid and returns the updated
     * trial_match. Both ids must be non-empty, otherwise it returns null with no request.
     */
    public MatchData endTrialMatch(String gid, String mid, int scores){
        try {
            if(gid == null || gid.length() == 0) return null;
            if(mid == null || mid.length() == 0) return null;

            Bundle params = new Bundle();
            params.putString("method", "endTrialMatch");
            params.putString("guest", gid);
            params.putString("match", mid);
            // The score is sent as its decimal text, so scores 7 becomes "7". No range is checked,
            // so -1 is sent as "-1".
            params.putString("right", String.valueOf(scores));
            // Every end call in this class sends stop as the literal "true".
            params.putString("stop","true");

            String rs = RequestSender.getInstance().request("https://api.quiz.example/match", params, 1);

            if(rs != null && rs.length() != 0) {
                JSONObject json = new JSONObject(rs);
                int errorCode = json.optInt("error_code");

                if(errorCode == 0 ) {
                    JSONObject jData = json.optJSONObject("data");
                    if(jData != null) {
                        JSONObject jTrialMatch = jData.optJSONObject("trial_match");
                        if(jTrialMatch != null) {
                            return MatchData.fromJson(jTrialMatch);
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            ErrorLogger.logError(TAG, "endTrialMatch", e);
        }
        return null;
    }

    /**
     * Deletes trial match mid for guest gid and returns the server's verdict. false also covers
     * empty ids, no reply, a nonzero error_code, and a data value that optBoolean cannot read as a
     * boolean.
     */
    public boolean deleteTrialMatch(String gid, String mid){
        try {
            if(gid == null || gid.length() == 0) return false;
            if(mid == null || mid.length() == 0) return false;

            Bundle params = new Bundle();
            params.putString("method", "deleteTrialMatch");
            params.putString("guest", gid);
            params.putString("match", mid);

            String rs = RequestSender.getInstance().request("https://api.quiz.example/match", params, 1);

            if(rs != null && rs.length() != 0) {
                JSONObject json = new JSONObject(rs);
                int errorCode = json.optInt("error_code");

                if(errorCode == 0 ) {
                    // Here data is a flat boolean rather than a nested match object, so a missing
                    // data field reads as false, not as an error.
                    return json.optBoolean("data");
                }
            }
        }
        catch(Exception e) {
            ErrorLogger.logError(TAG, "deleteTrialMatch", e);
        }
        return false;
    }

    /**
     * Deletes a challenge match and needs both player ids plus the match id. Any empty one returns
     * false without a request, and the result follows the same boolean rules as deleteTrialMatch.
     */
    public boolean deleteChallengeMatch(String uid1, String uid2, String mid){
        try {
            if(uid1 == null || uid1.length() == 0) return false;
            if(uid2 == null || uid2.length() == 0) return false;
            if(mid == null || mid.length() == 0) return false;

            Bundle params = new Bundle();
            params.putString("method", "deleteChallengeMatch");
            // Challenge calls name the two sides as player_1 and player_2, while single calls use
            // "player" and trial calls use "guest".
            params.putString("player_1", uid1);
            params.putString("player_2", uid2);
            params.putString("match", mid);

            String rs = RequestSender.getInstance().request("https://api.quiz.example/match", params, 1);

            if(rs != null && rs.length() != 0) {
                JSONObject json = new JSONObject(rs);
                int errorCode = json.optInt("error_code");

                if(errorCode == 0 ) {
                    return json.optBoolean("data");
                }
            }
        }
        catch(Exception e) {
            ErrorLogger.logError(TAG, "deleteChallengeMatch", e);
        }
        return false;
    }

    /**
     * Starts a single match for player uid. It follows the same steps as startTrialMatch but reads
     * the result from data.single_match.
     */
    public MatchData startSingleMatch(String uid){
        try {
            if(uid == null || uid.length() == 0) return null;

            Bundle params = new Bundle();
            params.putString("method", "startSingleMatch");
            params.putString("player", uid);

            String rs = RequestSender.getInstance().request("https://api.quiz.example/match", params, 1);

            if(rs != null && rs.length() != 0) {
                JSONObject json = new JSONObject(rs);
                int errorCode = json.optInt("error_code");

                if(errorCode == 0 ) {
                    JSONObject jData = json.optJSONObject("data");
                    if(jData != null) {
                        JSONObject jSingleMatch = jData.optJSONObject("single_match");
                        if(jSingleMatch != null) {
                            return MatchData.fromJson(jSingleMatch);
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            ErrorLogger.logError(TAG, "startSingleMatch", e);
        }
        return null;
    }

    /**
     * Reports a finished single match with the score and stop flag, and returns the updated
     * single_match, or null on any failure.
     */
    public MatchData endSingleMatch(String uid, String mid, int scores){
        try {
            if(uid == null || uid.length() == 0) return null;
            if(mid == null || mid.length() == 0) return null;

            Bundle params = new Bundle();
            params.putString("method", "endSingleMatch");
            params.putString("player", uid);
            params.putString("match", mid);
            params.putString("right", String.valueOf(scores));
            params.putString("stop","true");

            String rs = RequestSender.getInstance().request("https://api.quiz.example/match", params, 1);

            if(rs != null && rs.length() != 0) {
                JSONObject json = new JSONObject(rs);
                int errorCode = json.optInt("error_code");

                if(errorCode == 0 ) {
                    JSONObject jData = json.optJSONObject("data");
                    if(jData != null) {
                        JSONObject jSingleMatch = jData.optJSONObject("single_match");
                        if(jSingleMatch != null) {
                            return MatchData.fromJson(jSingleMatch);
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            ErrorLogger.logError(TAG, "endSingleMatch", e);
        }
        return null;
    }

    /**
     * Joins the existing challenge match mid. It sends both player ids and the match id, unlike
     * startChallengeMatch, which sends no match id. It returns data.challenge_match.
     */
    public MatchData joinChallengeMatch(String uid1, String uid2, String mid){
        try {
            if(uid1 == null || uid1.length() == 0) return null;
            if(uid2 == null || uid2.length() == 0) return null;
            if(mid == null || mid.length() == 0) return null;

            Bundle params = new Bundle();
            params.putString("method", "joinChallengeMatch");
            params.putString("player_1", uid1);
            params.putString("player_2", uid2);
            params.putString("match", mid);

            String rs = RequestSender.getInstance().request("https://api.quiz.example/match", params, 1);

            if(rs != null && rs.length() != 0) {
                JSONObject json = new JSONObject(rs);
                int errorCode = json.optInt("error_code");

                if(errorCode == 0 ) {
                    JSONObject jData = json.optJSONObject("data");
                    if(jData != null) {
                        JSONObject jChallengeMatch = jData.optJSONObject("challenge_match");
                        if(jChallengeMatch != null) {
                            return MatchData.fromJson(jChallengeMatch);
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            ErrorLogger.logError(TAG, "joinChallengeMatch", e);
        }
        return null;
    }

    /**
     * Deletes single match mid for player uid. It returns false on empty ids or any failure,
     * otherwise the boolean from data.
     */
    public boolean deleteSingleMatch(String uid, String mid){
        try {
            if(uid == null || uid.length() == 0) return false;
            if(mid == null || mid.length() == 0) return false;

            Bundle params = new Bundle();
            params.putString("method", "deleteSingleMatch");
            params.putString("player", uid);
            params.putString("match", mid);

            String rs = RequestSender.getInstance().request("https://api.quiz.example/match", params, 1);

            if(rs != null && rs.length() != 0) {
                JSONObject json = new JSONObject(rs);
                int errorCode = json.optInt("error_code");

                if(errorCode == 0 ) {
                    return json.optBoolean("data");
                }
            }
        }
        catch(Exception e) {
            ErrorLogger.logError(TAG, "deleteSingleMatch", e);
        }
        return false;
    }

    /**
     * Creates a challenge match from two player ids and returns data.challenge_match parsed, or
     * null when either id is empty or the reply lacks that object.
     */
    public MatchData startChallengeMatch(String uid1, String uid2){
        try {
            if(uid1 == null || uid1.length() == 0) return null;
            if(uid2 == null || uid2.length() == 0) return null;

            Bundle params = new Bundle();
            params.putString("method", "startChallengeMatch");
            params.putString("player_1", uid1);
            params.putString("player_2", uid2);

            String rs = RequestSender.getInstance().request("https://api.quiz.example/match", params, 1);

            if(rs != null && rs.length() != 0) {
                JSONObject json = new JSONObject(rs);
                int errorCode = json.optInt("error_code");

                if(errorCode == 0 ) {
                    JSONObject jData = json.optJSONObject("data");
                    if(jData != null) {
                        JSONObject jChallengeMatch = jData.optJSONObject("challenge_match");
                        if(jChallengeMatch != null) {
                            return MatchData.fromJson(jChallengeMatch);
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            ErrorLogger.logError(TAG, "startChallengeMatch", e);
        }
        return null;
    }

    /**
     * Records player 1's score through the server method endChallengeMatch1 and sends only the
     * player_1 key. Player 2 finishes separately through endChallengeAsPlayer2, and both read
     * their reply from data.challenge_match.
     */
    public MatchData endChallengeAsPlayer1(String uid1, String mid, int scores){
        try {
            if(uid1 == null || uid1.length() == 0) return null;
            if(mid == null || mid.length() == 0) return null;

            Bundle params = new Bundle();
            params.putString("method", "endChallengeMatch1");
            params.putString("player_1", uid1);
            params.putString("match", mid);
            params.putString("right", String.valueOf(scores));
            params.putString("stop","true");

            String rs = RequestSender.getInstance().request("https://api.quiz.example/match", params, 1);

            if(rs != null && rs.length() != 0) {
                JSONObject json = new JSONObject(rs);
                int errorCode = json.optInt("error_code");

                if(errorCode == 0 ) {
                    JSONObject jData = json.optJSONObject("data");
                    if(jData != null) {
                        JSONObject jChallengeMatch = jData.optJSONObject("challenge_match");
                        if(jChallengeMatch != null) {
                            return MatchData.fromJson(jChallengeMatch);
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            // The logged label is the server method name rather than this method's name, so search
            // logs for endChallengeMatch1.
            ErrorLogger.logError(TAG, "endChallengeMatch1", e);
        }
        return null;
    }

    /**
     * Cancels challenge match mid on behalf of player 2. Only player_2 and the match id are sent,
     * with no score or stop flag, and the updated challenge_match is returned.
     */
    public MatchData cancelChallengeMatch(String uid2, String mid){
        try {
            if(uid2 == null || uid2.length() == 0) return null;
            if(mid == null || mid.length() == 0) return null;

            Bundle params = new Bundle();
            params.putString("method", "cancelChallengeMatch");
            params.putString("player_2", uid2);
            params.putString("match", mid);

            String rs = RequestSender.getInstance().request("https://api.quiz.example/match", params, 1);

            if(rs != null && rs.length() != 0) {
                JSONObject json = new JSONObject(rs);
                int errorCode = json.optInt("error_code");

                if(errorCode == 0 ) {
                    JSONObject jData = json.optJSONObject("data");
                    if(jData != null) {
                        JSONObject jChallengeMatch = jData.optJSONObject("challenge_match");
                        if(jChallengeMatch != null) {
                            return MatchData.fromJson(jChallengeMatch);
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            ErrorLogger.logError(TAG, "cancelChallengeMatch", e);
        }
        return null;
    }

    /**
     * Counterpart of endChallengeAsPlayer1 for the second player. It sends endChallengeMatch2 with
     * player_2, the match id, the score as text and stop "true".
     */
    public MatchData endChallengeAsPlayer2(String uid2, String mid, int scores){
        try {
            if(uid2 == null || uid2.length() == 0) return null;
            if(mid == null || mid.length() == 0) return null;

            Bundle params = new Bundle();
            params.putString("method", "endChallengeMatch2");
            params.putString("player_2", uid2);
            params.putString("match", mid);
            params.putString("right", String.valueOf(scores));
            params.putString("stop","true");

            String rs = RequestSender.getInstance().request("https://api.quiz.example/match", params, 1);

            if(rs != null && rs.length() != 0) {
                JSONObject json = new JSONObject(rs);
                int errorCode = json.optInt("error_code");

                if(errorCode == 0 ) {
                    JSONObject jData = json.optJSONObject("data");
                    if(jData != null) {
                        JSONObject jChallengeMatch = jData.optJSONObject("challenge_match");
                        if(jChallengeMatch != null) {
                            return MatchData.fromJson(jChallengeMatch);
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            // Logged under the server method name endChallengeMatch2, matching the label style of
            // endChallengeAsPlayer1.
            ErrorLogger.logError(TAG, "endChallengeMatch2", e);
        }
        return null;
    }
}
