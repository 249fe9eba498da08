/*
 * Retrofit interface: existe POSTs an Existe body to mobile/existe and yields a ResultExiste.
 */
package com.nortenix.services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface APIInterface {

    @POST("mobile/existe")
    Call<ResultExiste> existe(@Body Existe request);

}
