/*
 * Holds process-wide static state shared by other classes: a ready flag, the current country, the
 * user, update info and a nested integer map.
 */
package com.teldezo.quiz;

import com.teldezo.quiz.model.Country;
import com.teldezo.quiz.model.Player;
import com.teldezo.quiz.model.UpdateInfo;

import java.util.HashMap;

public class AppCache {

    public static boolean ready = false;
    public static Country country = null;
    public static Player user = null;
    public static UpdateInfo updateInfo = null;
    public static HashMap<Integer, HashMap<Integer, Integer>> levelMap = null;

    /**
     * Returns the cached country's code, or an empty string when no country is cached or its code
     * is null, so callers never receive null.
     */
    public static String getCountryCode(){
        String ret = "";
        if((country != null) && (country.code != null)){
            ret = country.code;
        }
        return ret;
    }
}
