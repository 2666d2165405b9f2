/*
 * Holds one program entry of the day, made of a program name, a time and a DJ, as strings set in
 * the constructor that the setters can change.
 */
package com.obladex.hirufm.model;

public class TodayProgModel {
	
	 
	private String Prog;
	private String Time;
	private String Dj;
	    
	 
	 
	 
	public TodayProgModel(String prog, String time,String dj) {	
		Prog = prog;
		Time = time;
		Dj = dj;
	} 
	 
	public  String getProg(){
		return  Prog;
	}
	public void setProg(String prog) {
		Prog = prog;
	}
	public  String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public  String getDj() {
		return Dj;
	}
	public void setDj(String dj) {
		Dj = dj;
	}
	
	
	
	
}
