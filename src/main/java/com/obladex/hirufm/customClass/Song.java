package com.obladex.hirufm.customClass;

/**
 * Plain data for one song: title, artist and start time, kept as the strings given.
 */
public class Song {

	String Title;
	String Artist;
	String StartTime;

	public String getTitle()
	{
		return Title;
	}
	public void setTitle(String Title)
	{
		this.Title = Title;
	}

	public String getArtist()
	{
		return Artist;
	}
	public void setArtist(String Artist)
	{
		this.Artist = Artist;
	}

	public String getStartTime()
	{
		return StartTime;
	}
	public void setStartTime(String StartTime)
	{
		this.StartTime = StartTime;
	}
}
