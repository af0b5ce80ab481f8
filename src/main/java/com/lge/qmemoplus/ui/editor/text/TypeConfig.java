/*
 * Holds integer codes for text styling, grouped by hundreds: font styles 0 to 2, underline 100,
 * alignments 200 to 202, color 300, and size steps 400 and 401.
 */
package com.lge.qmemoplus.ui.editor.text;

public class TypeConfig {
	
	public final static int NORMAL				= 0;
	public final static int BOLD				= NORMAL + 1; // 1
	public final static int ITALIC				= BOLD + 1; // 2
	
	public final static int UNDERLINE			= 100;
	
	public final static int LEFT 				= 200;
	public final static int CENTER 				= 201;
	public final static int RIGHT 				= 202;
	
	public final static int COLOR 				= 300;
	
	public final static int SIZE_UP				= 400;
	public final static int SIZE_DOWN			= SIZE_UP + 1; // 401
}
