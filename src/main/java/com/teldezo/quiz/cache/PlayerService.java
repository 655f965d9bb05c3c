/*
 * Client for the player API. Each method checks its required arguments, builds a Bundle whose
 * method entry names the remote operation, sends it to the same player endpoint through
 * RequestSender and parses the JSON reply. A reply counts as a success when error_code is 0, and
 * the result is then read from a boolean data field or from an object or array inside data and
 * turned into model objects. Blank input, an empty reply, a non-zero code, a missing or empty
 * array and any exception all give null or false, and exceptions are logged rather than thrown.
 */
package com.teldezo.quiz.cache;

import android.os.Bundle;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.api.RequestSender;
import com.teldezo.quiz.model.Friend;
import com.teldezo.quiz.model.MatchListItem;
import com.teldezo.quiz.model.MonthlyScore;
import com.teldezo.quiz.model.Player;
import com.teldezo.quiz.model.WeeklyScore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class PlayerService {
    private static final String TAG = PlayerService.class.getSimpleName();
    private static PlayerService instance = null;

    private PlayerService() {
    }

    public static PlayerService getInstance() {
        if (instance == null) {
            instance = new PlayerService();
        }

        return instance;
    }

    /**
     * Needs the id, name and avatar all non-empty; if any of them is null or empty, no request is
     * made.
     */
    public Player getPlayerInfo(String playerId, String socialName, String socialAvatar) {
        try {
            if (playerId == null || playerId.length() == 0
                    || socialName == null || socialName.length() == 0
                    || socialAvatar == null || socialAvatar.length() == 0) {
                return null;
            }

            Bundle params = new Bundle();
            // Every request names its remote operation through the method entry; the endpoint and
            // the final argument 1 are the same for every call in this class.
            params.putString("method", "getPlayerInfo");
            params.putString("id", playerId);
            params.putString("name", socialName);
            params.putString("avatar", socialAvatar);

            // The reply is raw response text; null or empty text is handled like a failed call.
            String result = RequestSender.getInstance().request("https://quizapi.example/player", params, 1);
            if (result != null && result.length() != 0) {
                JSONObject json = new JSONObject(result);
                // optInt returns 0 when error_code is missing or cannot be read as a number, so a
                // reply without that field is also treated as a success.
                if (json.optInt("error_code") == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONObject playerInfo = data.optJSONObject("player_info");
                        if (playerInfo != null) {
                            // Any exception thrown while building the Player from this object is
                            // caught below and gives null.
                            return Player.fromJson(playerInfo);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including a reply that is not valid JSON, ends here and the method
            // returns null.
            ErrorLogger.log(TAG, "getPlayerInfo", ex);
        }

        return null;
    }

    /**
     * Type 2 selects month, 3 selects year and any other value selects week; the same choice sets
     * the method name, the parameter name and the reply array. Example: type 3 sends
     * getPlayerTopYear with year=period and reads data.top_year.
     */
    public ArrayList<Friend> getPlayerTop(int type, String period, int page) {
        try {
            String apiMethod = "getPlayerTopWeek";
            if (type == 2) {
                apiMethod = "getPlayerTopMonth";
            } else if(type == 3){
                apiMethod = "getPlayerTopYear";
            }

            // Must stay in step with apiMethod above: both branches have to test the same type
            // values, or a request would name one period kind and send another.
            String keyName = "week";
            if (type == 2) {
                keyName = "month";
            } else if(type == 3){
                keyName = "year";
            }

            Bundle params = new Bundle();
            params.putString("method", apiMethod);
            // The period is sent under its own name, e.g. type 2 sends month=<period>.
            params.putString(keyName, period);
            // No argument is checked in this method, so a request is sent for any type, period and
            // page.
            params.putString("page", String.valueOf(page));

            String result = RequestSender.getInstance().request("https://quizapi.example/player", params, 1);
            if (result != null && result.length() != 0) {
                JSONObject json = new JSONObject(result);
                if (json.optInt("error_code") == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // A third copy of the same type switch; the reply array name has to match
                        // the method chosen above, for example type 2 reads top_month.
                        String jsonKeyName = "top_week";
                        if (type == 2) {
                            jsonKeyName = "top_month";
                        } else if(type == 3){
                            jsonKeyName = "top_year";
                        }
                        JSONArray dataArray = data.optJSONArray(jsonKeyName);
                        if (dataArray != null && dataArray.length() != 0) {
                            return Friend.listFromJson(dataArray);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getPlayerTop", ex);
        }

        return null;
    }

    /**
     * The id string is sent under ids, and data.player_info in the reply is read as an array,
     * whereas getPlayerInfo reads that same key as an object.
     */
    public ArrayList<Player> getPlayerInfos(String playerId) {
        try {
            if (playerId == null || playerId.length() == 0) {
                return null;
            }

            Bundle params = new Bundle();
            params.putString("method", "getPlayerInfos");
            params.putString("ids", playerId);

            String result = RequestSender.getInstance().request("https://quizapi.example/player", params, 1);
            if (result != null && result.length() != 0) {
                JSONObject json = new JSONObject(result);
                if (json.optInt("error_code") == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONArray dataArray = data.optJSONArray("player_info");
                        if (dataArray != null && dataArray.length() != 0) {
                            return Player.listFromJson(dataArray);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getPlayerInfo", ex);
        }

        return null;
    }

    /**
     * Needs a non-empty playerId. An empty result array gives null.
     */
    public ArrayList<Player> getPlayerChallengeWorld(String playerId, int page) {
        try {
            if (playerId == null || playerId.length() == 0) {
                return null;
            }

            Bundle params = new Bundle();
            params.putString("method", "getPlayerChallengeWorld");
            params.putString("id", playerId);
            // The page number goes as its decimal text and is not range-checked.
            params.putString("page", String.valueOf(page));

            // A null or empty reply means no page; PlayerChallenges then keeps null and caches
            // nothing.
            String result = RequestSender.getInstance().request("https://quizapi.example/player", params, 1);
            if (result != null && result.length() != 0) {
                JSONObject json = new JSONObject(result);
                // Only error_code 0 leads on to data; the opponents are read from
                // data.player_info, the key getPlayerInfos also reads.
                if (json.optInt("error_code") == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONArray dataArray = data.optJSONArray("player_info");
                        if (dataArray != null && dataArray.length() != 0) {
                            return Player.listFromJson(dataArray);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getPlayerChallengeWorld", ex);
        }

        return null;
    }

    /**
     * playerLevel goes as "level" and page as "page". Returns null on blank id, empty array or
     * failure.
     */
    public ArrayList<Player> getPlayerChallengeSimilar(String playerId, int playerLevel, int page) {
        try {
            if (playerId == null || playerId.length() == 0) {
                return null;
            }

            Bundle params = new Bundle();
            params.putString("method", "getPlayerChallengeSimilar");
            params.putString("id", playerId);
            // The level goes as decimal text next to the id, and the reply is read the same way as
            // the world list.
            params.putString("level", String.valueOf(playerLevel));
            params.putString("page", String.valueOf(page));

            String result = RequestSender.getInstance().request("https://quizapi.example/player", params, 1);
            if (result != null && result.length() != 0) {
                JSONObject json = new JSONObject(result);
                if (json.optInt("error_code") == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONArray dataArray = data.optJSONArray("player_info");
                        if (dataArray != null && dataArray.length() != 0) {
                            return Player.listFromJson(dataArray);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getPlayerChallengeWorld", ex);
        }

        return null;
    }

    /**
     * Only playerId is checked; notifyId is sent as given, even when it is null or empty.
     */
    public boolean deletePlayerNotify(String playerId, String notifyId) {
        try {
            if (playerId == null || playerId.length() == 0) {
                return false;
            }

            Bundle params = new Bundle();
            params.putString("method", "deletePlayerNotify");
            params.putString("id", playerId);
            params.putString("notify", notifyId);

            String result = RequestSender.getInstance().request("https://quizapi.example/player", params, 1);
            if (result != null && result.length() != 0) {
                JSONObject json = new JSONObject(result);
                if (json.optInt("error_code") == 0) {
                    // The boolean data field is the result; optBoolean gives false when data is
                    // missing or not a boolean, so such a reply counts as a failure.
                    return json.optBoolean("data");
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "deletePlayerNotify", ex);
        }

        return false;
    }

    /**
     * One page of notifications comes back from the player_notify array; an empty
     * array gives null.
     */
    public ArrayList<MatchListItem> getPlayerNotify(String playerId, int page) {
        try {
            if (playerId == null || playerId.length() == 0) {
                return null;
            }

            Bundle params = new Bundle();
            params.putString("method", "getPlayerNotify");
            params.putString("id", playerId);
            params.putString("page", String.valueOf(page));

            String result = RequestSender.getInstance().request("https://quizapi.example/player", params, 1);
            if (result != null && result.length() != 0) {
                JSONObject json = new JSONObject(result);
                if (json.optInt("error_code") == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONArray dataArray = data.optJSONArray("player_notify");
                        if (dataArray != null && dataArray.length() != 0) {
                            return MatchListItem.listFromJson(dataArray);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getPlayerNotify", ex);
        }

        return null;
    }

    /**
     * Both the player id and the device id must be non-empty; PlayerDeviceManager saves the id
     * locally only when this returns true.
     */
    public boolean addPlayerDevice(String id, String device) {
        try {
            if (id == null || id.length() == 0
                    || device == null || device.length() == 0) {
                return false;
            }

            Bundle params = new Bundle();
            params.putString("method", "addPlayerDevice");
            params.putString("id", id);
            params.putString("device", device);

            String result = RequestSender.getInstance().request("https://quizapi.example/player", params, 1);
            if (result != null && result.length() != 0) {
                JSONObject json = new JSONObject(result);
                if (json.optInt("error_code") == 0) {
                    // As in the other boolean calls, true needs both error_code 0 and data set to
                    // true.
                    return json.optBoolean("data");
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "addPlayerDevice", ex);
        }

        return false;
    }

    /**
     * Results for the year come from the score_week array; an empty array gives null.
     */
    public ArrayList<WeeklyScore> getPlayerScoreWeek(String playerId, int year) {
        try {
            if (playerId == null || playerId.length() == 0) {
                return null;
            }

            Bundle params = new Bundle();
            params.putString("method", "getPlayerScoreWeek");
            params.putString("id", playerId);
            // The year goes as its decimal text without a range check.
            params.putString("year", String.valueOf(year));

            String result = RequestSender.getInstance().request("https://quizapi.example/player", params, 1);
            if (result != null && result.length() != 0) {
                JSONObject json = new JSONObject(result);
                if (json.optInt("error_code") == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONArray dataArray = data.optJSONArray("score_week");
                        if (dataArray != null && dataArray.length() != 0) {
                            return WeeklyScore.listFromJson(dataArray);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getPlayerScoreWeek", ex);
        }

        return null;
    }

    /**
     * Mirrors addPlayerDevice with the removePlayerDevice operation; PlayerDeviceManager clears
     * the local device store only when this returns true.
     */
    public boolean removePlayerDevice(String id, String device) {
        try {
            if (id == null || id.length() == 0
                    || device == null || device.length() == 0) {
                return false;
            }

            Bundle params = new Bundle();
            params.putString("method", "removePlayerDevice");
            params.putString("id", id);
            params.putString("device", device);

            String result = RequestSender.getInstance().request("https://quizapi.example/player", params, 1);
            if (result != null && result.length() != 0) {
                JSONObject json = new JSONObject(result);
                // error_code 0 alone is not enough; data must also be true for the removal to
                // count.
                if (json.optInt("error_code") == 0) {
                    return json.optBoolean("data");
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "removePlayerDevice", ex);
        }

        return false;
    }

    /**
     * Results for the year come from the score_month array; an empty array gives null.
     */
    public ArrayList<MonthlyScore> getPlayerScoreMonth(String playerId, int year) {
        try {
            if (playerId == null || playerId.length() == 0) {
                return null;
            }

            Bundle params = new Bundle();
            params.putString("method", "getPlayerScoreMonth");
            params.putString("id", playerId);
            params.putString("year", String.valueOf(year));

            String result = RequestSender.getInstance().request("https://quizapi.example/player", params, 1);
            if (result != null && result.length() != 0) {
                JSONObject json = new JSONObject(result);
                if (json.optInt("error_code") == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONArray dataArray = data.optJSONArray("score_month");
                        if (dataArray != null && dataArray.length() != 0) {
                            return MonthlyScore.listFromJson(dataArray);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getPlayerScoreWeek", ex);
        }

        return null;
    }
}
