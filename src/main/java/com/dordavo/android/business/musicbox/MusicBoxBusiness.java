/*
 * Runs song searches page by page and gathers the results in one list, clearing that list whenever
 * a search starts from page 1. It also loads the chart directory into a separate list. To begin a
 * new search, callers set the page to 1 and then call searchSongList repeatedly for further pages.
 */
package com.dordavo.android.business.musicbox;

import android.content.Context;

import com.dordavo.android.po.ComDirListItem;
import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.po.Page;
import com.dordavo.android.util.Interactive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MusicBoxBusiness {

	private List<MusicPO> pSong = new ArrayList<MusicPO>();
	private List<ComDirListItem> pSongTop = new ArrayList<ComDirListItem>();
	private int pNum = 25;
	private int pPageNo = 1;
	private int totalNum = 0;

	public int getPageNo() {
		return pPageNo;
	}

	public void setpPageNo(int page) {
		this.pPageNo = page;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public int getPageNum() {
		return pNum;
	}

	/**
	 * Entries are appended to pSongTop, so every call to searchTopList adds the directory on top
	 * of earlier entries.
	 */
	private void mapToComUserList(List<Map<String, Object>> lSongTop) {
		if (lSongTop != null) {
			for (int i = 0; i < lSongTop.size(); i++) {
				Map<String, Object> songTop = lSongTop
						.get(i);
				if (songTop != null) {
					int sId = Integer.parseInt(songTop.get(
							"topTypeId").toString());
					String sName = songTop.get("topTypeName")
							.toString();
					pSongTop.add(new ComDirListItem(sId, sName, 0));
				}
			}
		}
	}

	private void addPageSong(Page<MusicPO> songList) {
		for (int i = 0; i < songList.getList().size(); i++) {
			this.pSong
					.add(songList.getList().get(i));
		}
	}

	public List<ComDirListItem> searchTopList(Context context) {
		Interactive interactive = new Interactive(context);
		try {
			List<Map<String, Object>> lSongTop = interactive.querySongTopDir();
			mapToComUserList(lSongTop);
		} finally {
		}
		return pSongTop;

	}

	public List<MusicPO> searchSongList(Context context, String song,
			int type, int sort,int sortby) {
		Interactive interactive = new Interactive(context);
		
		try {
			if (pPageNo == 1) {
				pSong.clear();
			}
			Page<MusicPO> songList = interactive.searchResource(
					song, type, sort, sortby,pPageNo, pNum);
			// A null page or a total of zero returns null instead of a list, and the page counter
			// is not advanced in either case.
			if (songList == null) {
				return null;
			}
			totalNum = songList.getTotalCount();
			if (totalNum == 0) {
				return null;
			}
			if (songList.getList() != null) {
				addPageSong(songList);
			}
			pPageNo = pPageNo + 1;
			return pSong;

		} finally {
		}
	}

	/**
	 * The index is a position in the list built up across all loaded pages; with 25 per page,
	 * index 30 is the sixth song of page 2.
	 */
	public MusicPO getSongInfo(int song_index) {
		return pSong
				.get(song_index);
	}

	public String getSongId(int song_index) {
		return pSong
				.get(song_index).getMusicId();
	}
}
