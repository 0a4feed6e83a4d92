/*
 * Holds a list of chart entries fetched once from the server, plus a cursor over that list, so
 * screens can step forward, step back or jump to an entry. Construction downloads and fills the
 * list. The navigation methods then move the shared position and return the entry at it.
 * getInstance builds one instance lazily and hands it to every caller, so all of them share the
 * same list and cursor.
 */
package com.dordavo.android.business.home;

import android.content.Context;

import com.dordavo.android.po.BillTop;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeBillTopBusiness {

	private final static String TAG = "HomeBillTopBusiness";
	
	/**
	 * Filled only by downloadBillTop and never cleared here, so another call to downloadBillTop
	 * appends after the entries already present.
	 */
	private ArrayList<BillTop> billTopList = new ArrayList<BillTop>();
	/**
	 * 当前排行榜位置
	 */
	private int position = 0;
	
	
	/**
	 * Declared volatile so that other threads see a fully built instance after the unsynchronized
	 * null check in getInstance.
	 */
	private static volatile HomeBillTopBusiness billTopBusiness = null;
	
	public HomeBillTopBusiness(Context context) {
		// A blocking server call runs during construction. A failure is only logged and leaves the
		// list empty, and every navigation method then returns null.
		downloadBillTop(context);
	}
	
	public static HomeBillTopBusiness getInstance(Context context) {
		if (billTopBusiness == null) {
			synchronized (HomeBillTopBusiness.class) {
				if (billTopBusiness == null) {
					// Only the first caller's context is used for the download; contexts passed on
					// later calls are ignored.
					billTopBusiness = new HomeBillTopBusiness(context);
				}
			}
		}
		return billTopBusiness;
	}
	
	private void mapToBillTopList(List<Map<String, Object>> lBillTop) {
		Map<String, Object> songTop;
		if(lBillTop != null) {
			for(int i = 0; i < lBillTop.size(); i++) {
				songTop = lBillTop.get(i);
				if(songTop != null) {
					// Each row must carry topTypeId, topTypeName and imageUrl. A missing key or a
					// non-numeric id throws and ends the loop, but the entries already added stay,
					// because downloadBillTop catches the exception.
					int sId = Integer.parseInt(songTop.get("topTypeId").toString());
					String sName = songTop.get("topTypeName").toString();
					String imageUrl = songTop.get("imageUrl").toString();
					billTopList.add(new BillTop(sId, sName, "未知", imageUrl));
				}
			}
		}
	}
	
	public void downloadBillTop(Context context) {
		Interactive interactive = new Interactive(context);
		try {
			mapToBillTopList(interactive.querySongTopDir());
		} catch(Exception e) {
			LogUtil.Error(TAG, "downloadBillTop err:"+e.getMessage());
		}
	}

	/**
	 * 下个排行榜
	 * 
	 * @return
	 */
	public BillTop getNextBillTop() {
		BillTop top = null;
		if (billTopList != null && !billTopList.isEmpty()) {
			// Stops at the last index. With 3 entries and position 2, the position stays 2 and the
			// same entry is returned again.
			if (position < (billTopList.size() - 1)) {
				position += 1;
			}
			top = billTopList.get(position);
		}

		return top;
	}

	/**
	 * 上个排行榜
	 * 
	 * @return
	 */
	public BillTop getPreviousBillTop() {
		BillTop top = null;
		if (billTopList != null && !billTopList.isEmpty()) {
			// Stops at 0, so a call at the first entry returns that entry again.
			if (position > 0) {
				position -= 1;
			}
			top = billTopList.get(position);
		}
		return top;
	}

	/**
	 * 用户点击排行榜某项后的处理
	 * 
	 * @param pos
	 * @return
	 */
	public BillTop getBillTopByPos(int pos) {
		BillTop top = null;
		// A pos outside 0 to size-1 returns null and leaves the current position unchanged.
		if (billTopList != null && pos < billTopList.size() && pos >= 0) {
			position = pos;
			top = billTopList.get(position);
		}
		return top;
	}
	
	/**
	 * 获取排行榜个数
	 * @return
	 */
	public int getBillTopCount() {
		return billTopList != null ? billTopList.size() : 0;
	}
	
	/**
	 * 是否第一个
	 * @return
	 */
	public boolean isFirst() {
		return position == 0;
	}
	
	/**
	 * 是否最后一个
	 * @return
	 */
	public boolean isLast() {
		// With an empty list, position 0 gives 1 == 0, so this is false, while isFirst still
		// reports true.
		return billTopList != null ? position + 1 == billTopList.size() : false;
	}
	
	
}
