package app.repo.datasource

import app.net.ApiServiceFactory
import app.safeApiCall
import com.dh.wifi.privinor.bean.ZLFeedbackBean
import com.dh.wifi.privinor.bean.ZLUpdateBean
import com.dh.wifi.privinor.bean.ZLUpdateRequest
import com.dh.wifi.privinor.bean.base.ZLResultData
import java.io.IOException

class ZLRemoteDataSource {
    /**
     * Callers use this wrapper, which runs the raw request inside safeApiCall.
     */
    suspend fun feedback(bean:ZLFeedbackBean): ZLResultData<String> {
        return safeApiCall {
            requestFeedback(bean)
        }
    }

    suspend fun getUpdateStatu(request:ZLUpdateRequest): ZLResultData<ZLUpdateBean> {
        return safeApiCall {
            updateStatu(request)
        }
    }
    suspend fun getUpdate(request: ZLUpdateRequest) = getUpdateStatu(request)

    suspend fun requestFeedback(bean:ZLFeedbackBean): ZLResultData<String> {
        // Make the API call
        val service = ApiServiceFactory.API_SERVICE
        // Only a body code of 200 counts as success; any other code returns Error with an
        // IOException whose text is the fixed prefix followed directly by the server message.
        val result = service.feedback(bean)
        // If response - success
        if (result.code == 200) {
            // A response from the API is received - success
            return ZLResultData.Success(result.data)
        }
        // If response - error (not successful)
        return ZLResultData.Error(IOException("Failed to get feedback"+result.message))
    }

    suspend fun updateStatu(request:ZLUpdateRequest): ZLResultData<ZLUpdateBean> {
        // Make the API call
        val service = ApiServiceFactory.API_SERVICE
        // Same rule as feedback: code 200 gives Success, anything else Error.
        val result = service.updateStatu(request)
        // If response - success
        if (result.code == 200) {
            // A response from the API is received - success
            return ZLResultData.Success(result.data)
        }
        // If response - error (not successful)
        return ZLResultData.Error(IOException("Failed to "+result.message))
    }
}
