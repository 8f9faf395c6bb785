/*
 * Holds the server addresses the app builds requests from: a site base, welcome-controller
 * endpoints derived from HOST, and the REST base ip_url that PreviewActivity extends.
 */
package com.tortator.ngl.ui;

public class SystemConfigItem {
	
	public static final String WEB_SERVER_URL = "http://www.webhost.example/";	//网站地址
	
	public static final String HOST = "http://www.webhost.example";	//网站地址
	
	public static final String Version_App = "2.0.2";

	/**
	 * Each *_URL is HOST plus a path and query, so changing HOST moves all of them; ip_url must be
	 * changed separately.
	 */
	public static final String USER_AUTH_URL = HOST
			+ "/index.php?c=welcome&m=login";
	
	public static final String USER_BOOKINFO_URL = HOST
			+ "/index.php?c=welcome&m=getbookinfo";

	public static final String USER_GETVER_URL = HOST
			+ "/index.php?c=welcome&m=getversion";

	public static final String USER_REFIRM_URL = HOST
			+ "/index.php?c=welcome&m=refirm";
	
	public static final String USER_VERSION_URL = HOST + "/xml/";
	
	public static final int UPDATE_PROGRESS = 1000000;
	
	//ip地址
	
	public static final String ip_url="http://127.0.0.1:9080/OWEnglish/rest";
	

}
