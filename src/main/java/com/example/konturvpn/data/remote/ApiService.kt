/*
 * Declares the HTTP calls Retrofit turns into requests against the base URL that ApiClient
 * supplies, with Gson converting bodies both ways. Each call is a suspend function returning
 * Response, so a non-2xx status arrives as an unsuccessful Response rather than an exception, and
 * callers must check it.
 */
package com.example.konturvpn.data.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiService {

    @POST("api/v1/register")
    suspend fun registerDevice(@Body request: DeviceRequest): Response<ConfigResponse>

    @POST("api/v1/restore")
    suspend fun restoreDevice(@Body request: RestoreRequest): Response<RestoreResponse>

    /**
     * Shares RestoreResponse with restoreDevice, so both calls hand back the same body shape.
     */
    @POST("api/v1/claim")
    suspend fun claimSubscription(@Body request: ClaimRequest): Response<RestoreResponse>

    @GET("api/v1/config")
    suspend fun getAppConfig(): Response<AppConfig>

    @GET("api/v1/plans")
    suspend fun getPlans(): Response<List<PlanItem>>

    @GET("api/v1/servers")
    suspend fun getServers(): Response<List<ServerItem>>

    @POST("api/v1/create_payment")
    suspend fun createPayment(@Body request: PaymentRequest): Response<PaymentResponse>

    @POST("api/v1/promo")
    suspend fun redeemPromo(@Body request: PromoRequest): Response<PromoResponse>
}
