/*
 * Shared helpers for the box side: the two broadcast actions that tie the tasks to their
 * receivers, the current box in info, and the list page parser. parseHtmlByUrl downloads a page
 * whole, scans it with ANCHOR, and runs both captured parts through decode, which turns HTML
 * entities into characters. registerBroadCastReceiver listens for both actions at once, so a
 * receiver must tell them apart by the intent's action.
 */
package com.lanrefen.airmboiutils.utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.lanrefen.airmboiutils.R;
import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airmboiutils.base.ServerInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	public static final String ON_GET_SERVER_IP = "com.lanrefen.airmboiutils.ON_GET_SERVER_IP";
	public static final String REFRESH_LISTVIEW = "com.lanrefen.airmboiutils.REFRESH_LISTVIEW";
	/**
	 * The box found by AsynGetServerIp; until one answers, a box with no address, whose lists
	 * fail to load as when the box is gone.
	 */
	public static ServerInfo info = new ServerInfo(null, null);

	// One <a href="RES_URL">FILE NAME</a> per item, in the paged and the whole lists alike.
	private static final Pattern ANCHOR = Pattern.compile(
			"<a\\s[^>]*?href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/**
	 * Only numeric entities and the five XML names match; any other entity, such as &nbsp;, stays
	 * as written.
	 */
	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|amp|lt|gt|quot|apos);");

	public static String getBSSIDString(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The access point's BSSID, which AsynGetServerIp sends as its query.
		return wifi.getConnectionInfo().getBSSID();
	}

	public static void registerBroadCastReceiver(Context context, BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ON_GET_SERVER_IP);
		filter.addAction(REFRESH_LISTVIEW);
		// The receiver stays registered until the caller unregisters it through the same context.
		context.registerReceiver(receiver, filter);
	}

	public static void showVersion(Context context, String name, int iconId) {
		new AlertDialog.Builder(context).setIcon(iconId).setTitle(name)
				.setMessage(R.string.version)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Reads a box list page and returns its items in page order.
	 */
	public static List<DlnaItem> parseHtmlByUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Five seconds to connect and ten for each read; a timeout reaches the caller as an
		// IOException.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		String html;
		try {
			// An error status (400 and above) makes getInputStream throw, so the caller gets an
			// IOException instead of an error page.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int len;
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			html = new String(out.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
		List<DlnaItem> list = new ArrayList<DlnaItem>();
		Matcher m = ANCHOR.matcher(html);
		// Each find resumes after the previous anchor, so items keep page order; a page without
		// anchors gives an empty list, not an error.
		while (m.find()) {
			// Group 2 is the link text, trimmed, and group 1 the href, changed only by entity
			// decoding; tags nested in the text stay in the name.
			list.add(new DlnaItem(decode(m.group(2).trim()), decode(m.group(1))));
		}
		return list;
	}

	/**
	 * Single pass: &amp;lt; becomes &lt; and not <, because replaced text is never scanned again.
	 */
	private static String decode(String s) {
		Matcher m = ENTITY.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String r;
			// Example: &#x41; and &#65; both give A; toChars yields a surrogate pair for code
			// points above 0xFFFF.
			if (e.startsWith("#x") || e.startsWith("#X")) {
				r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
			} else if (e.startsWith("#")) {
				r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
			} else if (e.equals("amp")) {
				r = "&";
			} else if (e.equals("lt")) {
				r = "<";
			} else if (e.equals("gt")) {
				r = ">";
			} else if (e.equals("quot")) {
				r = "\"";
			} else {
				// Only apos is left among the regex's alternatives.
				r = "'";
			}
			// quoteReplacement keeps a decoded $ or backslash from being read as a group
			// reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Sorts the list itself by name, ignoring case.
	 */
	public static void orderFileByName(List<File> files) {
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
	}
}
