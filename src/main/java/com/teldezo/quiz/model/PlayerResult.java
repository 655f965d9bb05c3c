/*
 * Holds one player's result and converts it to and from JSON. Both directions use the same five
 * keys, so toJson output can be read back by fromJson.
 */
package com.teldezo.quiz.model;

import com.common.log.ErrorLogger;

import org.json.JSONObject;

/**
 * Lớp thông tin kết quả của người chơi.
 */

public class PlayerResult {
    private static final String TAG = PlayerResult.class.getSimpleName();

    // Fields
    public String player = null;
    public int right = -1;
    public boolean stop = false;
    public int score = -1;
    public int bonus = -1;

    public static PlayerResult fromJson(JSONObject jData) {
        PlayerResult pr = null;
        try {
            // đọc dữ liệu
            String player = jData.optString("player");
            // right, score and bonus fall back to -1 when they are missing, matching the values
            // the fields start with. stop falls back to false.
            int right = jData.optInt("right", -1);
            boolean stop = jData.optBoolean("stop");
            int score = jData.optInt("score", -1);
            int bonus = jData.optInt("bonus", -1);

            // khởi tạo đối tượng mới
            if(player != null){
                pr = new PlayerResult();
                pr.player = player;
                pr.right = right;
                pr.stop = stop;
                pr.score = score;
                pr.bonus = bonus;
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "serialize", e);
        }
        return pr;
    }

    public JSONObject toJson() {
        JSONObject jData = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null player is left out of
            // the output. The numeric fields and stop are always written, including -1 sentinels.
            jData.put("player", player);
            jData.put("right", right);
            jData.put("stop", stop);
            jData.put("score", score);
            jData.put("bonus", bonus);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "serialize", e);
        }
        return jData;
    }

}
