/*
 * Turns UTF-8 XML streams into bean objects with Android's pull parser: contracts with their
 * course lists, one course with its videos, preview courses with videos, and a user ranking. Each
 * method runs one event loop. It creates an object on its start tag, fills it from the text right
 * after each child start tag, and adds it to a list on its end tag. The object being filled lives
 * in a local variable, so a child tag that appears while that variable is null throws. Any
 * exception ends the loop; parseCourse then returns null and the others return an empty list.
 */
package com.tortator.ngl.bean;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullInfoParse {
	public List<ContractInfo> parseContract(InputStream is) {
		// Stays null until the START_DOCUMENT event, the first event the loop sees.
		List<ContractInfo> contract_list = null;
		List<CourseInfo> course_list = null;
		ContractInfo contract = null;
		CourseInfo curCourseInfo = null;
		try{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			// Holds the attribute of the latest CourseType tag; it is not reset between contracts,
			// and a Course met before any CourseType gets PC.
			String strCourseType = "PC";
			
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT: {
					contract_list = new ArrayList<ContractInfo>();
					break;
				}
				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("Contract")) {
						contract = new ContractInfo();
						// A new contract starts with no course list; its CourseType tag creates
						// one.
						course_list = null;
					}
					else if(parser.getName().equals("ProductName")) {
						// Reads the text event that follows. If the tag is empty, next() returns
						// its end tag and getText() gives null, and the loop's next() then skips
						// that end tag.
						event = parser.next();
						contract.setProductName(parser.getText());
					}
					else if(parser.getName().equals("CurrLevel")) {
						event = parser.next();
						contract.setCurrLevel(parser.getText());
					}
					else if(parser.getName().equals("CourseType")) {
						parser.getAttributeCount();
						// Takes the first attribute whatever its name; a CourseType tag with no
						// attribute throws IndexOutOfBoundsException and the whole result becomes
						// an empty list.
						strCourseType = parser.getAttributeValue(0);
						// Stays on the start tag; the loop's own next() moves past it.
						event = parser.getEventType();
						// Both branches only make sure a list exists; whether the courses go to AC
						// or PC is decided at the CourseType end tag.
						if(strCourseType.equals("AC")) {
							if(course_list == null)
								course_list = new ArrayList<CourseInfo>();
						}
						else {
							if(course_list == null) 
								course_list  = new ArrayList<CourseInfo>();
						}
					}	
					else if(parser.getName().equals("Course")) {
						curCourseInfo = new CourseInfo();
						curCourseInfo.courseType = 0;
						// Copies the contract's values as they stand now, so ProductName and
						// CurrLevel must come before the courses to reach them.
						curCourseInfo.ProductName = contract.ProductName;
						curCourseInfo.CurrLevel = contract.CurrLevel;
						curCourseInfo.setContractCategory(strCourseType);
					}
					else if(parser.getName().equals("CourseName")) {
						event = parser.next();
						curCourseInfo.setCourseName(parser.getText());
					}	
					else if(parser.getName().equals("CourseThumb")) {
						event = parser.next();
						curCourseInfo.setCourseThumb(parser.getText());
					}
					else if(parser.getName().equals("CourseStatus")) {
						event = parser.next();
						curCourseInfo.setCourseStatus(parser.getText());
					}
					else if(parser.getName().equals("CourseId")) {
						event = parser.next();
						curCourseInfo.setCourseId(parser.getText());
					}	
					break;	
				}
				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("Contract")) {
						// A contract is kept only once its end tag is reached.
						contract_list.add(contract);
						contract = null;
					}
					else if (parser.getName().equals("CourseType")) {
						// The contract gets its own copy. A second block of the same kind replaces
						// the first list instead of adding to it: two AC blocks of 3 and 2 courses
						// leave an AC list of 2.
						ArrayList<CourseInfo> templist = new ArrayList<CourseInfo>();
						templist.addAll(course_list);
						if(strCourseType.equals("AC")) {
							contract.setAcList(templist);
						}
						else {
							contract.setPcList(templist);
						}
						course_list = null;
					}
					else if (parser.getName().equals("Course")) {
						// course_list is null outside a CourseType block, so a Course there throws
						// and the parse yields an empty list.
						course_list.add(curCourseInfo);
						curCourseInfo = null;
					}
					break;
				}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// Drops everything parsed so far, so callers see a failure the same way as a document
			// with no contracts.
			contract_list = new ArrayList<ContractInfo>();
		}
		return contract_list;
	}
	
	/**
	 * Reads one course: CourseId anywhere sets its id, and each VideoItem block becomes a
	 * VideoItem appended in document order. For example, a root holding CourseId 12 and two
	 * VideoItem blocks gives courseType 1, id 12 and a list of two videos.
	 */
	public CourseInfo parseCourse(InputStream is) {
		List<VideoItem> video_list = null;
		CourseInfo curCourseInfo = null;
		VideoItem curVideoItem = null;
		try{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT: {
					// Created at START_DOCUMENT, so CourseId needs no enclosing tag.
					curCourseInfo = new CourseInfo();
					curCourseInfo.courseType = 1;
					break;
				}
				case XmlPullParser.START_TAG: {
					if(parser.getName().equals("CourseId")) {
						event = parser.next();
						curCourseInfo.setCourseId(parser.getText());
					}
					else if (parser.getName().equals("VideoItem")) {
						// The list is attached to the course on first use, so later adds through
						// video_list show up in the course.
						if(video_list == null) {
							video_list = new ArrayList<VideoItem>();
							curCourseInfo.setList(video_list);
						}
						curVideoItem = new VideoItem();
						// Every video built here, and in parsePreview, gets nType 7.
						curVideoItem.nType = 7;
					}
					else if(parser.getName().equals("id")) {
						event = parser.next();
						// Integer.parseInt throws on a non-numeric or empty id, which ends the
						// parse with null.
						curVideoItem.setId(Integer.parseInt(parser.getText()));
					}
					else if(parser.getName().equals("picUrl")) {
						event = parser.next();
						curVideoItem.setPicUrl(parser.getText());
					}
					else if(parser.getName().equals("videoUrl")) {
						event = parser.next();
						curVideoItem.setVideoUrl(parser.getText());
					}
					else if(parser.getName().equals("title_zh")) {
						event = parser.next();
						curVideoItem.title_zh = parser.getText();
					}
					else if(parser.getName().equals("title")) {
						event = parser.next();
						// title is copied into title_zh only while title_zh is still null; a
						// title_zh tag read later overwrites it.
						curVideoItem.title = parser.getText();
						if(curVideoItem.title_zh == null)
							curVideoItem.title_zh = parser.getText();
					}
					else if(parser.getName().equals("nType")) {
						event = parser.next();
						// The nType tag sets level, not nType: Easy gives 0, Medium 1 and Hard 2.
						// Other text leaves level as it was, and an empty tag throws because
						// getText() is null.
						String strTemp = parser.getText();
						if(strTemp.equals("Easy")) {
							curVideoItem.level = 0;
						}
						else if(strTemp.equals("Medium")) {
							curVideoItem.level = 1;
						}
						else if(strTemp.equals("Hard")) {
							curVideoItem.level = 2;
						}
					}
					break;	
				}
				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("VideoItem")) {
						video_list.add(curVideoItem);
						curVideoItem = null;
					}
					break;
				}
				}
				event = parser.next();
			}
			return curCourseInfo;
		} catch (Exception e) {
		}
		// Reached only after an exception; a half-built course is not returned.
		return null;
	}
	
	/**
	 * Works like parseCourse but for many courses: each Course block becomes a CourseInfo with
	 * courseType 1, a name, a status and videos, and is added to the list at its end tag.
	 */
	public List<CourseInfo> parsePreview(InputStream is) {
		List<CourseInfo> course_list = null;
		List<VideoItem> video_list = null;
		CourseInfo curCourseInfo = null;
		VideoItem curVideoItem = null;
		try{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT: {
					course_list = new ArrayList<CourseInfo>();
					break;
				}
				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("Course")) {
						curCourseInfo = new CourseInfo();
						curCourseInfo.courseType = 1;
						// Reset so the first VideoItem of this course makes a fresh list instead
						// of appending to the previous course's videos.
						video_list = null;
					}
					else if(parser.getName().equals("CourseName")) {
						event = parser.next();
						curCourseInfo.setCourseName(parser.getText());
					}	
					else if(parser.getName().equals("CourseStatus")) {
						event = parser.next();
						curCourseInfo.setCourseStatus(parser.getText());
					}
					else if (parser.getName().equals("VideoItem")) {
						if(video_list == null) {
							video_list = new ArrayList<VideoItem>();
							curCourseInfo.setList(video_list);
						}
						curVideoItem = new VideoItem();
						curVideoItem.nType = 7;
					}
					else if(parser.getName().equals("id")) {
						event = parser.next();
						curVideoItem.setId(Integer.parseInt(parser.getText()));
					}
					else if(parser.getName().equals("picUrl")) {
						event = parser.next();
						curVideoItem.setPicUrl(parser.getText());
					}
					else if(parser.getName().equals("videoUrl")) {
						event = parser.next();
						curVideoItem.setVideoUrl(parser.getText());
					}
					else if(parser.getName().equals("title_zh")) {
						event = parser.next();
						curVideoItem.title_zh = parser.getText();
					}
					else if(parser.getName().equals("title")) {
						event = parser.next();
						curVideoItem.title = parser.getText();
						if(curVideoItem.title_zh == null)
							curVideoItem.title_zh = parser.getText();
					}
					else if(parser.getName().equals("nType")) {
						event = parser.next();
						String strTemp = parser.getText();
						if(strTemp.equals("Easy")) {
							curVideoItem.level = 0;
						}
						else if(strTemp.equals("Medium")) {
							curVideoItem.level = 1;
						}
						else if(strTemp.equals("Hard")) {
							curVideoItem.level = 2;
						}
					}
					break;	
				}
				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("Course")) {
						// The course's videos are already in it, since video_list was attached at
						// its first VideoItem.
						course_list.add(curCourseInfo);
						curCourseInfo = null;
					}
					else if (parser.getName().equals("VideoItem")) {
						video_list.add(curVideoItem);
						curVideoItem = null;
					}
					break;
				}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// Any error discards all courses read so far.
			course_list = new ArrayList<CourseInfo>();
		}
		return course_list;
	}
	
	/**
	 * Reads users into a ranking list in document order, each value kept as its raw text.
	 */
	public ArrayList<RankInfo> parseRank(InputStream is) {
		ArrayList<RankInfo> rank_list = null;
		RankInfo curRankInfo = null;
		try{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT: {
					rank_list = new ArrayList<RankInfo>();
					break;
				}
				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("User")) {
						curRankInfo = new RankInfo();
					}
					else if(parser.getName().equals("UserId")) {
						event = parser.next();
						curRankInfo.setUserId(parser.getText());
					}
					else if(parser.getName().equals("UserName")) {
						event = parser.next();
						curRankInfo.setUserName(parser.getText());
					}
					else if(parser.getName().equals("Integral")) {
						event = parser.next();
						curRankInfo.setIntegral(parser.getText());
					}
					else if(parser.getName().equals("SpeakScore")) {
						event = parser.next();
						curRankInfo.setSpeakScore(parser.getText());
					}
					else if(parser.getName().equals("Share")) {
						event = parser.next();
						curRankInfo.setShare(parser.getText());
					}
					break;	
				}
				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("User")) {
						// A user is kept only with a non-empty UserId. RankInfo starts it as "",
						// so a User block without UserId is dropped; an empty UserId tag sets it
						// to null, and that user is dropped too.
						if(curRankInfo.UserId != null && !curRankInfo.UserId.equals(""))
							rank_list.add(curRankInfo);
						curRankInfo = null;
					}
					break;
				}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// Any error discards all users read so far and returns an empty list.
			rank_list = new ArrayList<RankInfo>();
		}
		return rank_list;
	}
}
