// Stand-in for the media box on the home Wi-Fi (its media server, FTP server and player); it is
// not the box's own software. One program on 127.0.0.1 only, doing the real work:
//   UDP 33568  discovery: answers the phone's BSSID with the box's version text;
//   HTTP 8200  /Music<N> /Video<N> /Photo<N> /Text<N>: page N (60 a page) of that kind of file in
//              the media folder, and the files themselves at /MediaItems/<id>.<ext> and
//              /Thumbnails/<id>.<ext>; HTTP 50000 /web/{music,video,photo,text}/ushare.html: the
//              same lists whole;
//   FTP 21     Apache FtpServer, anonymous with write rights, rooted in the FTP folder;
//   TCP 25641  orders (@name|value): a player that reads a WAV's length and counts its seconds,
//              telling them by UDP to port 12566 of the phone that gave the order.
// Run: MediaBox <media folder> <FTP folder> [<version text>; none or "" for an older box]
package com.velrevio.share.box;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class MediaBox {
	private static final InetAddress HERE = InetAddress.getLoopbackAddress();
	/** The kinds in the lists' names, and the extensions of each. */
	private static final String[] KINDS = { "Music", "Video", "Photo", "Text" };
	private static final String[] EXTENSIONS = { " mp3 wav wma aac m4a flac ogg amr ",
			" mp4 avi mkv 3gp rmvb wmv mov flv mpg mpeg ", " jpg jpeg png gif bmp ",
			" txt doc docx xls xlsx ppt pptx pdf " };
	private static final int PAGE = 60;
	private static final Pattern LIST = Pattern.compile("/(Music|Video|Photo|Text)(\\d+)");
	private static final Pattern ITEM = Pattern.compile("/(MediaItems|Thumbnails)/([0-9a-f]+)\\.\\w+");
	private static final Pattern WHOLE = Pattern.compile("/web/(music|video|photo|text)/ushare\\.html");
	private static final String OK = "@isSuccess|0", FAIL = "@isSuccess|-1";
	private static MediaBox box;

	private final File media;
	private final String version;
	private final DatagramSocket discovery, udp;
	private final HttpServer lists, whole;
	private final FtpServer ftp;
	private final ServerSocket orders;
	private final ScheduledExecutorService clock;
	// The player: the uri it plays (null: none), its length and position in seconds, whom it tells.
	private String playing;
	private int length, position, volume = -15;
	private boolean paused;
	private InetAddress phone;

	public static void main(String[] args) throws Exception {
		start(new File(args[0]), new File(args[1]), args.length > 2 ? args[2] : "");
		System.out.println("Media box stand-in on " + HERE.getHostAddress() + ": discovery UDP 33568, lists HTTP 8200 and 50000, FTP 21, orders TCP 25641; media "
				+ args[0] + ", FTP home " + args[1] + ", version \"" + box.version + "\"");
		Thread.currentThread().join();
	}

	public static synchronized void start(File media, File ftp, String version) throws Exception {
		box = new MediaBox(media, ftp, version);
	}

	public static synchronized void stop() throws IOException {
		if (box != null) {
			box.discovery.close();
			box.lists.stop(0);
			box.whole.stop(0);
			box.ftp.stop();
			box.orders.close();
			box.clock.shutdownNow();
			box.udp.close();
			box = null;
		}
	}

	private MediaBox(File media, File ftpHome, String version) throws Exception {
		this.media = media;
		this.version = version;
		discovery = new DatagramSocket(new InetSocketAddress(HERE, 33568));
		udp = new DatagramSocket();
		lists = HttpServer.create(new InetSocketAddress(HERE, 8200), 0);
		lists.createContext("/", this::serve);
		lists.setExecutor(Executors.newCachedThreadPool(MediaBox::daemon)); // clients are served side by side
		lists.start();
		whole = HttpServer.create(new InetSocketAddress(HERE, 50000), 0);
		whole.createContext("/web/", this::serve);
		whole.setExecutor(Executors.newCachedThreadPool(MediaBox::daemon));
		whole.start();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(HERE.getHostAddress());
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		ConnectionConfigFactory config = new ConnectionConfigFactory();
		config.setAnonymousLoginEnabled(true);
		factory.setConnectionConfig(config.createConnectionConfig());
		BaseUser user = new BaseUser();
		user.setName("anonymous");
		user.setHomeDirectory(ftpHome.getAbsolutePath());
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();
		orders = new ServerSocket();
		orders.setReuseAddress(true);
		orders.bind(new InetSocketAddress(HERE, 25641));
		clock = Executors.newSingleThreadScheduledExecutor(MediaBox::daemon);
		clock.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
		daemon(this::discover).start();
		daemon(this::takeOrders).start();
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "media box");
		t.setDaemon(true);
		return t;
	}

	/** Answers each BSSID with the version text; ends when stop closes the socket. */
	private void discover() {
		try {
			byte[] buf = new byte[1024];
			byte[] answer = version.getBytes(StandardCharsets.UTF_8);
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				discovery.receive(p);
				discovery.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
			}
		} catch (IOException closed) {
		}
	}

	private void serve(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		String at = "http://" + x.getLocalAddress().getAddress().getHostAddress() + ":8200/";
		boolean paged = x.getLocalAddress().getPort() == 8200;
		Matcher m;
		if (paged && (m = LIST.matcher(path)).matches()) {
			List<File> files = files(Arrays.asList(KINDS).indexOf(m.group(1)));
			int from = Math.min(files.size(), Integer.parseInt(m.group(2)) * PAGE);
			send(x, "text/html; charset=UTF-8", html(files.subList(from, Math.min(files.size(), from + PAGE)), at));
		} else if (!paged && (m = WHOLE.matcher(path)).matches()) {
			send(x, "text/html; charset=UTF-8", html(files(Arrays.asList(KINDS).indexOf(cap(m.group(1)))), at));
		} else if (paged && (m = ITEM.matcher(path)).matches()) {
			for (File f : files(-1)) {
				if (id(f).equals(m.group(2))) {
					String type = URLConnection.guessContentTypeFromName(f.getName());
					x.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
					x.sendResponseHeaders(200, f.length());
					try (OutputStream out = x.getResponseBody()) {
						Files.copy(f.toPath(), out);
					}
					return;
				}
			}
		}
		x.sendResponseHeaders(404, -1);
		x.close();
	}

	private static String cap(String s) {
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	private static void send(HttpExchange x, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	/** The media files of that kind (-1: of any kind), by name. */
	private List<File> files(int kind) throws IOException {
		try (Stream<Path> s = Files.walk(media.toPath())) {
			return s.map(Path::toFile).filter(f -> f.isFile() && (kind < 0 ? kind(f) >= 0 : kind(f) == kind))
					.sorted(Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER)).collect(Collectors.toList());
		}
	}

	private static int kind(File f) {
		for (int i = 0; i < EXTENSIONS.length; i++) {
			if (EXTENSIONS[i].contains(" " + ext(f) + " ")) {
				return i;
			}
		}
		return -1;
	}

	private static String ext(File f) {
		String name = f.getName();
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
	}

	/** Stable while the file stays where it is: from its path under the media folder. */
	private String id(File f) {
		return Integer.toHexString(media.toPath().relativize(f.toPath()).toString().hashCode());
	}

	private String html(List<File> files, String at) {
		StringBuilder b = new StringBuilder("<html><body>\n");
		for (File f : files) {
			b.append("<a href=\"").append(at).append(kind(f) == 2 ? "Thumbnails/" : "MediaItems/").append(id(f))
					.append('.').append(ext(f)).append("\">").append(escape(f.getName())).append("</a><br>\n");
		}
		return b.append("</body></html>\n").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** One order a connection, one answer; ends when stop closes the socket. */
	private void takeOrders() {
		while (!orders.isClosed()) {
			try (Socket s = orders.accept()) {
				byte[] b = new byte[1024];
				int n = s.getInputStream().read(b);
				if (n > 0) {
					String order = new String(b, 0, n, StandardCharsets.UTF_8);
					String answer = order(order, s.getInetAddress());
					System.out.println("media box: " + order + " -> " + answer);
					s.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
			}
		}
	}

	private synchronized String order(String order, InetAddress from) {
		int bar = order.indexOf('|');
		String name = order.substring(0, Math.max(bar, 0)), value = order.substring(bar + 1);
		try {
			if (name.equals("@url")) {
				// <uri>[@<seconds>]: the seconds to start from follow the last '@'.
				int at = value.lastIndexOf('@');
				boolean seek = at > 0 && value.substring(at + 1).matches("\\d+");
				String uri = seek ? value.substring(0, at) : value;
				try (AudioInputStream in = AudioSystem.getAudioInputStream(new URL(uri))) {
					length = (int) (in.getFrameLength() / in.getFormat().getFrameRate());
				}
				playing = uri;
				position = seek ? Integer.parseInt(value.substring(at + 1)) : 0;
				paused = false;
				phone = from;
				return OK + "@countTime|" + length;
			} else if (name.equals("@play") && playing != null && (value.equals("-1") ? !paused : value.equals("0") && paused)) {
				paused = !paused;
				return OK;
			} else if (name.equals("@stop") && value.equals("0")) {
				playing = null;
				return OK;
			} else if (name.equals("@setVolume") && Integer.parseInt(value) >= -30 && Integer.parseInt(value) <= 0) {
				volume = Integer.parseInt(value);
				return OK;
			}
		} catch (Exception e) {
			System.out.println("media box: " + e);
		}
		return FAIL;
	}

	/** Every second while playing: the position, and at the end onFinish. */
	private synchronized void tick() {
		if (playing == null || paused) {
			return;
		}
		if (position < length) {
			position++;
			tell("@currenPlayPosition|" + position);
		}
		if (position >= length) {
			playing = null;
			tell("@onFinish|0");
		}
	}

	private void tell(String text) {
		try {
			byte[] b = text.getBytes(StandardCharsets.UTF_8);
			udp.send(new DatagramPacket(b, b.length, phone, 12566));
		} catch (IOException e) {
			System.out.println("media box: " + e);
		}
	}
}
