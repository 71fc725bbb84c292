// Stand-in for okhttp3.OkHttpClient (minified): plain stand-in, only handed to the audio player.
package i;

public class x {
}
