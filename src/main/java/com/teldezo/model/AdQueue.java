/*
 * A mutable ad list that AdLoader caches per zone and pops from the front.
 */
package com.teldezo.model;

import java.util.ArrayList;

public final class AdQueue {

	/*-----------------------------------PUBLIC PROPERTIES  -----------------------------------*/

	
    public ArrayList<Object>ads 	= new ArrayList();
}
