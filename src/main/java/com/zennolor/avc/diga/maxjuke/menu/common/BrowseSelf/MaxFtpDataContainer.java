/*
 * Keeps FtpSelectInfo entries in insertion order in a list, plus a map from integer song id to
 * list position. put appends a new id or replaces the entry at a known id's position, and get
 * resolves id to position to entry. The counting, clearing and select-all helpers walk the map's
 * key set through get and put, and they read each entry's select flag and MIME type.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf;

import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class MaxFtpDataContainer {
	private static final boolean DEBUG = false;
	private static final String TAG = MaxFtpDataContainer.class.getSimpleName();

	private ArrayList<FtpSelectInfo> mContentsData = null;
	/**
	 * Each stored position is the list size when the id was first added, and only clear removes
	 * anything, so positions stay within the list.
	 */
	private HashMap<Integer, Integer> mMapData = null;

	public MaxFtpDataContainer() {
		mContentsData = new ArrayList<FtpSelectInfo>();
		mMapData = new HashMap<Integer, Integer>();
	}

	public MaxFtpDataContainer(ArrayList<BrowseData> array) {
		mContentsData = new ArrayList<FtpSelectInfo>();
		mMapData = new HashMap<Integer, Integer>();
		// Each entry starts unselected, and a duplicate id replaces the earlier entry at its
		// position, so the list keeps one entry per id.
		for(BrowseData info : array){
			FtpSelectInfo data = new FtpSelectInfo(false, info);
			put(Integer.valueOf(info.getId()), data);
		}
	}

	public FtpSelectInfo get(Integer id) {
		if(mMapData == null || mContentsData == null)
			return null;

		Integer pos = mMapData.get(id);
		// Unknown ids and positions outside the list give null.
		if(pos == null || pos < 0 || pos >= mContentsData.size())
			return null;

		return mContentsData.get(pos);
	}
	public void put(Integer id, FtpSelectInfo data) {
		if((mMapData == null || mContentsData == null) || data == null)
			return;

		Integer pos = mMapData.get(id);
		try {
			if(pos != null)
				mContentsData.set(pos, data);
			else {
				// A new id is appended: with 3 entries it gets position 3, and the entry is added
				// at index 3.
				pos = new Integer(size());
				Integer ret = mMapData.put(id, pos);
				if (ret != null)
				{
					MyLog.w(DEBUG, TAG, "replace? key=" + id);
				}
				mContentsData.add(pos.intValue(), data);
			}
		} catch (IndexOutOfBoundsException e) {
			MyLog.e(DEBUG, TAG, "put:", e);
		} catch (UnsupportedOperationException e) {
			MyLog.e(DEBUG, TAG, "put:", e);
		} catch (ClassCastException e) {
			MyLog.e(DEBUG, TAG, "put:", e);
		} catch (IllegalArgumentException e) {
			MyLog.e(DEBUG, TAG, "put:", e);
		} catch (NullPointerException e) {
			MyLog.e(DEBUG, TAG, "put:", e);
		}
	}


	public int getCountSelect() {
		int count = 0;
		Integer key;
		for (Iterator<Integer> itr = keySet().iterator(); itr.hasNext(); ) {
			key = itr.next();
			if (get(key).isFtpSelect())
				++count;
		}
		return count;
	}

	public long getSizeSelect() {
		long size = 0;
		FtpSelectInfo info = null;
		Integer key;
		for (Iterator<Integer> itr = keySet().iterator(); itr.hasNext(); ) {
			key = itr.next();
			info = get(key);
			if (info.isFtpSelect())
			{
				// Sizes are summed in a long; for example, selected entries of size "1000" and
				// "2500" give 3500.
				size += info.getSize();
			}
		}
		return size;
	}

	public void select(Integer id, boolean bSelect) {
		if(mMapData == null || mContentsData == null || id == null)
			return;

		FtpSelectInfo data = get(id);
		// The entry is changed in place, and put then stores the same object back at its position.
		data.setFtpSelect(bSelect);
		put(id, data);
	}

	public void clearSelect() {
		if(mMapData == null || mContentsData == null)
			return;

		FtpSelectInfo data = null;
		for (Integer k : mMapData.keySet()) {
			data = get(k);
			data.setFtpSelect(false);
			put(k, data);
		}
	}

	public boolean allSelect() {
		if(mMapData == null || mContentsData == null)
			return true;

		int trackCount = 0;
		FtpSelectInfo data = null;
		for (Integer k : mMapData.keySet()) {
			data = get(k);
			if(data.getMimeType().equals("audio/mpeg") || data.getMimeType().equals("audio/mp3")) {
				trackCount++;
				// Up to 500 MP3 entries are selected; on the 501st the method returns false at
				// once and leaves entries not yet visited as they were. Visiting follows HashMap
				// key order, not insertion order.
				if (trackCount <= 500) {
					data.setFtpSelect(true);
				}
				else {
					return false;	// 500トラックを超えたら中断
				}
			} else {
				// Non-MP3 entries visited before any early return are unselected.
				data.setFtpSelect(false);
			}
			put(k, data);
		}
		return true;
	}

	public int getMp3Count() {
		if(mMapData == null || mContentsData == null)
			return 0;

		int count = 0;
		FtpSelectInfo data = null;
		Integer key;
		for (Iterator<Integer> itr = keySet().iterator(); itr.hasNext(); ) {
			key = itr.next();
			data = get(key);
			if(data.getMimeType().equals("audio/mpeg") || data.getMimeType().equals("audio/mp3")) {
				++count;
			}
		}
		return count;
	}

	public int size() {
		return mContentsData.size();
	}

	public void clear() {
		// Both structures are cleared together so no map position points past the list.
		mMapData.clear();
		mContentsData.clear();
	}

	public Set<Integer> keySet() {
		return mMapData.keySet();
	}

	public FtpSelectInfo[] toArray() {
		return (FtpSelectInfo[]) mContentsData.toArray(new FtpSelectInfo[mContentsData.size()]);
	}

	/**
	 * Pairs a BrowseData with a nullable Boolean select flag; getId and getSize parse the
	 * BrowseData strings as Long and Integer, so non-numeric values throw NumberFormatException.
	 */
	public static class FtpSelectInfo {
		private Boolean mmFtpSelect;
		private BrowseData mmBrowseData;

		public FtpSelectInfo(Boolean selectflg, BrowseData data) {
			mmFtpSelect = false;/**< FTP選択フラグ ***/
			mmFtpSelect = selectflg;
			mmBrowseData = data;
		}

		public void setFtpSelect(Boolean ftpSelect) {
			mmFtpSelect = ftpSelect;
		}
		public Boolean isFtpSelect() {
			return mmFtpSelect;
		}

		public Long getId() {
			return Long.valueOf(mmBrowseData.getId());
		}
		public Integer getSize() {
			return Integer.valueOf(mmBrowseData.getSize());
		}
		public String getPath() {
			return mmBrowseData.getPath();
		}
		public String getMimeType() {
			return mmBrowseData.getMimeType();
		}
		public String getTitle() {
			return mmBrowseData.getName();
		}
		public String getArtist() {
			return mmBrowseData.getArtist();
		}
		public String getAlbum() {
			return mmBrowseData.getAlbum();
		}

		@Override
		public String toString() {
			String string = new String(
					isFtpSelect() + ", "+ getId() + ", " + getSize() + ", " + getPath() + ", " + getMimeType()
			);
			return string;
		}
	}
}
