package com.zalmenia.mafianoir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: launches the app under Robolectric against the stand-in server and plays the input
 * file (-Dinput, default start/example.txt) line by line, printing what the app shows and sends:
 *   launch                  a (new) launch of MainActivity
 *   game NAME JSON          a message from the game to the interface NAME
 *   tap TEXT                taps the shown button TEXT
 *   back | pause | resume   the back key, or the top activity paused or resumed
 *   set KEY=VALUE           changes a setting of the stand-in server (stubs/server/server.properties)
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Host host = new Host(true);
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("input", "start/example.txt")))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] words = line.split(" ", 2);
                String rest = words.length > 1 ? words[1].trim() : "";
                try {
                    switch (words[0]) {
                        case "launch":
                            host.launch();
                            break;
                        case "game":
                            String[] message = rest.split(" ", 2);
                            host.game(message[0], message.length > 1 ? message[1] : "");
                            break;
                        case "tap":
                            host.tap(rest);
                            break;
                        case "back":
                            host.back();
                            break;
                        case "pause":
                            host.pause();
                            break;
                        case "resume":
                            host.resume();
                            break;
                        case "set":
                            String[] setting = rest.split("=", 2);
                            host.server.settings.setProperty(setting[0].trim(), setting[1].trim());
                            break;
                        default:
                            System.out.println("unknown command: " + words[0]);
                    }
                } catch (IllegalArgumentException e) {
                    System.out.println(e.getMessage());
                }
            }
        } finally {
            host.server.stop();
        }
    }
}
