/*
 * Plain holder of one dialog's watch, learn and speak progress, each kept as a string.
 */
package com.tortator.ngl.bean;

public class ProgressInfo {
	public int dialogId;
	public String strProgressWatch;
	public String strProgressLearn;
	public String strProgressSpeak;
}
