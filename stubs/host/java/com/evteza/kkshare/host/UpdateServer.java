/*
 * Stand-in for the maker's update server, which cannot be had: a small HTTP server (JDK only) that
 * describes the newest APK it finds in a folder and serves it, for LogServer's update check.
 * An APK is named <name>-<versionCode>.apk (e.g. com.evteza.kkshare-2.apk); its notes, if any, are
 * in <name>-<versionCode>.txt, and a file <name>-<versionCode>.force marks it to be fetched at once.
 *   GET /version      the newest APK in properties form: versionCode, filename, path, force, content
 *   GET /apk/<file>   the APK itself
 * Start: java stubs/host/java/com/evteza/kkshare/host/UpdateServer.java <folder> [port, 8090]
 */
package com.evteza.kkshare.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
	private static final Pattern APK = Pattern.compile(".+-(\\d+)\\.apk");

	private final File folder;
	private final HttpServer server;

	public UpdateServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/version", this::describe);
		server.createContext("/apk/", this::serve);
	}

	public static void main(String[] args) throws IOException {
		UpdateServer server = new UpdateServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8090);
		server.start();
		System.out.println("Update server on port " + server.getPort() + ", serving " + new File(args[0]).getAbsolutePath());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The APK with the highest version code in the folder, or null. */
	private File newest() {
		File best = null;
		long bestCode = -1;
		File[] files = folder.listFiles();
		for (File file : files == null ? new File[0] : files) {
			Matcher m = APK.matcher(file.getName());
			if (file.isFile() && m.matches() && Long.parseLong(m.group(1)) > bestCode) {
				bestCode = Long.parseLong(m.group(1));
				best = file;
			}
		}
		return best;
	}

	private void describe(HttpExchange exchange) throws IOException {
		File apk = newest();
		if (apk == null) {
			reply(exchange, 404, "text/plain", "no APK\n".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String base = apk.getName().substring(0, apk.getName().length() - ".apk".length());
		Matcher m = APK.matcher(apk.getName());
		m.matches();
		Properties description = new Properties();
		description.setProperty("versionCode", m.group(1));
		description.setProperty("filename", apk.getName());
		description.setProperty("path", "/apk/" + apk.getName());
		description.setProperty("force", String.valueOf(new File(folder, base + ".force").exists()));
		File notes = new File(folder, base + ".txt");
		description.setProperty("content", notes.isFile()
				? String.join("%", Files.readAllLines(notes.toPath(), StandardCharsets.UTF_8)) : "");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(body, StandardCharsets.UTF_8);
		description.store(writer, null);
		writer.flush();
		reply(exchange, 200, "text/plain; charset=utf-8", body.toByteArray());
	}

	private void serve(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/apk/".length());
		File apk = new File(folder, name);
		if (name.contains("/") || !APK.matcher(name).matches() || !apk.isFile()) {
			reply(exchange, 404, "text/plain", "no such APK\n".getBytes(StandardCharsets.UTF_8));
			return;
		}
		reply(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
