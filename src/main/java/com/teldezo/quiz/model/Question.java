/*
 * Reads a four-option multiple-choice question from JSON, validates it and builds a shuffled list
 * of Answer objects. In that list the option_a text is the one marked correct. fromJson and
 * listFromJson drop invalid entries, while toJson and listToJson write the raw fields back under
 * the same keys. The answers list is never serialized; it is rebuilt and reshuffled each time
 * fromJson runs.
 */
package com.teldezo.quiz.model;

import com.common.log.ErrorLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lớp thông tin của câu hỏi trắc nghiệm.
 */

public class Question {
    private static final String TAG = Question.class.getSimpleName();

    // Fields
    public int id;
    public int level;
    public String content;
    /**
     * The four option texts keep their JSON order. optionA always holds the correct answer, and
     * only answers shows the shuffled order.
     */
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;
    public ArrayList<Answer> answers;

    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    public static Question fromJson(JSONObject jData) {
        Question result = null;

        try {
            if (jData == null) {
                return null;
            }

            // đọc dữ liệu
            int id = jData.getInt("id");
            int level = jData.getInt("level");
            String content = jData.getString("content");
            String optionA = jData.getString("option_a");
            String optionB = jData.getString("option_b");
            String optionC = jData.getString("option_c");
            String optionD = jData.getString("option_d");

            // khởi tạo kết quả trả về
            if (level >= 1 && level <= 3 && content != null && content.length() != 0 &&
                    optionA != null && optionA.length() != 0 &&
                    optionB != null && optionB.length() != 0 &&
                    optionC != null && optionC.length() != 0 &&
                    optionD != null && optionD.length() != 0) {
                // This is reached only for level 1, 2 or 3 with all five texts non-empty. For
                // example, level 4 or an empty option_c leaves result null.
                result = new Question();

                result.id = id;
                result.level = level;
                result.content = content;
                result.optionA = optionA;
                result.optionB = optionB;
                result.optionC = optionC;
                result.optionD = optionD;

                // xáo trộn câu trả lời
                result.shuffleAnswers();
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "deserialize", ex);
        }

        return result;
    }

    public static List<Question> listFromJson(JSONArray jData) {
        // Always returns a list, never null, and invalid questions are skipped. A null array or a
        // non-object element stops the loop through the catch, keeping the questions read so far.
        List<Question> result = new ArrayList<>();

        try {
            // đọc dữ liệu
            for (int i = 0; i < jData.length(); i++) {
                JSONObject jQuestion = jData.getJSONObject(i);
                if (jQuestion != null) {
                    Question question = Question.fromJson(jQuestion);
                    if (question != null) {
                        result.add(question);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "deserialize", ex);
        }

        return result;
    }

    /**
     * Writes one object per question in list order. There is no catch here, so a null list or a
     * null element throws to the caller.
     */
    public static JSONArray listToJson(List<Question> list) {
        JSONArray result = new JSONArray();

        for (int i = 0; i < list.size(); i++) {
            JSONObject data = list.get(i).toJson();
            if (data != null) {
                result.put(data);
            }
        }

        return result;
    }


    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    public class Answer {
        // Fields
        public String text = null;
        public boolean correct = false;

        /**
         * Answer is an inner class, so it can only be created through a Question instance, as
         * shuffleAnswers does.
         */
        public Answer(String text, boolean correct) {
            this.text = text;
            this.correct = correct;
        }
    }

    public void shuffleAnswers() {
        // Only option A is flagged correct. After the shuffle the order may be, for example, C, A,
        // D, B, with the flag still on A's entry.
        Answer a = new Answer(this.optionA, true);
        Answer b = new Answer(this.optionB, false);
        Answer c = new Answer(this.optionC, false);
        Answer d = new Answer(this.optionD, false);

        this.answers = new ArrayList<>();
        this.answers.add(a);
        this.answers.add(b);
        this.answers.add(c);
        this.answers.add(d);

        // trộn câu trả lời
        Collections.shuffle(this.answers);
    }

    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    public JSONObject toJson() {
        JSONObject jData = new JSONObject();
        try {
            jData.put("id", this.id);
            jData.put("level", this.level);
            jData.put("content", this.content);
            jData.put("option_a", this.optionA);
            jData.put("option_b", this.optionB);
            jData.put("option_c", this.optionC);
            jData.put("option_d", this.optionD);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "serialize", e);
        }
        return jData;
    }
}
