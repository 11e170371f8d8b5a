/*
 * Asks the remote data source for update information with the caller's request and returns its
 * result unchanged.
 */
package app.privinor.repo

import app.repo.datasource.ZLRemoteDataSource
import com.dh.wifi.privinor.bean.ZLUpdateBean
import com.dh.wifi.privinor.bean.ZLUpdateRequest
import com.dh.wifi.privinor.bean.base.ZLResultData

class ZLMainRepository(
    private val mainDatasource: ZLRemoteDataSource
) {

    /**
     * The return type is nullable, so callers must handle null as well as a ZLResultData value.
     */
    suspend fun getUpdate(request: ZLUpdateRequest): ZLResultData<ZLUpdateBean>? {
        val result = mainDatasource.getUpdate(request)
        if (result is ZLResultData.Success) {
        }
        return result
    }
}
