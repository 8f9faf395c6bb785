/*
 * Holds a user's account details as public fields; the constructor sets the id to 0 and every
 * string to empty rather than null.
 */
package com.tortator.ngl.bean;

public class UserInfo {
	public int UserId;
	public String UserName;
	public String Passwd;
	public String Mobile;
	public String Email;
	public String LearnObjective;
	public String FromSys;
	public String ThirdUserId; 
	
	public UserInfo() 
	{
		UserId = 0;
		UserName = "";
		Passwd = "";
		Mobile = "";
		Email = "";
		LearnObjective = "";
		FromSys = "";
		ThirdUserId = "";
	}
}
