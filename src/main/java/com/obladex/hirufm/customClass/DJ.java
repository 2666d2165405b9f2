/*
 * Holds one DJ's id, name, show name, other name, hobbies and photo as plain fields with matching
 * getters and setters. The setters do no checks, so they store nulls and empty strings as given.
 */
package com.obladex.hirufm.customClass;

public class DJ {

	/**
	 * Stays 0 until setID is called.
	 */
	int ID;
	String Name;
	String ShowName;
	String OtherName;
	String Hobbies;
	String Photo;
	
	public int getID()
	{
		return ID;
	}
	public void setID(int ID)
	{
		this.ID = ID;
	}
	
	public String getName()
	{
		return this.Name;
	}
	public void setName(String Name)
	{
		this.Name = Name;
	}
	
	public String getShowName()
	{
		return ShowName;
	}
	public void setShowName(String ShowName)
	{
		this.ShowName = ShowName;
	}
	
	public String getOtherName()
	{
		return OtherName;
	}
	public void setOtherName(String OtherName)
	{
		this.OtherName = OtherName;
	}
	
	public String getHobbies()
	{
		return Hobbies;
	}
	public void setHobbies(String Hobbies)
	{
		this.Hobbies = Hobbies;
	}
	
	public String getPhoto()
	{
		return Photo;
	}
	public void setPhoto(String Photo)
	{
		this.Photo = Photo;
	}
	
	
}
