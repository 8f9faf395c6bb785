/*
 * Turns a recommendation JSON string into a RecommendList: a nonzero ret code stops parsing and
 * keeps its message, otherwise each tablist entry becomes a VideoGroup and empty groups are
 * dropped.
 */
package com.tortator.ngl.api;

import com.tortator.ngl.bean.VideoGroup;
import com.tortator.ngl.bean.VideoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserManager {
	
	/**
	 * Adds one new VideoItem per cover_info entry, so the group's count equals that array's
	 * length, or 0 when the key is absent.
	 */
	private static VideoGroup parserRecommendVideoGroup( JSONObject jsonObject ) throws JSONException{
		VideoGroup videoGroup = new VideoGroup();
		if( jsonObject.has("tabid") ){
			jsonObject.getInt("tabid");
		}
		if( jsonObject.has("cover_info") ){
			JSONArray jsonArrayVideoList = jsonObject.getJSONArray("cover_info");
			int iCount = jsonArrayVideoList.length();
			if( iCount>0 ){
				for( int i =0;i<iCount; ++i ){
					VideoItem videoItem = new VideoItem();
					videoGroup.addVideoItem(videoItem);
				}
			}		
		}
		return videoGroup;
	}
	public static RecommendList  parserRecommendVideos(String strResult) throws JSONException{
		RecommendList recommendList = new RecommendList();
		JSONObject jsonObject = new JSONObject(strResult);
		// Without ret the code stays 0 and parsing goes on; a nonzero ret returns at once with no
		// groups.
		if( jsonObject.has("ret") ){
			int iRetCode = jsonObject.getInt("ret");
			recommendList.setRetCode(iRetCode);
			if( iRetCode != 0 ){					
				if( jsonObject.has("msg") ){
					recommendList.setErrMsg( jsonObject.getString("msg") );
				}
				return recommendList;
			}
		}
		if( jsonObject.has("tablist") ){
			JSONArray jsonArray = jsonObject.getJSONArray("tablist");
			int iCount = jsonArray.length();
			// Example: two tabs whose cover_info arrays have 3 and 0 entries yield one group of 3
			// items.
			for( int j=0; j<iCount; ++j ){
				VideoGroup videoGroup = parserRecommendVideoGroup( jsonArray.getJSONObject(j) );
				if( videoGroup.getCount()>0 ){
					recommendList.addRecommendGroup(videoGroup);
				}
			}

		}				
		return recommendList;
	}

}
