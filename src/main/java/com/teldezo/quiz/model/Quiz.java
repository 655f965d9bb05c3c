/*
 * Holds a question set with an id and a creation time, and converts it to and from JSON using
 * Question's list readers and writers. copy, and clone through it, make an independent instance by
 * writing to JSON and parsing the result back. They return null whenever either step fails.
 */
package com.teldezo.quiz.model;

import com.common.log.ErrorLogger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lớp thông tin bộ câu hỏi trắc nghiệm.
 */

public class Quiz {
    private static final String TAG = Quiz.class.getSimpleName();

    // Fields
    public long id;
    public long created;
    public List<Question> questions;

    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    public static Quiz fromJson(JSONObject jData) {
        Quiz result = null;

        try {
            if (jData == null) {
                return null;
            }

            // đọc dữ liệu
            long id = jData.getLong("id");
            long created = jData.getLong("created");
            // getLong and getJSONArray throw for missing keys, which gives null. A quiz is built
            // only if at least one question passes validation.
            List<Question> questions = Question.listFromJson(jData.getJSONArray("questions"));

            // khởi tạo kết quả trả về
            if (questions != null && !questions.isEmpty()) {
                result = new Quiz();
                result.id = id;
                result.created = created;
                result.questions = questions;
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "deserialize", ex);
        }

        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    public Quiz copy() {
        Quiz result = null;

        try {
            // fromJson reshuffles each question, so the copy's answers come out in a new random
            // order.
            JSONObject jData = this.toJson();
            result = Quiz.fromJson(jData);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "clone", ex);
        }

        return result;
    }

    public JSONObject toJson() {
        JSONObject jData = null;
        try {
            // danh sách câu hỏi
            JSONArray jQuestions = Question.listToJson(this.questions);
            if (jQuestions != null && jQuestions.length() != 0) {
                jData = new JSONObject();
                jData.put("id", this.id);
                jData.put("created", this.created);
                jData.put("questions", jQuestions);
            } else {
                jData = null;
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "serialize", e);
        }
        return jData;
    }

    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    @Override
    public Object clone() {
        // Delegates to copy instead of super.clone, so no CloneNotSupportedException can arise,
        // but the result may be null.
        return this.copy();
    }
}
