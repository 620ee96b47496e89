/*
 * Obtains a ticket string from the host the applet was loaded from. fetchTicket makes up to four
 * attempts. In each, readTicketCookie first triggers a page JavaScript function and polls a window
 * variable into the cookie field. requestTicket then turns that value's "; "-separated pairs into
 * query parameters, requests /getticket.html with the URL-encoded nick and the attempt index, and
 * sends the same value as a Cookie header. URL encoding uses a reflectively found
 * URLEncoder.encode(String, String) with the Cp1250 charset.
 */
package pl.wp.czat.applet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class TicketFetcher {
	private ChatApplet applet;
	private URL codeBase;
	private String cookie = null;
	private String nick;
	
	/**
	 * Stays null if the reflective lookup fails; every urlEncode call then returns null.
	 */
	private static Method encodeMethod = null;
	
	static {
		// URLEncoder.encode(String, String) wyszukiwane refleksyjnie
		Class clURLEncoder = null;
		// If this lookup fails, clURLEncoder stays null, getMethod below throws, and encodeMethod
		// ends up null.
		try {
			clURLEncoder = Class.forName("java.net.URLEncoder");
		} catch (Exception ignore) {
		}

		try {
			encodeMethod = clURLEncoder.getMethod("encode", new Class[] { String.class,String.class });
		} catch (Exception ignore) {
			encodeMethod = null;
		}
	}

	/**
	 * A response equal to this counts as no ticket, and fetchTicket retries.
	 */
	private static String noDataValue = "NODATA";
	private static int maxAttempts = 4;
	public static int retryDelaySeconds  = 10;

	public TicketFetcher(ChatApplet applet, String nick) {
		this.applet = applet;
		this.codeBase = applet.getCodeBase();
		this.nick = nick;
	}

	private static String urlEncode(String text) {
		// The text is encoded with the Cp1250 charset; a failed invocation leaves the result null.
		Object params[] = new Object[] { text, "Cp1250" };

		String encoded = null;
		try {
			// The target is null because encode is static.
			encoded = (String) encodeMethod.invoke(null, params);
		} catch (Throwable local) {
			// Ignorowana cała klasa, żeby nie wywalać na byle jakim Throwable
		}
		return encoded;
	}

	private String readTicketCookie() {

		// Wywołaj JavaScript, który umieszcza ticket
		applet.invokeJavaScript("sessionTimeout", (String[]) null);

		// Pobierz wartość i odebrać ją od Javascriptu
		final String jsvar[] = new String[] {"window", "czat_ticket"};
		String jsvalue = null;
		// Polls at most 15 times, one second apart, stopping at the first value that is neither
		// null nor "wait".
		for (int i = 0; i < 15; ++i) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ignored) { }

			jsvalue = (String) applet.getJsMember(jsvar);
			if (null != jsvalue && !"wait".equals(jsvalue)) {
				break;
			}
		}

		// The result is never null: a missing value becomes "tjs=null", and anything not starting
		// with "wpdticket" is given the tjs key prefix.
		if (null == jsvalue) {
			jsvalue = "tjs=null";
		} else if (!jsvalue.startsWith("wpdticket")) {
			jsvalue = "tjs=" + jsvalue;
		}

		return jsvalue;
	}

	public final String fetchTicket() {
		String ticket = null;
		for (int i = 0; i < maxAttempts; ++i) {
			// The cookie is re-read on each attempt, and requestTicket and preparePostMethod both
			// read it from this field.
			this.cookie = readTicketCookie();
			ticket = requestTicket(i);
			// A null or NODATA response leads to another attempt; after all four fail, null is
			// returned.
			if (ticket != null && !noDataValue.equals(ticket)) {
				return ticket;
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException ie) {
				// to tylko retry, pomijam
			}
		}

		return null;
	}

	private String requestTicket(int retry) {
		URL url = null;
		URLConnection urlc;
		String ck = this.cookie;
		// An empty or null cookie is sent as the single parameter ck=null.
		if (ck == null || 0 == ck.length()) {
			ck = "&ck=null";
		} else {
			StringBuffer sb = new StringBuffer();
			// i jumps past each "; " separator, so "a=1; b=2" becomes "&a=1&b=2": the first pair
			// ends at index 3, the second runs from 5 to the end at 8.
			for (int i = 0, j = 0; j >= 0 && ck.length() > i; i = j + 2) {
				j = ck.indexOf("; ", i);
				if (j < 0) {
					j = ck.length();
				}
				sb.append('&').append(ck.substring(i, j));
			}
			ck = sb.toString();
		}
		
		try {
			// The request goes to the same protocol, host and port as the code base.
			url = new URL(this.codeBase.getProtocol(), this.codeBase
							.getHost(), this.codeBase.getPort(),
					"/getticket.html?nick=" +
							urlEncode(nick) + (ck == null ? "" : ck) +
							"&i=" + retry);

			ChatApplet.verboseLog("URL = " + url.getPath());
		} catch (Exception e) {
			ChatApplet.debugLog("gtu: '" + nick + "' what: " + e.getMessage());
			// If the URL could not be built it is still null, and this attempt fails.
			if (url == null) {
				return null;
			}
		}
		String ticketStr ;
		try {
			urlc = url.openConnection();
			// The Cookie header has to be set here, because getContent opens the connection and
			// request properties can't be added after that.
			urlc = this.preparePostMethod(urlc);
			Object content = urlc.getContent();
			if (content instanceof InputStream) {
				InputStream is = (InputStream) content;
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				// Only the first response line is used; it is trimmed and then returned
				// URL-encoded.
				String str = br.readLine();
				br.close();
				// An empty body gives null, which fetchTicket counts as a failed attempt.
				if (str == null) {
					return null;
				}
				ticketStr = str.trim();
				ticketStr = urlEncode(ticketStr); 
			} else {
				// Content that is not an InputStream is logged and treated as a failure.
				ChatApplet.debugLog("Content: " + content.getClass().getName());
				ticketStr = null;
			}
		} catch (IOException e) {
			// Any I/O failure also gives null for this attempt.
			ChatApplet.debugLog("Nie można pobrać danych z serwera");
			ticketStr = null;
		}
		return ticketStr;

	}
	

	/**
	 * Adds the cookie only when the field is non-null; the connection is returned either way.
	 */
	private URLConnection preparePostMethod(URLConnection urlc) {
		if (this.cookie != null) {
			String urlcClass = urlc.getClass().getName();
			// Connections whose class name begins with com.ms.net get only the header. Any other
			// connection is cast to HttpURLConnection and also marked for output.
			if (0 == urlcClass.indexOf("com.ms.net")) {
				urlc.setRequestProperty("Cookie", this.cookie);
			} else {
				HttpURLConnection postConnection = (HttpURLConnection) urlc;
				postConnection.setDoOutput(true);
				postConnection.setRequestProperty("Cookie", this.cookie);
				urlc = postConnection;
			}
		}
		return urlc;
	}
}
