package com.zalmefen.fanpedia;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The content server for the tests: serves the files of stubs/content over HTTP on localhost. */
final class ContentServer {

    /** The paths asked for, in order. */
    final List<String> requests = new CopyOnWriteArrayList<>();
    /** File names answered with 404, as if the server could not be reached for them. */
    final Set<String> withheld = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    ContentServer(int port) throws IOException {
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // The request path is resolved under stubs/content in the working directory, e.g.
            // "/v1/config.json" gives stubs/content/v1/config.json.
            File file = new File("stubs/content", path);
            // Withholding matches the bare file name, so "content.json" is refused under every
            // directory.
            boolean found = file.isFile() && !withheld.contains(file.getName());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 sends no body, so writing the empty array adds nothing.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    void stop() {
        // A delay of 0 returns without waiting for open exchanges.
        server.stop(0);
    }
}
