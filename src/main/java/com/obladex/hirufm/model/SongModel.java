package com.obladex.hirufm.model;

/**
 * One podcast of the podcast list, with the fields of its JSON entry kept as plain strings.
 */
public class SongModel {

	private String Id;
	private String SongName;
	private String StreamURL;
	private String ImgURL;
	private String Date;
	private String Set;

	public SongModel(String id, String songName, String streamURL, String imgURL, String date, String set) {
		Id = id;
		SongName = songName;
		StreamURL = streamURL;
		ImgURL = imgURL;
		Date = date;
		Set = set;
	}

	public String getSongName() {
		return SongName;
	}

	public String getStreamURL() {
		return StreamURL;
	}

	public String getImgURL() {
		return ImgURL;
	}

	public String getDate() {
		return Date;
	}
}
