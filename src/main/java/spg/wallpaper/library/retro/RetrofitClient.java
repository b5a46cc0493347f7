/*
 * Builds a new Retrofit for the given base URL on each call, with no converters added.
 */
package spg.wallpaper.library.retro;

import retrofit2.Retrofit;

public class RetrofitClient {
    public static Retrofit getClient(String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl).build();
    }
}
