/*
 * Stand-in for the game's configuration server, which is not rebuilt here: a small HTTP server on
 * this machine. GET /configuration.php?lg=LG answers the configuration XML for the language LG,
 * read from the file LG.xml in the folder named on the command line, and 404 where there is none.
 * Start: java stubs/server/gameconfig/ConfigServer.java FOLDER [PORT]   (port 80 when not given)
 */
package gameconfig;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigServer
{
	private final HttpServer server;

	public ConfigServer(final Path folder, int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/configuration.php", exchange -> {
			String language = "";
			String query = exchange.getRequestURI().getQuery();
			for (String parameter : (query == null ? "" : query).split("&"))
			{
				if (parameter.startsWith("lg=")) language = parameter.substring(3);
			}
			Path file = folder.resolve(language + ".xml");
			byte[] body = language.matches("[A-Za-z_-]+") && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			if (body == null)
			{
				exchange.sendResponseHeaders(404, -1);
			}
			else
			{
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody())
				{
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		new ConfigServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
	}
}
