/*
 * Makes deep copies of objects through one Cloner, created on first use and shared by every
 * caller.
 */
package org.renbevan.utility.common;

import com.rits.cloning.Cloner;

public class CloningUtility {

	protected static Cloner cloner;
	
	public static Cloner getCloner(){
		if(cloner == null){
			cloner = new Cloner();
		}
		return cloner;
	}
	
	public static <T> T deepClone(T objectToClone){
		return getCloner().deepClone(objectToClone);
	}
}
