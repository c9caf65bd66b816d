/*
 * Stand-in for the online dictionary page that SingleWordShow and DownloadWebTrans fetch (a server
 * that can't be reached here). It answers the app's search URL (query parameter q) with a page
 * holding the elements SingleWordShow reads, built from the app's own word files (part of speech
 * and Chinese meaning), and a not-found page (404) for other words. The app's URL stays as
 * written: the JVM's proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT) point it here.
 * Run: java -cp target/classes dictserver.DictionaryServer src/main/assets PORT
 */
package dictserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DictionaryServer {
	private final Map<String, String[]> words = new HashMap<String, String[]>();
	private HttpServer server;

	/** Reads index.xml and every unit's word file in the assets folder. */
	public DictionaryServer(File assets) throws Exception {
		NodeList units = read(new File(assets, "index.xml")).getElementsByTagName("unit");
		for (int i = 0; i < units.getLength(); i++) {
			String path = ((Element) units.item(i)).getAttribute("path");
			NodeList list = read(new File(assets, path + ".xml")).getElementsByTagName("word");
			for (int j = 0; j < list.getLength(); j++) {
				Element word = (Element) list.item(j);
				words.put(word.getAttribute("english"), new String[] { word.getAttribute("type"), word.getAttribute("chinese") });
			}
		}
	}

	private static Element read(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
	}

	/** Listens on 127.0.0.1 (port 0: any free port) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/search", this::answer);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String word = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&"))
			if (pair.startsWith("q="))
				word = URLDecoder.decode(pair.substring(2), "UTF-8");
		String[] entry = words.get(word);
		String page;
		if (entry == null) {
			page = "<html><body><p>没有找到与 " + word + " 相关的结果</p></body></html>";
		} else {
			String meaning = entry[0] + ". " + entry[1];
			page = "<html><body><h2>" + word + "</h2>"
					+ "<div id=\"transformToggle\"><div id=\"etcTrans\"><ul><li>" + meaning + "</li></ul></div></div>"
					+ "<div id=\"powerTrans\"><span>" + meaning + "</span></div>"
					+ "<div id=\"bilingual\"><p><span>" + word + "</span><span>" + entry[1] + "</span></p></div>"
					+ "</body></html>";
		}
		byte[] body = page.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(entry == null ? 404 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		int port = new DictionaryServer(new File(args[0])).start(Integer.parseInt(args[1]));
		System.out.println("dictionary stand-in on 127.0.0.1:" + port);
	}
}
