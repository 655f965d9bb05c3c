/*
 * Converts a user's id, name, avatar and type to and from JSON under the same four keys.
 */
package com.teldezo.quiz.model;

import com.common.log.ErrorLogger;

import org.json.JSONObject;

/**
 * Lớp thông tin người dùng
 */

public class UserInfo {
    private static final String TAG = UserInfo.class.getSimpleName();

    // Fields
    public String id;
    public String name;
    public String avatar;
    public String type;

    public static UserInfo fromJson(JSONObject jData) {
        UserInfo user = null;
        try {
            // đọc dữ liệu
            String id = jData.optString("id");
            String name = jData.optString("name");
            String avatar = jData.optString("avatar");
            String type = jData.optString("type");

            // khởi tạo đối tượng
            if(id != null && !id.isEmpty()) {
                user = new UserInfo();
                user.id = id;
                user.name = name;
                user.avatar = avatar;
                user.type = type;
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "serialize", e);
        }
        return user;
    }

    /**
     * The keys written here match those fromJson reads, so the output can be parsed back into an
     * equal user.
     */
    public JSONObject toJson() {
        JSONObject jData = new JSONObject();
        try {
            // A null field is dropped from the output, because put with a null value removes the
            // key.
            jData.put("id", id);
            jData.put("name", name);
            jData.put("avatar", avatar);
            jData.put("type", type);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "serialize", e);
        }
        return jData;
    }
}
