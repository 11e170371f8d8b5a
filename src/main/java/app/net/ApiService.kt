/*
 * Retrofit endpoints that post JSON bodies for feedback and app config; each reply is wrapped in
 * ApiResponse, and callers check its code field for success.
 */
package app.net

import com.dh.wifi.privinor.bean.ZLFeedbackBean
import com.dh.wifi.privinor.bean.ZLUpdateBean
import com.dh.wifi.privinor.bean.ZLUpdateRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    @POST("app/feedback")
    suspend fun feedback(@Body bean: ZLFeedbackBean): ApiResponse<String>

    @POST("app/config")
    suspend fun updateStatu(@Body request: ZLUpdateRequest): ApiResponse<ZLUpdateBean>
}

class ApiResponse<T>(val code: Int, val message: String?, val data: T)
