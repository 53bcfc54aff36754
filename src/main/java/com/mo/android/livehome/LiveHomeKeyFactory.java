/*
 * Declares an empty public class with no members or behavior.
 */
package com.mo.android.livehome;

public class LiveHomeKeyFactory {

}
