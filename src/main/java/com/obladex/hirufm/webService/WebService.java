/*
 * Fetches the radio schedule and on-air data through DataEngine and copies each returned map into
 * Program, Song, OnAirDetail or DJ objects. The methods that fetch create the shared engine on
 * first use. The parsers that take an output string use engine without creating it, so a fetching
 * method such as GetOnAirDetails must run first. Each Get method swallows exceptions and returns
 * null, and results with no entries also come back as null.
 */
package com.obladex.hirufm.webService;

import android.util.Log;

import com.obladex.hirufm.customClass.DJ;
import com.obladex.hirufm.customClass.OnAirDetail;
import com.obladex.hirufm.customClass.Program;
import com.obladex.hirufm.customClass.Song;

import java.util.ArrayList;
import java.util.Hashtable;

public class WebService {
	
	/**
	 * Created lazily and kept, since its response field carries the reply that
	 * readObjectsFromStringEx reads.
	 */
	DataEngine engine;
	

	public WebService(){
		
	}
	
	/**
	 * Sends the date string as given and builds one Program per <PROGRAM> element. A field missing
	 * from an element comes back as "" rather than null.
	 */
	public ArrayList<Program> GetProgram(String date){
		if (engine == null){
			engine = new DataEngine();
		}
		
		try {
			Hashtable<String, String> input = new Hashtable<String, String>();
			input.put("dtPrgDate", date);
			String[] programAttr = {
					"PROGRAMNAME",
					"FROMHOUR",
					"TOHOUR",
					"PROGRAMTYPE"
			};
			ArrayList<Hashtable<String, String>> programObjs = engine.fetchDataForFunction(
					"GetProgramLineUp",
					input, "PROGRAM", programAttr);
			
			if (programObjs!=null){
				ArrayList<Program> list = new ArrayList<Program>();
				
				for (int i = 0; i<programObjs.size(); i++){
					Hashtable<String, String> programObj = programObjs.get(i);
					
					Program program = new Program();
					program.setName(programObj.get("PROGRAMNAME"));
					
					program.setFromHour(programObj.get("FROMHOUR"));
					program.setToHour(programObj.get("TOHOUR"));
					program.setProgramType(programObj.get("PROGRAMTYPE"));
					
					list.add(program);
				}
				
				// An empty reply gives null, not an empty list.
				if (list.size()>0){
					return list;
				}
			}
			
		} catch (Exception e) {
		
		}
		return null;
	}
	
	/**
	 * Fetches once and runs every parser over the same text. A failed fetch gives null output;
	 * each parser then catches its own exception and returns null, so an OnAirDetail whose fields
	 * are all null is returned.
	 */
	public OnAirDetail GetOnAirDetails(){
		if (engine == null){
			engine = new DataEngine();
		}
		
		try {
			Hashtable<String, String> input = new Hashtable<String, String>();
			// Asks for one previous song and one next song.
			input.put("nPrvSongs", "1");
			input.put("nNextSongs", "1");
			
			// Load xml
			String output = engine.fetchDataForFunction("GetOnAirDetails", input);
			
			OnAirDetail detail = new OnAirDetail();
			
			Song onAirSong = GetOnAirSong(output);
			detail.setOnAirSong(onAirSong);
			
			
			Song lastSongs[] = GetLastSongs(output);
			detail.setLastSongs(lastSongs);
			
			Song nextSongs[] = GetNextSongs(output);
			detail.setNextSongs(nextSongs);
			
			Program program = GetCurentProgram(output);
			detail.setCurrentProgram(program);
			
			DJ djs[] = GetDJs(output);
			detail.setDjs(djs);
			
			return detail;
			
		} catch (Exception e) {
			Log.e("alex", "Error");
		}
		
		return null;
	}
	
	/**
	 * Reads each <DJS> element inside <CURRENT-DJS>, or anywhere in the output when that parent
	 * tag is absent.
	 */
	public DJ[] GetDJs(String output){
		try {
			// Parsing attributes for DJs
			String[] djAttr = {
					"DJNAME",
					"DJSHOWNAME",
					"OTHERNAMES",
					"HOBBIES",
					"PHOTO"
			};
			
			ArrayList<Hashtable<String, String>> djObjs = engine.readObjectsFromStringEx(
					djAttr, output, "CURRENT-DJS", "DJS");
			
			if (djObjs!=null){
				DJ[] djs = new DJ[djObjs.size()];
				
				for (int i = 0; i<djObjs.size(); i++){
					Hashtable<String, String> djObj = djObjs.get(i);
					DJ dj = new DJ();
					dj.setName(djObj.get("DJNAME"));
					dj.setShowName(djObj.get("DJSHOWNAME"));
					dj.setOtherName(djObj.get("OTHERNAMES"));
					dj.setPhoto(djObj.get("PHOTO"));
					
					djs[i] = dj;
				}
				if (djs.length>0){
					return djs;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Only the first <CURRENTPROGRAM> element is used, and its hour fields come from the PROGRAM-
	 * prefixed tags.
	 */
	public Program GetCurentProgram(String output){
		try {
			// Read current programs
			// Parse attributes for programs 
			String[] programAttr = {
					"PROGRAMNAME",
					"PROGRAM-FROMHOUR",
					"PROGRAM-TOHOUR"
			};
			
			// Parse programs
			ArrayList<Hashtable<String, String>> programObjs = engine.readObjectsFromString(
					programAttr, output, "CURRENTPROGRAM");
			
			
			if (programObjs!=null && programObjs.size()>0){
				
				Hashtable<String, String> programObj = programObjs.get(0);
				
				Program program = new Program();
				program.setName(programObj.get("PROGRAMNAME"));
				
				program.setFromHour(programObj.get("PROGRAM-FROMHOUR"));
				program.setToHour(programObj.get("PROGRAM-TOHOUR"));
				
				
				return program;
			} 
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Takes the first <ONAIRSONG> element; any later ones are ignored.
	 */
	public Song GetOnAirSong(String output){
		
		try {
			String[] songAttr = {
					"TITLE",
					"ARTIST",
					"STARTTIME"
			};
			
			// Read current playing song
			ArrayList<Hashtable<String, String>> onAirSongObjs = engine.readObjectsFromString(
					songAttr, output, "ONAIRSONG");
			
			
			if (onAirSongObjs!=null && onAirSongObjs.size()>0){
				
				Hashtable<String, String> onAirSongObj = onAirSongObjs.get(0);
				
				Song song = new Song();
				song.setTitle(onAirSongObj.get("TITLE"));
				song.setArtist(onAirSongObj.get("ARTIST"));
				song.setStartTime(onAirSongObj.get("STARTTIME"));
				
				
				return song;
				
			} 
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Reads the <SONG> elements inside <NEXTSONGS>; narrowing to that parent keeps them apart from
	 * the songs under LASTSONGS.
	 */
	public Song[] GetNextSongs(String output){
		
		try {
			// Read next songs
			// Parsing attributes for songs
			String[] songAttr = {
					"TITLE",
					"ARTIST",
					"STARTTIME"
			};
			ArrayList<Hashtable<String, String>> nextSongObjs = engine.readObjectsFromStringEx(
					songAttr, output, "NEXTSONGS", "SONG");
			
			if (nextSongObjs!=null){
				
				Log.e("Count", String.valueOf(nextSongObjs.size()));
				
				Song[] songs = new Song[nextSongObjs.size()];
				
				Log.e("Count", String.valueOf(songs.length));
				
				for (int i = 0; i<nextSongObjs.size(); i++){
					Hashtable<String, String> nextSongObj = nextSongObjs.get(i);
					Song nextSong = new Song();
					nextSong.setTitle(nextSongObj.get("TITLE"));
					nextSong.setArtist(nextSongObj.get("ARTIST"));
					nextSong.setStartTime(nextSongObj.get("STARTTIME"));
					
					songs[i] = nextSong;
				}
				if (songs.length>0){
					return songs;
				}
			}
			
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Mirrors GetNextSongs for the <LASTSONGS> parent.
	 */
	public Song[] GetLastSongs(String output){
		
		try {
			// Read last songs
			// Parsing attributes for songs
			String[] songAttr = {
					"TITLE",
					"ARTIST",
					"STARTTIME"
			};
			ArrayList<Hashtable<String, String>> lastSongObjs = engine.readObjectsFromStringEx(
					songAttr, output, "LASTSONGS", "SONG");
			
			if (lastSongObjs!=null){
				
				
				Song[] songs = new Song[lastSongObjs.size()];
				for (int i = 0; i<lastSongObjs.size(); i++){
					Hashtable<String, String> lastSongObj = lastSongObjs.get(i);
					Song lastSong = new Song();
					lastSong.setTitle(lastSongObj.get("TITLE"));
					lastSong.setArtist(lastSongObj.get("ARTIST"));
					lastSong.setStartTime(lastSongObj.get("STARTTIME"));
					
					songs[i] = lastSong;
				}
				
				if (songs.length>0){
					return songs;
				}
			}
			
		} catch (Exception e) {
		}
		return null;
	}
	
	
	/**
	 * Sends GetNowPlayingSong with no parameters. Because no attributes are given, each <string>
	 * element becomes a map holding its text under key "string".
	 */
	public ArrayList<Hashtable<String, String>> GetProgramSong(){
		if (engine == null){
			engine = new DataEngine();
		}
		
		try {
			return engine.fetchDataForFunction(
					"GetNowPlayingSong",
					null, "string", null);
			
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Sends the same request as GetProgramSong.
	 */
	public ArrayList<Hashtable<String, String>> GetNowPlayingSong() {
		if (engine == null){
			engine = new DataEngine();
		}
		
		try {
			return engine.fetchDataForFunction(
					"GetNowPlayingSong",
					null, "string", null);
			
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Same request shape as the song methods above, but for GetLastPlayedSong.
	 */
	public ArrayList<Hashtable<String, String>> GetLastPlayedSong() {
		
		if (engine == null){
			engine = new DataEngine();
		}
		
		try {
			return engine.fetchDataForFunction(
					"GetLastPlayedSong",
					null, "string", null);
			
		} catch (Exception e) {
		}
		return null;
	}

}
