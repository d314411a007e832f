package datahost;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Stand-in for the app's data host: a static-file server on 127.0.0.1 that serves a copy of
 * stubs/datahost/Data under /Data/, with Data/Data.db built from Data/Data.sql. The database is
 * built with android.database.sqlite, so the host runs under Robolectric, beside the app.
 */
public final class DataHost implements AutoCloseable
{
    private final HttpServer server;
    private final Path root;

    private DataHost(final Path root) throws IOException {
        this.root = root;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.server.createContext("/", this::serve);
        this.server.start();
    }

    /**
     * Copies the sample data into a new folder under target/, builds Data.db there and serves it.
     */
    public static DataHost start() throws IOException {
        final Path source = Paths.get("stubs", "datahost");
        final Path root = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "datahost");
        try (Stream<Path> files = Files.walk(source.resolve("Data"))) {
            for (final Path file : (Iterable<Path>)files::iterator) {
                final Path copy = root.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                }
                else {
                    Files.copy(file, copy);
                }
            }
        }
        final File db = root.resolve("Data/Data.db").toFile();
        final SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
        try {
            final String sql = new String(Files.readAllBytes(root.resolve("Data/Data.sql")), StandardCharsets.UTF_8);
            for (final String statement : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
                if (!statement.trim().isEmpty()) {
                    database.execSQL(statement);
                }
            }
        }
        finally {
            database.close();
        }
        return new DataHost(root);
    }

    /**
     * The value for AppGlobals.baseUrl: no trailing slash.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort();
    }

    /**
     * The folder served, where a run can add or remove files.
     */
    public Path root() {
        return this.root;
    }

    private void serve(final HttpExchange exchange) throws IOException {
        final Path file = this.root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(this.root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream body = exchange.getResponseBody()) {
            Files.copy(file, body);
        }
    }

    @Override
    public void close() {
        this.server.stop(0);
    }
}
