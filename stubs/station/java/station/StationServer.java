/*
 * Stand-in for the radio station's web server, not part of the app. It listens on 127.0.0.1:80
 * (the hosts file in stubs/ points the station's host names here) and answers from the data files
 * in stubs/station/data: the stream list, the live ICY stream with its stream titles, the week's
 * line-up as JSON and over SOAP, the on-air details, the podcast pages and files, and the stream
 * XML feed. One playlist feeds both the ICY titles and the SOAP songs.
 */
package station;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class StationServer {

	public static final String[] DAYS = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
			"Saturday", "Sunday" };
	private static final String[] ICY_HEADERS = { "icy-name", "icy-description", "icy-br",
			"icy-genre", "ice-audio-info" };
	private static final String SOAP_NAMESPACE = "http://www.radio.example/musicService/";
	private static final int PAGE_SIZE = 4;
	/** The live stream sends a chunk of audio every CHUNK_MILLIS and ends after STREAM_SECONDS. */
	private static final int CHUNK_MILLIS = 50;
	private static final int STREAM_SECONDS = 300;

	private static StationServer running;

	private final File data;
	private ServerSocket serverSocket;
	private Thread acceptor;

	private StationServer(File data) {
		this.data = data;
	}

	/** Starts the server once; later calls return the running one. */
	public static synchronized StationServer start() throws IOException {
		if (running == null) {
			StationServer server = new StationServer(
					new File(System.getProperty("station.data", "stubs/station/data")));
			server.serverSocket = new ServerSocket();
			server.serverSocket.setReuseAddress(true);
			server.serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80));
			server.acceptor = new Thread(server::accept, "station-server");
			server.acceptor.setDaemon(true);
			server.acceptor.start();
			running = server;
		}
		return running;
	}

	/**
	 * Stops the server, so that the app's requests fail to connect. The socket only lets go of the
	 * port once the blocked accept has returned, so this waits for that.
	 */
	public static synchronized void stop() throws IOException {
		if (running != null) {
			running.serverSocket.close();
			try {
				running.acceptor.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			running = null;
		}
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				Socket client = serverSocket.accept();
				if (serverSocket.isClosed()) {
					client.close(); // came in while stopping
					break;
				}
				Thread worker = new Thread(() -> serve(client), "station-client");
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket client) {
		try (Socket socket = client) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.isEmpty()) {
				return;
			}
			Map<String, String> headers = new HashMap<>();
			for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT),
						line.substring(colon + 1).trim());
			}
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			URI uri = URI.create(requestLine.split(" ")[1]);
			String path = uri.getPath();
			OutputStream out = socket.getOutputStream();
			if (path.equals("/live")) {
				streamLive(out, "1".equals(headers.get("icy-metadata")));
				return;
			}
			String host = headers.getOrDefault("host", "www.station.example");
			switch (path) {
			case "/json/streams.php":
				respond(out, 200, "application/json", streamList());
				break;
			case "/xml/stream.xml":
				respond(out, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><radio><stream><url>"
						+ xml(rows("streams.txt").get(0)[1]) + "</url></stream></radio>");
				break;
			case "/json/programline.php":
				respond(out, 200, "application/json", weekJson("name", "sttime", "entime", null));
				break;
			case "/programlineup_sunfm.php":
				respond(out, 200, "application/json",
						weekJson("programName", "startTime", "endTime", "DJs"));
				break;
			case "/json/podcast.php":
				respond(out, 200, "application/json", podcastPage(uri.getQuery(), host));
				break;
			case "/musicService.asmx":
				soap(out, headers.getOrDefault("soapaction", ""), new String(body, StandardCharsets.UTF_8));
				break;
			default:
				File file = new File(data, path.replaceFirst("^/podcasts/", ""));
				if (path.startsWith("/podcasts/files/") && !path.contains("..") && file.isFile()) {
					respond(out, 200, path.endsWith(".png") ? "image/png" : "audio/mpeg",
							Files.readAllBytes(file.toPath()));
				} else {
					respond(out, 404, "text/plain", "Not found: " + path);
				}
			}
		} catch (IOException | RuntimeException e) {
			// the client went away, or sent what this server doesn't read
		}
	}

	private String streamList() throws IOException {
		StringBuilder json = new StringBuilder("[");
		for (String[] stream : rows("streams.txt")) {
			json.append(json.length() > 1 ? "," : "").append("[").append(quote(stream[0])).append(",")
					.append(quote(stream[1])).append(",").append(quote(stream[2])).append("]");
		}
		return json.append("]").toString();
	}

	/** The week's schedule, one array of programmes under each day's name. */
	private String weekJson(String nameKey, String fromKey, String toKey, String djKey) throws IOException {
		StringBuilder json = new StringBuilder("{");
		for (String day : DAYS) {
			json.append(json.length() > 1 ? "," : "").append(quote(day)).append(":[");
			String separator = "";
			for (String[] program : schedule(day)) {
				json.append(separator).append("{").append(quote(nameKey)).append(":").append(quote(program[3]))
						.append(",").append(quote(fromKey)).append(":").append(quote(program[1]))
						.append(",").append(quote(toKey)).append(":").append(quote(program[2]));
				if (djKey != null) {
					json.append(",").append(quote(djKey)).append(":").append(quote(program[4]));
				}
				json.append("}");
				separator = ",";
			}
			json.append("]");
		}
		return json.append("}").toString();
	}

	private String podcastPage(String query, String host) throws IOException {
		int page = Integer.parseInt(query.replaceFirst(".*pageID=(\\d+).*", "$1"));
		List<String[]> podcasts = rows("podcasts.txt");
		StringBuilder json = new StringBuilder("{\"ClubAudios\":[");
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(page * PAGE_SIZE, podcasts.size()); i++) {
			String[] p = podcasts.get(i);
			json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"id\":").append(quote(p[0]))
					.append(",\"title\":").append(quote(p[1]))
					.append(",\"audio\":").append(quote("http://" + host + "/podcasts/" + p[4]))
					.append(",\"thumb\":").append(quote("http://" + host + "/podcasts/" + p[5]))
					.append(",\"date\":").append(quote(p[2])).append(",\"set\":").append(quote(p[3])).append("}");
		}
		return json.append("]}").toString();
	}

	private void soap(OutputStream out, String soapAction, String body) throws IOException {
		String function = soapAction.replace("\"", "").replace(SOAP_NAMESPACE, "");
		StringBuilder result = new StringBuilder();
		long now = System.currentTimeMillis();
		switch (function) {
		case "GetProgramLineUp":
			LocalDate date = LocalDate.parse(tag(body, "dtPrgDate"), DateTimeFormatter.ofPattern("d/M/yyyy"));
			for (String[] program : schedule(DAYS[date.getDayOfWeek().getValue() - 1])) {
				result.append("<PROGRAM><PROGRAMNAME>").append(xml(program[3])).append("</PROGRAMNAME><FROMHOUR>")
						.append(program[1]).append("</FROMHOUR><TOHOUR>").append(program[2])
						.append("</TOHOUR><PROGRAMTYPE>").append(xml(program[5])).append("</PROGRAMTYPE></PROGRAM>");
			}
			break;
		case "GetOnAirDetails":
			int previous = Integer.parseInt(tag(body, "nPrvSongs"));
			int next = Integer.parseInt(tag(body, "nNextSongs"));
			List<String[]> songs = songsAround(now, previous, next);
			result.append("<ONAIRSONG>").append(songXml(songs.get(previous))).append("</ONAIRSONG><LASTSONGS>");
			for (int i = previous - 1; i >= 0; i--) {
				result.append("<SONG>").append(songXml(songs.get(i))).append("</SONG>");
			}
			result.append("</LASTSONGS><NEXTSONGS>");
			for (int i = previous + 1; i < songs.size(); i++) {
				result.append("<SONG>").append(songXml(songs.get(i))).append("</SONG>");
			}
			result.append("</NEXTSONGS>");
			String[] program = programAt(now);
			result.append("<CURRENTPROGRAM><PROGRAMNAME>").append(xml(program[3]))
					.append("</PROGRAMNAME><PROGRAM-FROMHOUR>").append(program[1])
					.append("</PROGRAM-FROMHOUR><PROGRAM-TOHOUR>").append(program[2])
					.append("</PROGRAM-TOHOUR></CURRENTPROGRAM><CURRENT-DJS>");
			for (String dj : program[4].split(",\\s*")) {
				result.append("<DJS><DJNAME>").append(xml(dj)).append("</DJNAME><DJSHOWNAME>")
						.append(xml(program[3])).append("</DJSHOWNAME></DJS>");
			}
			result.append("</CURRENT-DJS>");
			break;
		case "GetNowPlayingSong":
			result.append("<string>").append(xml(streamTitle(songsAround(now, 0, 0).get(0)))).append("</string>");
			break;
		case "GetLastPlayedSong":
			result.append("<string>").append(xml(streamTitle(songsAround(now, 1, 0).get(0)))).append("</string>");
			break;
		default:
			respond(out, 500, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
					+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>soap:Client"
					+ "</faultcode><faultstring>Unknown action " + xml(soapAction)
					+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
			return;
		}
		respond(out, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + function
				+ "Response xmlns=\"" + SOAP_NAMESPACE + "\"><" + function + "Result>" + result + "</" + function
				+ "Result></" + function + "Response></soap:Body></soap:Envelope>");
	}

	/** The live stream: audio bytes, and with Icy-MetaData a title block every icy-metaint bytes. */
	private void streamLive(OutputStream out, boolean withMetadata) throws IOException {
		Properties station = new Properties();
		try (InputStream in = new FileInputStream(new File(data, "station.properties"))) {
			station.load(in);
		}
		int metaInt = Integer.parseInt(station.getProperty("icy-metaint"));
		StringBuilder head = new StringBuilder(withMetadata ? "ICY 200 OK\r\n" : "HTTP/1.0 200 OK\r\n");
		head.append("Content-Type: audio/mpeg\r\n");
		for (String name : ICY_HEADERS) {
			head.append(name).append(": ").append(station.getProperty(name)).append("\r\n");
		}
		if (withMetadata) {
			head.append("icy-metaint: ").append(metaInt).append("\r\n");
		}
		out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
		byte[] audio = Files.readAllBytes(new File(data, station.getProperty("stream.audio")).toPath());
		byte[] chunk = new byte[metaInt];
		long position = 0;
		String sentTitle = null;
		long end = System.currentTimeMillis() + STREAM_SECONDS * 1000L;
		while (System.currentTimeMillis() < end) {
			for (int i = 0; i < chunk.length; i++) {
				// Unlike a live broadcast, the audio here is one data file looped from its start:
				// the byte at stream position p is audio[p % audio.length], so with a 1000-byte
				// file, position 2500 sends byte 500, and the sound repeats every 1000 bytes,
				// whatever the titles say.
				chunk[i] = audio[(int) (position++ % audio.length)];
			}
			out.write(chunk);
			if (withMetadata) {
				String title = streamTitle(songsAround(System.currentTimeMillis(), 0, 0).get(0));
				if (title.equals(sentTitle)) {
					out.write(0);
				} else {
					byte[] metadata = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
					int blocks = (metadata.length + 15) / 16;
					out.write(blocks);
					out.write(metadata);
					out.write(new byte[blocks * 16 - metadata.length]);
					sentTitle = title;
				}
			}
			out.flush();
			try {
				Thread.sleep(CHUNK_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * The songs of the playlist around the given time: `before` earlier ones, the one on air, then
	 * `after` later ones, each as {artist, title, start time HH:mm:ss}.
	 */
	public List<String[]> songsAround(long millis, int before, int after) throws IOException {
		List<String[]> playlist = rows("playlist.txt");
		long total = 0;
		for (String[] song : playlist) {
			total += Long.parseLong(song[2]);
		}
		long seconds = millis / 1000;
		long start = seconds - seconds % total;
		int index = 0;
		while (start + Long.parseLong(playlist.get(index)[2]) <= seconds) {
			start += Long.parseLong(playlist.get(index)[2]);
			index++;
		}
		for (int i = 0; i < before; i++) {
			index = (index + playlist.size() - 1) % playlist.size();
			start -= Long.parseLong(playlist.get(index)[2]);
		}
		List<String[]> songs = new ArrayList<>();
		SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
		for (int i = 0; i <= before + after; i++) {
			String[] song = playlist.get((index + i) % playlist.size());
			songs.add(new String[] { song[0], song[1], time.format(new Date(start * 1000)) });
			start += Long.parseLong(song[2]);
		}
		return songs;
	}

	/** The programme on air at the given time, as its schedule row. */
	public String[] programAt(long millis) throws IOException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		String now = new SimpleDateFormat("HH:mm").format(calendar.getTime());
		String day = DAYS[(calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7];
		for (String[] program : schedule(day)) {
			if (program[1].compareTo(now) <= 0 && now.compareTo(program[2]) < 0) {
				return program;
			}
		}
		throw new IOException("Nothing on air at " + now);
	}

	public static String streamTitle(String[] song) {
		return song[0] + " - " + song[1];
	}

	public List<String[]> schedule(String day) throws IOException {
		List<String[]> programs = new ArrayList<>();
		for (String[] row : rows("schedule.txt")) {
			if (row[0].equals(day)) {
				programs.add(row);
			}
		}
		return programs;
	}

	/** The rows of a data file: its lines split at '|', without blank lines and '#' comments. */
	private List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\\|"));
			}
		}
		return rows;
	}

	private static String songXml(String[] song) {
		return "<TITLE>" + xml(song[1]) + "</TITLE><ARTIST>" + xml(song[0]) + "</ARTIST><STARTTIME>" + song[2]
				+ "</STARTTIME>";
	}

	private static String tag(String xml, String name) {
		int start = xml.indexOf("<" + name + ">") + name.length() + 2;
		return xml.substring(start, xml.indexOf("</" + name + ">", start));
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void respond(OutputStream out, int status, String type, String body) throws IOException {
		respond(out, status, type.contains("charset") ? type : type + "; charset=utf-8",
				body.getBytes(StandardCharsets.UTF_8));
	}

	private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
		String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : "Internal Server Error";
		String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0) {
				return line.size() == 0 ? null : line.toString("ISO-8859-1");
			}
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString("ISO-8859-1");
	}
}
