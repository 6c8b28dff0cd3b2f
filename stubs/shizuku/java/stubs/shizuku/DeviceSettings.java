/*
 * Stand-in for the device's settings tools as the shell user runs them through Shizuku (the real
 * device can't be had here). It keeps the values it is given, so what the app writes it reads back:
 *
 *   settings get|put|delete <system|secure|global> <key> [value]
 *   device_config get|put|delete <namespace> <key> [value]
 *   cmd -l                                      lists the service "game" (unless switched off)
 *   cmd game mode <standard|performance> <package>
 *                 performance needs a segment "mode=2" in the package's device_config
 *                 game_overlay value, as the Game Manager reads its modes there
 *
 * setGameServiceAvailable(false) makes the device one without the Game Manager: `cmd -l` leaves
 * "game" out and `cmd game ...` fails with "Can't find service: game".
 * A failing command: ShizukuStandIn.failCommandsStartingWith(prefix).
 * Command lines with shell operators, and commands not listed here, are not taken (null).
 *
 * Use: ShizukuStandIn.install(ctx).addHandler(new DeviceSettings())
 */
package stubs.shizuku;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DeviceSettings implements ShizukuStandIn.CommandHandler {
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, String> gameModes = new HashMap<>();
    private boolean gameService = true;

    public synchronized void setGameServiceAvailable(boolean available) {
        gameService = available;
    }

    /** A `settings` value, or null when absent. */
    public synchronized String setting(String namespace, String key) {
        return values.get("settings/" + namespace + "/" + key);
    }

    /** null removes the value. */
    public synchronized void putSetting(String namespace, String key, String value) {
        keep("settings/" + namespace + "/" + key, value);
    }

    /** A `device_config` value, or null when absent. */
    public synchronized String deviceConfig(String namespace, String key) {
        return values.get("device_config/" + namespace + "/" + key);
    }

    /** null removes the value. */
    public synchronized void putDeviceConfig(String namespace, String key, String value) {
        keep("device_config/" + namespace + "/" + key, value);
    }

    private void keep(String id, String value) {
        if (value == null) {
            values.remove(id);
        } else {
            values.put(id, value);
        }
    }

    /** The game mode name set for the package ("standard" when never set). */
    public synchronized String gameMode(String pkg) {
        String mode = gameModes.get(pkg);
        return mode == null ? "standard" : mode;
    }

    @Override
    public synchronized ShizukuStandIn.Result run(String commandLine) {
        List<String> args = split(commandLine);
        if (args == null || args.isEmpty()) {
            return null;
        }
        switch (args.get(0)) {
            case "settings":
                // Options before the namespace, such as --user 0, which Android's settings tool
                // takes, fail here as invalid arguments, and so do its list and reset verbs.
                return store("settings", args, args.size() > 2 && !args.get(2).matches("system|secure|global"));
            case "device_config":
                // Only get, put and delete are known here; Android's device_config tool also has
                // list and reset.
                return store("device_config", args, false);
            case "cmd":
                return cmd(args);
            default:
                return null;
        }
    }

    private ShizukuStandIn.Result store(String tool, List<String> args, boolean badNamespace) {
        String verb = args.size() > 1 ? args.get(1) : "";
        int need = "put".equals(verb) ? 5 : 4;
        if (!verb.matches("get|put|delete") || args.size() < need || badNamespace) {
            return fail(255, tool + ": invalid arguments: " + String.join(" ", args.subList(1, args.size())));
        }
        String id = tool + "/" + args.get(2) + "/" + args.get(3);
        switch (verb) {
            case "get":
                String value = values.get(id);
                return ok((value == null ? "null" : value) + "\n");
            case "put":
                values.put(id, args.get(4));
                return ok("");
            default:
                values.remove(id);
                return ok("");
        }
    }

    private ShizukuStandIn.Result cmd(List<String> args) {
        if (args.size() == 2 && "-l".equals(args.get(1))) {
            // Only "game" is ever listed, while a device lists every registered service.
            return ok(gameService ? "game\n" : "");
        }
        if (args.size() < 2 || !"game".equals(args.get(1))) {
            return null;
        }
        if (!gameService) {
            return fail(20, "cmd: Can't find service: game");
        }
        if (args.size() != 5 || !"mode".equals(args.get(2))) {
            return fail(255, "Unknown command: " + String.join(" ", args.subList(2, args.size())));
        }
        String mode = args.get(3);
        String pkg = args.get(4);
        // Only the names standard and performance are taken; Android's cmd game mode also takes
        // battery.
        if (!mode.matches("standard|performance")) {
            return fail(255, "Invalid game mode: " + mode);
        }
        if (mode.equals("performance") && !hasModeSegment(deviceConfig("game_overlay", pkg))) {
            return fail(255, "Game mode: " + mode + " not supported by " + pkg);
        }
        gameModes.put(pkg, mode);
        return ok("");
    }

    private static boolean hasModeSegment(String overlay) {
        if (overlay == null) {
            return false;
        }
        for (String segment : overlay.split(":")) {
            for (String pair : segment.split(",")) {
                if (pair.trim().equals("mode=2")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** sh words with quotes and backslashes; null when the line has shell operators. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        // A '#' that starts a word is kept as a literal, not a comment as in sh, and * and ~ are
        // never expanded.
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\'') {
                int end = line.indexOf('\'', i + 1);
                if (end < 0) {
                    return null;
                }
                word = append(word, line.substring(i + 1, end));
                i = end;
            } else if (c == '"') {
                StringBuilder quoted = new StringBuilder();
                for (i++; i < line.length() && line.charAt(i) != '"'; i++) {
                    char q = line.charAt(i);
                    if (q == '$' || q == '`') {
                        return null;
                    }
                    if (q == '\\' && i + 1 < line.length() && "\"\\$`".indexOf(line.charAt(i + 1)) >= 0) {
                        q = line.charAt(++i);
                    }
                    quoted.append(q);
                }
                if (i >= line.length()) {
                    return null;
                }
                word = append(word, quoted.toString());
            } else if (c == '\\' && i + 1 < line.length()) {
                word = append(word, String.valueOf(line.charAt(++i)));
            } else if (Character.isWhitespace(c)) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else if (";&|<>()$`".indexOf(c) >= 0) {
                return null;
            } else {
                word = append(word, String.valueOf(c));
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }

    private static StringBuilder append(StringBuilder word, String text) {
        return (word == null ? new StringBuilder() : word).append(text);
    }

    private static ShizukuStandIn.Result ok(String out) {
        return new ShizukuStandIn.Result(0, out, "");
    }

    private static ShizukuStandIn.Result fail(int code, String err) {
        return new ShizukuStandIn.Result(code, "", err + "\n");
    }
}
