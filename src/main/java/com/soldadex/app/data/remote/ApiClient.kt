/*
 * Builds the Retrofit services the app calls. Both add the session's bearer token to each request
 * when one is set, and they differ only in their read and write timeouts.
 */
package com.soldadex.app.data.remote

import com.soldadex.app.data.local.SessionManager
import com.soldadex.app.util.Constants
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private fun service(timeoutSeconds: Long): ApiService {
        val http = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = SessionManager.token
                // The token is read per request, so a login or logout applies to the next call
                // without rebuilding the client; an empty token sends the request unchanged.
                val request = chain.request()
                chain.proceed(
                    if (token.isEmpty()) request
                    else request.newBuilder().header("Authorization", "Bearer $token").build()
                )
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .client(http)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    val api: ApiService = service(30)

    /** Multipart publishing with several images takes longer. */
    val uploadApi: ApiService = service(120)
}
