/*
 * Groups what is on air at one moment: the current song, arrays of earlier and upcoming songs, the
 * current program and its DJs. The setters store the given arrays directly and the getters return
 * them, so changing a returned array changes this object's data.
 */
package com.obladex.hirufm.customClass;

public class OnAirDetail {
	private Song onAirSong;
	private Song[] lastSongs;
	private Song[] nextSongs;
	private Program currentProgram;
	private DJ[] djs;
	
	public Song getOnAirSong() {
		return onAirSong;
	}
	public void setOnAirSong(Song onAirSong) {
		this.onAirSong = onAirSong;
	}
	public Song[] getLastSongs() {
		return lastSongs;
	}
	public void setLastSongs(Song[] lastSongs) {
		this.lastSongs = lastSongs;
	}
	public Song[] getNextSongs() {
		return nextSongs;
	}
	public void setNextSongs(Song[] nextSongs) {
		this.nextSongs = nextSongs;
	}
	public Program getCurrentProgram() {
		return currentProgram;
	}
	public void setCurrentProgram(Program currentProgram) {
		this.currentProgram = currentProgram;
	}
	public DJ[] getDjs() {
		return djs;
	}
	public void setDjs(DJ[] djs) {
		this.djs = djs;
	}
}
