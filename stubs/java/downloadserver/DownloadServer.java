// Stand-in for the game's download server: a small HTTP server on loopback over a folder of pack
// files. request=downloadSizeList&pack0=..&pack1=.. answers two lines per pack (zip size, then
// remote size: both the file's length); request=download&pack=NAME[&from=N] sends the file's
// bytes from N; a pack that the folder lacks is 404.
package downloadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DownloadServer implements HttpHandler
{
	public static final int DEFAULT_PORT = 8765;

	// The query of every request, in order.
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final File folder;
	private final HttpServer server;

	public DownloadServer(File folder, int port) throws IOException
	{
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(query);
		Map<String, String> params = new HashMap<String, String>();

		for (String pair : (query == null) ? new String[0] : query.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}

		String request = params.get("request");
		byte[] body;

		if ("downloadSizeList".equals(request))
		{
			StringBuilder sizes = new StringBuilder();
			for (int i = 0; params.containsKey("pack" + i); i++)
			{
				File pack = pack(params.get("pack" + i));
				if (pack == null)
				{
					reply(exchange, 404, new byte[0]);
					return;
				}
				sizes.append(pack.length()).append('\n').append(pack.length()).append('\n');
			}
			body = sizes.toString().getBytes(StandardCharsets.US_ASCII);
		}
		else if ("download".equals(request))
		{
			File pack = pack(params.get("pack"));
			if (pack == null)
			{
				reply(exchange, 404, new byte[0]);
				return;
			}
			long from = params.containsKey("from") ? Long.parseLong(params.get("from")) : 0;
			RandomAccessFile file = new RandomAccessFile(pack, "r");
			body = new byte[(int)Math.max(0, file.length() - from)];
			file.seek(from);
			file.readFully(body);
			file.close();
		}
		else
		{
			reply(exchange, 400, new byte[0]);
			return;
		}

		reply(exchange, 200, body);
	}

	// A pack is a plain file of the folder; any path in its name is dropped.
	private File pack(String name)
	{
		File pack = (name == null) ? null : new File(folder, new File(name).getName());
		return (pack != null && pack.isFile()) ? pack : null;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		// A length of -1 sends no body; 0 would mean chunked.
		exchange.sendResponseHeaders(status, (body.length == 0) ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length < 1)
		{
			System.err.println("usage: DownloadServer FOLDER [PORT]");
			System.exit(2);
		}
		int port = (args.length > 1) ? Integer.parseInt(args[1]) : DEFAULT_PORT;
		new DownloadServer(new File(args[0]), port);
		System.out.println("Serving the packs of " + args[0] + " on http://localhost:" + port + "/");
	}
}
