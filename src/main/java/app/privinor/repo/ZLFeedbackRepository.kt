/*
 * Passes a feedback bean to the remote data source in one suspending call and returns whatever
 * result it reports.
 */
package app.privinor.repo

import app.repo.datasource.ZLRemoteDataSource
import com.dh.wifi.privinor.bean.ZLFeedbackBean
import com.dh.wifi.privinor.bean.base.ZLResultData

/**
 * Feedback 仓库
 */
class ZLFeedbackRepository(
    private val feedbackZLRemoteDataSource: ZLRemoteDataSource
) {
    suspend fun feedback(bean: ZLFeedbackBean): ZLResultData<String> {
        // The result, whether success or not, goes back unchanged, and no exception is caught
        // here.
        val result = feedbackZLRemoteDataSource.feedback(bean)
        if (result is ZLResultData.Success) {
        }
        return result
    }
}
