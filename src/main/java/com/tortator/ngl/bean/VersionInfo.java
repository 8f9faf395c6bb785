/*
 * Serializable holder of version data as plain strings. It keeps the app's version and address,
 * the Android and iOS versions with their descriptions and addresses, and a version-and-address
 * pair for each content section: recommend, ads, daily, business, education, workplace and travel.
 * Fields are public, so code may read or write them directly as well as through the accessors,
 * which store and return values unchanged.
 */
package com.tortator.ngl.bean;

import java.io.Serializable;

/**
 * @description：版本号
 */
public class VersionInfo implements Serializable {
	public String app;// app的版本号
	public String appurl; // app的地址
	public String appandroid; //安卓
	public String androiddesc; //安卓的描述
	public String appandroidurl; //安卓的地址
	public String appios; //ios
	public String iosdesc; //ios的描述
	public String appiosurl; //ios的地址
	public String recommend;// 【我的推荐】的资源版本号
	public String recommendurl; //【我的推荐】的地址
	public String adv;// 【广告】的资源版本号
	public String advurl; //【广告】的地址
	public String daily;// 【休闲日常】的资源版本号
	public String dailyurl; //【休闲日常】的地址
	public String business;// 【职场商务】的资源版本号
	public String businessurl; //【职场商务】的地址
	public String education;// 【影视教育】的资源版本号
	public String educationurl; //【影视育】的地址
	public String workplace;// 【求职面试】的资源版本号
	public String workplaceurl; //【求职面试】的地址
	public String travel; // 【旅游出国】的资源版本号
	public String travelurl; //【旅游出国】的地址

	/**
	 * 获取app的版本号
	 * @return
	 */
	public String getApp() {
		// Returns the stored string unchanged; no field here has a default, so each getter gives
		// null until its setter or a direct field write runs.
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}
	/**
	 * 获取app的地址
	 * @return
	 */
	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}

	/**
	 * The iOS description is kept apart from the iOS version in appios and its address in
	 * appiosurl.
	 */
	public String getIosdesc() {
		return iosdesc;
	}

	public void setIosdesc(String iosdesc) {
		this.iosdesc = iosdesc;
	}

	/**
	 * The Android description pairs with appandroid and appandroidurl in the same way.
	 */
	public String getAndroiddesc() {
		return androiddesc;
	}

	public void setAndroiddesc(String androiddesc) {
		this.androiddesc = androiddesc;
	}

	/**
	 * Only stores the Android version as text; nothing here compares it with app or with another
	 * version.
	 */
	public String getAppandroid() {
		return appandroid;
	}

	public void setAppandroid(String appandroid) {
		this.appandroid = appandroid;
	}

	public String getAppandroidurl() {
		return appandroidurl;
	}

	public void setAppandroidurl(String appandroidurl) {
		this.appandroidurl = appandroidurl;
	}

	/**
	 * Like appandroid, the iOS version is plain text with no format check.
	 */
	public String getAppios() {
		return appios;
	}

	public void setAppios(String appios) {
		this.appios = appios;
	}

	public String getAppiosurl() {
		return appiosurl;
	}

	public void setAppiosurl(String appiosurl) {
		this.appiosurl = appiosurl;
	}
/**
 * 获取【我的推荐】的资源版本号
 * @return
 */
	public String getRecommend() {
		// Each content section has a version and a separate address field, set independently;
		// nothing keeps the two in step.
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}
	/**
	 * 获取【我的推荐】的资源地址
	 * @return
	 */
	public String getRecommendurl() {
		return recommendurl;
	}

	public void setRecommendurl(String recommendurl) {
		this.recommendurl = recommendurl;
	}
	/**
	 * 获取【广告】的资源版本号
	 * @return
	 */
	public String getAdv() {
		return adv;
	}

	public void setAdv(String adv) {
		this.adv = adv;
	}
	/**
	 * 获取【广告】的资源地址
	 * @return
	 */
	public String getAdvurl() {
		return advurl;
	}

	public void setAdvurl(String advurl) {
		this.advurl = advurl;
	}
	/**
	 * 获取【休闲日常】的资源版本号
	 * @return
	 */
	public String getDaily() {
		return daily;
	}

	public void setDaily(String daily) {
		this.daily = daily;
	}
	/**
	 * 获取【休闲日常】的资源地址
	 * @return
	 */
	public String getDailyurl() {
		return dailyurl;
	}

	public void setDailyurl(String dailyurl) {
		this.dailyurl = dailyurl;
	}

	/**
	 * 获取【职场商务】的资源版本号
	 * @return
	 */
	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	/**
	 * Address paired with the business version, set independently of it.
	 */
	public String getBusinessurl() {
		return businessurl;
	}

	public void setBusinessurl(String businessurl) {
		this.businessurl = businessurl;
	}
	/**
	 * 获取【影视教育】的资源版本号
	 * @return
	 */
	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}
	/**
	 * 获取【影视教育】的资源地址
	 * @return
	 */
	public String getEducationurl() {
		return educationurl;
	}

	public void setEducationurl(String educationurl) {
		this.educationurl = educationurl;
	}
	/**
	 * 获取【求职面试】的资源版本号
	 * @return
	 */
	public String getWorkplace() {
		return workplace;
	}

	public void setWorkplace(String workplace) {
		this.workplace = workplace;
	}
	/**
	 * 获取【求职面试】的资源地址
	 * @return
	 */
	public String getWorkplaceurl() {
		return workplaceurl;
	}

	public void setWorkplaceurl(String workplaceurl) {
		this.workplaceurl = workplaceurl;
	}

	/**
	 * Version for the travel section, paired with travelurl and stored as given.
	 */
	public String getTravel() {
		return travel;
	}

	public void setTravel(String travel) {
		this.travel = travel;
	}
	/**
	 * 获取【旅游出国】的资源地址
	 * @return
	 */
	public String getTravelurl() {
		return travelurl;
	}

	public void setTravelurl(String travelurl) {
		this.travelurl = travelurl;
	}
}
