/*
 * Retrofit endpoint for a computer's history, named in the computer_name query parameter.
 */
package com.elribex.rapsody.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface apiInterface {
    @GET("get_history.php")
    Call<apiHistory> getHistory(@Query("computer_name") String computerName);
}
