/*
 * Declares a Retrofit GET whose relative path is given on each call and whose body comes back
 * unparsed as a ResponseBody.
 */
package spg.wallpaper.library.retro;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiInterface {
    /**
     * GETs the path below the client's base URL, its query string kept.
     */
    @GET
    Call<ResponseBody> getAdtype(@Url String path);
}
