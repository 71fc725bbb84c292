/*
 * Fetches the playlist text and returns its first trimmed line that is neither blank nor a #
 * comment, throwing IllegalArgumentException when no such line exists.
 */
package com.sybeto.android.cuckooradio.services;

import app.radio.net.HttpUtils;

public class PlaylistUrlResolver {

    public static String resolveStreamUrl(String playlistUrl) {
        for (String line : HttpUtils.fetchUrlWithoutOutput(playlistUrl).split("\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#"))
                return line;
        }
        throw new IllegalArgumentException("No stream in " + playlistUrl);
    }
}
