/*
 * Parses week and score pairs from JSON, either one object or a whole array. Failures are logged
 * rather than thrown.
 */
package com.teldezo.quiz.model;

import com.common.log.ErrorLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lớp thông tin đại diện cho xếp hạng hàng tuần
 */

public class WeeklyScore {
    private static final String TAG = WeeklyScore.class.getSimpleName();

    // Fields
    public int week;
    public long score;

    public static WeeklyScore fromJson(JSONObject jData) {
        WeeklyScore ws = null;
        try {
            // đọc dữ liệu
            int week = jData.optInt("week");
            long score = jData.optLong("score");

            // khởi tạo đối tượng mới
            ws = new WeeklyScore();
            ws.week = week;
            ws.score = score;
        } catch (Exception e) {
            ErrorLogger.log(TAG, "serialize", e);
        }
        return ws;
    }

    public static ArrayList<WeeklyScore> listFromJson(JSONArray jData){
        ArrayList<WeeklyScore> list = null;

        try {
            // Only a null array gives null; an empty array gives an empty list. A non-object
            // element ends the loop, and the entries read before it are returned.
            if (jData == null) {
                return null;
            }

            // danh sách điểm theo tuần
            list = new ArrayList<>();
            for (int i = 0; i < jData.length(); i++) {
                WeeklyScore score = WeeklyScore.fromJson(jData.getJSONObject(i));
                if (score != null) {
                    list.add(score);
                }
            }
        }
        catch (Exception ex){
            ErrorLogger.log(TAG, "deserialize", ex);
        }

        return list;
    }

}
