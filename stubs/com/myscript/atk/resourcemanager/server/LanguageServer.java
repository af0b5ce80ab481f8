/*
 * Stand-in for the handwriting SDK's language download server, which is outside and cannot be had.
 * A small HTTP server on loopback that serves what RepositoryManager and LanguagesDownloadManager
 * read, under a base folder:
 *   <base>/latest.json                                  {"version": v, "folders": [{"name", "md5"}]}
 *   <base>/<v>/resources/<lang>/files.json              {"files": [{"relativePath", "md5", "size"}]}
 *   <base>/<v>/resources/<lang>/<relativePath>          the language's resource files
 *   <base>/<v>/conf/<lang>.conf                         the language's conf file
 * Each language served is made of a conf file (its modes and the resource files it needs, which the
 * stand-in engine checks) and two resource files; the md5 of every file is listed in files.json.
 * The app reaches it through the SDK's remote-URI setting (string config_repo_remote_uri, default
 * http://127.0.0.1:18765/vodb). Run alone: java com.myscript.atk.resourcemanager.server.LanguageServer
 * [port] [version] [language...].
 */
package com.myscript.atk.resourcemanager.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LanguageServer {

    public static final int DEFAULT_PORT = 18765;
    public static final String BASE_PATH = "/vodb";

    private final String mVersion;
    private final List<String> mLanguages;
    private final Map<String, byte[]> mFiles = new LinkedHashMap<>();
    private final List<String> mRequests = new ArrayList<>();
    private HttpServer mServer;

    public LanguageServer(String version, String... languages) {
        mVersion = version;
        mLanguages = Arrays.asList(languages);
        build();
    }

    private void build() {
        final StringBuilder latest = new StringBuilder("{\"version\":\"" + mVersion + "\",\"folders\":[");
        for (int i = 0; i < mLanguages.size(); i++) {
            final String lang = mLanguages.get(i);
            final String resources = BASE_PATH + "/" + mVersion + "/resources/" + lang + "/";
            final Map<String, byte[]> files = new LinkedHashMap<>();
            files.put(lang + "-ak-cur.res", text("alphabet knowledge " + lang + "\n" + "abcdefghijklmnopqrstuvwxyz".repeat(40)));
            files.put(lang + "-lk-text.res", text("linguistic knowledge " + lang + "\n" + "the of and to in is it that".repeat(40)));
            final StringBuilder conf = new StringBuilder("# recognition language " + lang + "\nname=" + lang + "\nmodes=text,si_text\n");
            for (String name : files.keySet()) {
                conf.append("resource.").append(name).append("=../resources/").append(lang).append('/').append(name).append('\n');
            }
            final byte[] confBytes = text(conf.toString());
            final StringBuilder filesJson = new StringBuilder("{\"files\":[");
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                mFiles.put(resources + file.getKey(), file.getValue());
                filesJson.append(entry(file.getKey(), file.getValue())).append(',');
            }
            // the conf file goes to <v>/conf, two folders above the language's resource folder
            filesJson.append(entry("../../conf/" + lang + ".conf", confBytes)).append("]}");
            mFiles.put(BASE_PATH + "/" + mVersion + "/conf/" + lang + ".conf", confBytes);
            final byte[] filesJsonBytes = text(filesJson.toString());
            mFiles.put(resources + "files.json", filesJsonBytes);
            latest.append(i == 0 ? "" : ",").append("{\"name\":\"").append(lang).append("\",\"md5\":\"")
                    .append(md5(filesJsonBytes)).append("\"}");
        }
        latest.append("]}");
        mFiles.put(BASE_PATH + "/latest.json", text(latest.toString()));
    }

    private static String entry(String relativePath, byte[] content) {
        return "{\"relativePath\":\"" + relativePath + "\",\"md5\":\"" + md5(content) + "\",\"size\":\"" + content.length + "\"}";
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static String md5(byte[] content) {
        try {
            final StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Listens on 127.0.0.1:port (0 picks a free port).
     */
    public synchronized LanguageServer start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /**
     * The base URI that config_repo_remote_uri names, e.g. http://127.0.0.1:18765/vodb.
     */
    public synchronized String getBaseUri() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + BASE_PATH;
    }

    /**
     * Paths requested so far, in order.
     */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(mRequests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final byte[] content;
        synchronized (this) {
            mRequests.add(path);
            content = mFiles.get(path);
        }
        try {
            if (content == null || !"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type",
                    path.endsWith(".json") ? "application/json" : "application/octet-stream");
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final String version = args.length > 1 ? args[1] : "8.7.1.407";
        final String[] languages = args.length > 2 ? Arrays.copyOfRange(args, 2, args.length)
                : new String[] {"en_US", "en_GB", "ko_KR", "fr_FR", "de_DE"};
        final LanguageServer server = new LanguageServer(version, languages).start(port);
        System.out.println("Language server at " + server.getBaseUri());
    }
}
