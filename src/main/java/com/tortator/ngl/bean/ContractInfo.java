/*
 * Holds one contract read by PullInfoParse.parseContract: product name, current level, and the
 * courses of its AC and PC CourseType blocks.
 */
package com.tortator.ngl.bean;

import java.util.List;

public class ContractInfo implements EcBaseBean {
	public String ProductName;
	public String CurrLevel;
	/**
	 * Set at the end of an AC CourseType block and null if the contract has none; pclist is filled
	 * the same way from any other block.
	 */
	public List<CourseInfo> aclist;
	public List<CourseInfo> pclist;
	
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String strProductName) {
		ProductName = strProductName;
	}
	public String getCurrLevel() {
		return CurrLevel;
	}
	public void setCurrLevel(String strCurrLevel) {
		CurrLevel = strCurrLevel;
	}
	public List<CourseInfo> getAcList() {
		return aclist;
	}
	public void setAcList(List<CourseInfo> aclist) {
		this.aclist = aclist;
	}
	public List<CourseInfo> getPcList() {
		return pclist;
	}
	public void setPcList(List<CourseInfo> pclist) {
		this.pclist = pclist;
	}
}
