/*
 * Parses month and score pairs from JSON, either one object or a whole array. Failures are logged
 * rather than thrown.
 */
package com.teldezo.quiz.model;

import com.common.log.ErrorLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lớp thông tin đại diện cho xếp hạng hàng tháng
 */

public class MonthlyScore {
    private static final String TAG = MonthlyScore.class.getSimpleName();

    // Fields
    public int month;
    public long score;

    public static MonthlyScore fromJson(JSONObject jData) {
        MonthlyScore ms = null;
        try {
            // đọc dữ liệu
            int month = jData.optInt("month");
            long score = jData.optLong("score");

            // khởi tạo đối tượng mới
            ms = new MonthlyScore();
            ms.month = month;
            ms.score = score;
        } catch (Exception e) {
            ErrorLogger.log(TAG, "serialize", e);
        }
        return ms;
    }

    public static ArrayList<MonthlyScore> listFromJson(JSONArray jData){
        ArrayList<MonthlyScore> list = null;

        try {
            // Only a null array gives null; an empty array gives an empty list. A non-object
            // element throws, and the list built up to that point is returned.
            if (jData == null) {
                return null;
            }

            // danh sách điểm theo tháng
            list = new ArrayList<>();
            for (int i = 0; i < jData.length(); i++) {
                MonthlyScore score = MonthlyScore.fromJson(jData.getJSONObject(i));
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
