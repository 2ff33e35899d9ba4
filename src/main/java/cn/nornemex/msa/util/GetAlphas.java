/*
 * Returns the first non-blank character upper-cased when it is an ASCII letter. It returns "#"
 * otherwise, and also for null or blank input; for example " abc" gives "A" and "1ab" gives "#".
 */
package cn.nornemex.msa.util;

import java.util.regex.Pattern;

public class GetAlphas {
	public static String getAlpha(String str) { 
	    if(str==null){ 
	      return "#"; 
	    }
	    if(str.trim().length()==0){ 
	      return "#"; 
	    }
	    char c=str.trim().substring(0,1).charAt(0); 
	    //正则表达式判断第一个字是否为字母 
	    Pattern pattern=Pattern.compile("^[A-Za-z]+$"); 
	    if(pattern.matcher(c+"").matches()){//为26字母中的字母 
	      
	      return (c+"").toUpperCase(); 
	    }else{ 
	      return "#"; 
	    } 

	  } 
}
