// Stand-in for the provider's XMPP server: a small XMPP server on 127.0.0.1 at a free port that does just
// what a client needs to log in (stream, SASL PLAIN against the "password.<user>" properties of the provider
// data file, resource binding), refuses a wrong password and keeps each presence stanza it receives, by user.
// No TLS, no roster, no routing.
package provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class XmppServer {

	private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";

	private final Properties data = new Properties();
	private final ServerSocket server;
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private final Map<String, List<String>> presences = new ConcurrentHashMap<String, List<String>>();

	public XmppServer(InputStream dataFile) throws IOException {
		data.load(dataFile);
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				while (true) {
					Socket client = server.accept();
					clients.add(client);
					new Thread(() -> serve(client)).start();
				}
			} catch (IOException closed) {
				// stopped
			}
		}).start();
	}

	/** The host:port that the app's XMPP setting is pointed at. */
	public String getAddress() {
		return "127.0.0.1:" + server.getLocalPort();
	}

	/** The presence stanzas received from the user, in their order. */
	public List<String> getPresences(String user) {
		return presences.computeIfAbsent(user, u -> new CopyOnWriteArrayList<String>());
	}

	public void stop() throws IOException {
		server.close();
		for (Socket client : clients) {
			client.close();
		}
	}

	/** Reads the client's stream tag by tag and answers each top-level element. */
	private void serve(Socket client) {
		try (client) {
			Reader in = new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8);
			Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
			StringBuilder buffer = new StringBuilder();
			String domain = null;
			String user = null;
			int depth = 0;
			for (int c; (c = in.read()) >= 0;) {
				buffer.append((char) c);
				if (c != '>') {
					continue;
				}
				int start = buffer.lastIndexOf("<");
				String tag = buffer.substring(start);
				if (tag.startsWith("<?")) {
					buffer.setLength(start);
				} else if (tag.startsWith("<stream:stream")) {
					// a new stream: before login it offers SASL PLAIN, after it resource binding
					domain = attribute(tag, "to");
					out.write("<?xml version='1.0'?><stream:stream xmlns='jabber:client'"
							+ " xmlns:stream='http://etherx.jabber.org/streams' version='1.0' id='"
							+ System.nanoTime() + "' from='" + domain + "'><stream:features>"
							+ (user == null ? "<mechanisms xmlns='" + SASL + "'><mechanism>PLAIN</mechanism></mechanisms>"
									: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>")
							+ "</stream:features>");
					depth = 1;
					buffer.setLength(0);
				} else if (tag.startsWith("</stream:stream")) {
					out.write("</stream:stream>");
					out.flush();
					return;
				} else {
					depth += tag.startsWith("</") ? -1 : tag.endsWith("/>") ? 0 : 1;
					if (depth == 1) {
						user = answer(buffer.toString().trim(), domain, user, out);
						buffer.setLength(0);
					}
				}
				out.flush();
			}
		} catch (IOException e) {
			// the client is gone
		} finally {
			clients.remove(client);
		}
	}

	/** Answers one stanza and returns the stream's user: set by a successful SASL PLAIN login. */
	private String answer(String stanza, String domain, String user, Writer out) throws IOException {
		if (stanza.startsWith("<auth")) {
			String[] plain = new String(Base64.getDecoder().decode(text(stanza)), StandardCharsets.UTF_8)
					.split("\0", -1);
			if (plain.length == 3 && plain[2].equals(data.getProperty("password." + plain[1]))) {
				out.write("<success xmlns='" + SASL + "'/>");
				return plain[1];
			}
			out.write("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
		} else if (user != null && stanza.startsWith("<iq") && stanza.contains("<bind")) {
			String resource = stanza.contains("<resource>") ? text(stanza.substring(stanza.indexOf("<resource>")))
					: "stand-in";
			out.write("<iq type='result' id='" + attribute(stanza, "id") + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>"
					+ user + "@" + domain + "/" + resource + "</jid></bind></iq>");
		} else if (user != null && stanza.startsWith("<presence")) {
			getPresences(user).add(stanza);
		}
		return user;
	}

	private static String attribute(String tag, String name) {
		Matcher m = Pattern.compile("\\s" + name + "=['\"]([^'\"]*)").matcher(tag);
		return m.find() ? m.group(1) : null;
	}

	/** The text of the element that the string starts with. */
	private static String text(String element) {
		return element.substring(element.indexOf('>') + 1, element.indexOf('<', 1));
	}
}
