package com.teldezo.quiz.util;

public class FacebookUrls {

	public static String getFacebookPictureUrl(String facebookId) {
		return "https://graph.facebook.com/" + facebookId + "/picture?type=large";
	}

    public static String joinWithDash(String name1, String name2) {
        // Second argument comes first: ("a", "b") gives "b-a".
        return name2 + "-" + name1;
    }
}
