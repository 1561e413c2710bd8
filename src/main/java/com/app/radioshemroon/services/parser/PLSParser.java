/*
 * Downloads a PLS playlist and collects the address found on each line, such as the value after a
 * File1= key, because each line is cut to start at its first "http". getRawUrl opens an
 * instrumented connection and passes it to getStreamingUrl. A malformed or unreachable URL yields
 * a list holding only the input string. Read errors are logged rather than thrown, and the
 * connection's own URL always ends the list as a fallback.
 */
package com.app.radioshemroon.services.parser;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;

/**
 * A common utility class for parsing stream URLs from pls playlists
 */
public class PLSParser {


    public LinkedList<String> getRawUrl(String url) {

        LinkedList<String> rawStreamUrlList = new LinkedList<>();
        try {
            // On success getStreamingUrl's list is returned, and the local list serves only the
            // failure path.
            return getStreamingUrl(getConnection(url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        rawStreamUrlList.add(url);

        return rawStreamUrlList;
    }



    public LinkedList<String> getStreamingUrl(URLConnection urlConnection) {
        LinkedList<String> rawStreamUrlList = new LinkedList<>();
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(urlConnection.getInputStream()))) {
            String inputLine;

            // a failed read is retried from the current position as long as lines keep arriving
            boolean progressed = true;
            while (progressed) {
                progressed = false;
                try {
                    while ((inputLine = in.readLine()) != null) {
                        progressed = true;
                        String rawUrl = parseLine(inputLine);
                        // Lines such as [playlist] or NumberOfEntries hold no address, so they
                        // parse to an empty string and are skipped.
                        if (rawUrl != null && !rawUrl.equals(""))
                            rawStreamUrlList.add(rawUrl);
                    }
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Appended even after a successful read, so a playlist with one File entry gives a
        // two-element list.
        rawStreamUrlList.add(urlConnection.getURL().toString());

        return rawStreamUrlList;
    }

    private String parseLine(String line) {
        if (line == null)
            return null;
        line = line.trim();
        // Any line containing "http" counts, including a Title value that happens to contain it.
        if (line.indexOf("http") >= 0) {
            return line.substring(line.indexOf("http"));
        } else
            return "";
    }


    private URLConnection getConnection(String location) throws IOException {
        URL url = new URL(location);
        return (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

    }
}
