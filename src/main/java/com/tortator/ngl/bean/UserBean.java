/*
 * Getters only, and nothing in the class sets a field, so a new instance holds nulls and sex 0
 * until the fields are filled from outside.
 */
package com.tortator.ngl.bean;

/**
 * @description：个人资料；sex 0 男、1 女
 */
public class UserBean implements EcBaseBean {
	private static final long serialVersionUID = 1L;

	private String userName;
	private String realName;
	private String cellPhoneNum;
	private String email;
	private int sex;

	public String getUserName() { return userName; }
	public String getRealName() { return realName; }
	public String getCellPhoneNum() { return cellPhoneNum; }
	public String getEmail() { return email; }
	public int getSex() { return sex; }
}
