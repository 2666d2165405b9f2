package com.obladex.hirufm.customClass;

/**
 * Plain data for one programme: name, start and end hour and type, kept as the strings given.
 */
public class Program {

	String Name;
	String FromHour;
	String ToHour;
	String ProgramType;

	public String getName()
	{
		return Name;
	}
	public void setName(String Name)
	{
		this.Name = Name;
	}

	public String getFromHour()
	{
		return FromHour;
	}
	public void setFromHour(String FromHour)
	{
		this.FromHour = FromHour;
	}

	public String getToHour()
	{
		return ToHour;
	}
	public void setToHour(String ToHour)
	{
		this.ToHour = ToHour;
	}

	public String getProgramType()
	{
		return ProgramType;
	}
	public void setProgramType(String ProgramType)
	{
		this.ProgramType = ProgramType;
	}
}
