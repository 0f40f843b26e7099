package com.example.konturvpn.data.remote

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /**
     * Retrofit needs a base URL that ends in "/". The relative "api/v1/..." paths in ApiService
     * are resolved against it. The system property konturvpn.api.url points it elsewhere.
     */
    private const val BASE_URL = "https://service.example/"

    /**
     * The client is built once, on first access. Kotlin's default lazy mode is synchronized, so
     * every caller gets the same instance.
     */
    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("konturvpn.api.url") ?: BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
