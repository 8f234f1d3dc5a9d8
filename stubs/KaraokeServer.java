/*
 * Stand-in for the karaoke server that the app is a remote for; the real server is not part of
 * this project. It answers the app's pages over HTTP from its own state: a player, a queue and a
 * history for each computer name, and the song list in songs.tsv beside this file.
 *
 * Start it from the project's root:  java stubs/KaraokeServer.java <port>
 * then store http://<this machine>:<port> as the server address in the app's Settings.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class KaraokeServer {

    public static class Song {
        public final String id, title, artist, country, drive, path;

        Song(String[] columns) {
            id = columns[0];
            title = columns[1];
            artist = columns[2];
            country = columns[3];
            drive = columns[4];
            path = columns[5];
        }
    }

    /** One karaoke computer: its player and its queue, whose head is the song playing. */
    public static class Room {
        public final List<Song> queue = new CopyOnWriteArrayList<>();
        public final List<Song> history = new CopyOnWriteArrayList<>();
        public volatile int playlistStateId, playState, karaokeState, audioStreamState;
        public volatile int pitch = 15, volume = 60;
        public volatile boolean shutdown;
    }

    private final List<Song> songs = new ArrayList<>();
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    /** Every action request received, in order, with all its parameters. */
    public final List<Map<String, String>> actions = new CopyOnWriteArrayList<>();
    /** Reported as is_business: the songs are then served by a separate song server. */
    public volatile boolean business;
    private final HttpServer server;

    public KaraokeServer(int port, Path songList) throws IOException {
        List<String> lines = Files.readAllLines(songList, StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            songs.add(new Song(line.split("\t")));
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public Room room(String computerName) {
        return rooms.computeIfAbsent(computerName, name -> new Room());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(songFile(path) != null ? 200 : 404, -1);
            exchange.close();
            return;
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], nameValue.length < 2 ? ""
                        : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        Room room = room(query.getOrDefault(query.containsKey("cn") ? "cn" : "computer_name", ""));
        String body;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "get_status.php":
                body = "{\"status\":[" + object("playlist_state_id", room.playlistStateId,
                        "play_state", room.playState, "karaoke_state", room.karaokeState,
                        "pitch", room.pitch - 11, "volume", room.volume,
                        "audio_stream_state", room.audioStreamState,
                        "is_business", business ? 1 : 0, "shutdown", room.shutdown ? 1 : 0) + "]}";
                break;
            case "get_collection.php":
                body = songList("collection", collection(query), false);
                break;
            case "get_playlist.php":
                body = songList("playlist", room.queue, true);
                break;
            case "get_history.php":
                body = songList("history", room.history, false);
                break;
            case "get_song.php":
                Song song = song(query.get("id"));
                body = song == null ? null
                        : "{\"preview\":[" + object("path", encode(song.path, seed(song)), "title", song.title) + "]}";
                break;
            case "action.php":
                actions.add(query);
                body = act(room, query.getOrDefault("action", ""), query.getOrDefault("value", ""))
                        ? "{\"result\":\"ok\"}" : null;
                break;
            default:
                body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** search_by is title_artist, title or artist; search_country is the flag's index. */
    private List<Song> collection(Map<String, String> query) {
        String by = query.getOrDefault("search_by", "title_artist");
        String value = query.getOrDefault("search_value", "").toLowerCase();
        List<Song> found = new ArrayList<>();
        for (Song song : songs) {
            boolean title = song.title.toLowerCase().contains(value);
            boolean artist = song.artist.toLowerCase().contains(value);
            if (song.country.equals(query.getOrDefault("search_country", "0"))
                    && (by.equals("title") ? title : by.equals("artist") ? artist : title || artist)) {
                found.add(song);
            }
        }
        return found;
    }

    /** Queue numbers in value are 1-based. Returns false for an action that isn't known. */
    private boolean act(Room room, String action, String value) {
        List<Song> queue = room.queue;
        int number = value.matches("\\d+") ? Integer.parseInt(value) : 0;
        switch (action) {
            case "add_song":
                Song song = song(value);
                if (song != null) {
                    queue.add(song);
                    room.playlistStateId++;
                }
                return true;
            case "remove_song":
                if (number >= 1 && number <= queue.size()) {
                    queue.remove(number - 1);
                    room.playlistStateId++;
                }
                return true;
            case "priority_up":
                if (number >= 2 && number <= queue.size()) {
                    Collections.swap(queue, number - 1, number - 2);
                    room.playlistStateId++;
                }
                return true;
            case "priority_down":
                if (number >= 1 && number < queue.size()) {
                    Collections.swap(queue, number - 1, number);
                    room.playlistStateId++;
                }
                return true;
            case "next":
                if (!queue.isEmpty()) {
                    room.history.add(queue.remove(0));
                    room.playlistStateId++;
                }
                return true;
            case "play":
            case "replay":
                room.playState = 1;
                return true;
            case "pause":
                room.playState = 0;
                return true;
            case "vocal":
                room.karaokeState = 1 - room.karaokeState;
                return true;
            case "volume":
                room.volume = number;
                return true;
            case "pitch":
                room.pitch = number;
                return true;
            case "shutdown":
                room.shutdown = true;
                return true;
            default:
                return false;
        }
    }

    private Song song(String id) {
        for (Song song : songs) {
            if (song.id.equals(id)) {
                return song;
            }
        }
        return null;
    }

    /** A request path /<drive>/<path> names a song file when a song lies there. */
    private Song songFile(String requestPath) {
        for (Song song : songs) {
            if (requestPath.equals("/" + song.drive + song.path.replace('\\', '/'))) {
                return song;
            }
        }
        return null;
    }

    /** The seed that the app derives for a song: its title's last ten letters and digits, then its id. */
    static String seed(Song song) {
        String title = song.title.length() >= 10 ? song.title.substring(song.title.length() - 10) : song.title;
        return title.replaceAll("[^A-Za-z0-9]", "") + song.id;
    }

    /**
     * The path as the app reads it: the UTF-16 bytes after the byte order mark XOR-ed with the
     * repeated seed, high bytes with seed + 38 and low bytes with seed - 38. A path that starts
     * with a backslash then starts with the byte 38, which tells the app this direction.
     */
    static String encode(String path, String seed) {
        String key = seed.repeat(path.length() / seed.length() + 1).substring(0, path.length());
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_16);
        byte[] dataBytes = path.getBytes(StandardCharsets.UTF_16);
        for (int index = 2; index < dataBytes.length; index++) {
            dataBytes[index] ^= index % 2 == 0 ? keyBytes[index] + 38 : keyBytes[index] - 38;
        }
        return new String(dataBytes, StandardCharsets.UTF_16);
    }

    private static String songList(String name, List<Song> list, boolean numbered) {
        List<String> items = new ArrayList<>();
        for (Song song : list) {
            items.add(numbered
                    ? object("id", song.id, "title", song.title, "artist", song.artist,
                    "nomor_antrian", items.size() + 1)
                    : object("id", song.id, "title", song.title, "artist", song.artist));
        }
        return "{\"" + name + "\":[" + String.join(",", items) + "]}";
    }

    /** A JSON object of string values from name, value pairs; non-ASCII goes out as \\u escapes. */
    private static String object(Object... namesAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            json.append(i == 0 ? "\"" : ",\"").append(namesAndValues[i]).append("\":\"");
            for (char c : String.valueOf(namesAndValues[i + 1]).toCharArray()) {
                if (c == '"' || c == '\\') {
                    json.append('\\').append(c);
                } else if (c < 0x20 || c > 0x7e) {
                    json.append(String.format("\\u%04x", (int) c));
                } else {
                    json.append(c);
                }
            }
            json.append('"');
        }
        return json.append('}').toString();
    }

    public static void main(String[] args) throws IOException {
        KaraokeServer server = new KaraokeServer(Integer.parseInt(args[0]), Path.of("stubs", "songs.tsv"));
        System.out.println("Karaoke stand-in server on port " + server.port());
    }
}
