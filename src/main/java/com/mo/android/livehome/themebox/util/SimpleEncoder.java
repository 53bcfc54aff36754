/*
 * Produces a string of ten random digits, then the given digits, then "P", then one key letter per
 * digit.
 */
package com.mo.android.livehome.themebox.util;

public class SimpleEncoder {

public static final int RAND_MAX_NUM=100000000;
public static final String SPLIT_STR="P";


/**
 * 47 entries, so index arithmetic modulo KEYS.length always stays in range.
 */
public static final String[] KEYS={"t","q","A","B","E","F","D","C","G","H","S","T",
	"U","V","W","X","Y","Z","a","b","c","d","e","r",
	"I","O","Q","R","f","g","u","v","w","x","y","z",
	"h","J","K","L","M","s","N","l","m","n","o"};

public static int MAX_POWER=7;

public static long getRandon(int max){
	return Math.round(Math.random()*max);
}

public static long getRandon(){
	return getRandon(RAND_MAX_NUM);
}

/**
 * Each character is a random digit from 0 to 9, so the prefix is always ten digits long.
 */
private static String retirveStr(){

	//get 10 chars
	StringBuffer buf=new StringBuffer();
	String str="0123456789";
	int length=str.length();
	for(int i=0;i<10;i++){
		buf.append(str.charAt((int)(Math.round(Math.random()*10000)%length)));
	}	
	return buf.toString();
}

public static String encoder(){
	String num="169";

	StringBuffer result=new StringBuffer(""+num);
	result.append(SPLIT_STR);

	for(int i=0;i<num.length();i++){
		int temp=Integer.parseInt(String.valueOf(num.charAt(i)));
		int newI=temp*i;
		int newIndex=newI%KEYS.length;
		result.append(KEYS[newIndex]);
	}

	return retirveStr()+result.toString();

}

/**
 * Each digit is multiplied by its index and reduced modulo 47: for "1958" the indices are 0, 9, 10
 * and 24. A non-digit character makes Integer.parseInt throw NumberFormatException.
 */
public static String encoder(String num){

	StringBuffer result=new StringBuffer(""+num);
	result.append(SPLIT_STR);
	
	for(int i=0;i<num.length();i++){
		int temp=Integer.parseInt(String.valueOf(num.charAt(i)));
		int newI=temp*i;
		int newIndex=newI%KEYS.length;
		result.append(KEYS[newIndex]);
	}
	
	return retirveStr()+result.toString();

}

public static void main(String[] args){
	System.out.println(encoder("1958"));
}
}
