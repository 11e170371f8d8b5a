package app.net

import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.app.ZLMyApplication
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit service lazily against a base URL that can be overridden in key-value
 * storage and otherwise comes from a string resource. The service is cached with the URL it was
 * built for and is rebuilt when that URL changes. Every build shares one client with 10-second
 * connect and read timeouts.
 */
object ApiServiceFactory {

    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    private var serviceUrl: String? = null
    private var service: ApiService? = null

    val API_SERVICE: ApiService
        get() = service()

    fun baseUrl(): String {
        val stored = CoreMmkvUtils.getString("api_base_url")
        val url = if (stored.isNullOrBlank()) {
            ZLMyApplication.getContext().getString(R.string.api_base_url)
        } else {
            stored.trim()
        }
        // Retrofit requires a base URL ending in a slash, so one is appended: host/api becomes
        // host/api/.
        return if (url.endsWith("/")) url else "$url/"
    }

    /**
     * Synchronized so concurrent callers cannot build two services or see a URL and service that
     * do not match.
     */
    @Synchronized
    private fun service(): ApiService {
        val url = baseUrl()
        val current = service
        if (current != null && url == serviceUrl) return current
        val created = Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
        service = created
        serviceUrl = url
        return created
    }
}
