/*
 * Holds one browse entry: display name, id, an item flag, artist, album, art, duration, size, file
 * path and MIME type, all set once in the constructor and only read afterwards.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf;

public class BrowseData {
	private String name;
	/**
	 * Kept as a string, but MaxFtpDataContainer parses it with Integer.valueOf as its key and
	 * FtpSelectInfo with Long.valueOf.
	 */
	private String id;
	private Boolean itemFlag;
	private String artist;
	private String album;
	private String art;
	private String duration;
	/**
	 * Parsed with Integer.valueOf by FtpSelectInfo.getSize, so it needs a decimal value in int
	 * range for size totals.
	 */
	private String size;
	private String path;
	private String mimeType;


	public BrowseData(String name,
			          String id,
			          Boolean itemFlag,
			          String artist,
			          String album,
			          String art,
			          String duration,
			          String size,
			          String path,
			          String mimeType) {
		this.name = name;
		this.id = id;
		this.itemFlag = itemFlag;
		this.artist = artist;
		this.album = album;
		this.art = art;
		this.duration = duration;
		this.size = size;
		this.path = path;
		this.mimeType = mimeType;
	}


	public String getName() { return name; }
	public String getId() { return id; }
	public Boolean getItemFlag() { return itemFlag; }
	public String getArtist() { return artist; }
	public String getAlbum() { return album; }
	public String getArt() { return art; }
	public String getDuration() { return duration; }
	public String getSize() { return size; }
	public String getPath() { return path; }
	public String getMimeType() { return mimeType; }
}
