/*
 * Requests update info on viewModelScope. A success puts the bean into updateInfo; any other
 * result shows a fixed toast and keeps the previous value.
 */
package com.dh.wifi.privinor.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.privinor.repo.ZLMainRepository
import com.dh.wifi.privinor.bean.ZLUpdateBean
import com.dh.wifi.privinor.bean.ZLUpdateRequest
import com.dh.wifi.privinor.bean.base.ZLResultData
import com.dh.wifi.privinor.util.ToastUtils
import kotlinx.coroutines.launch

class MainViewModel(private val repo: ZLMainRepository) : ViewModel() {

    private val updateInfo = MutableLiveData<ZLUpdateBean>()

    fun updateInfo(): LiveData<ZLUpdateBean> = updateInfo

    fun checkUpdate(request: ZLUpdateRequest) {
        viewModelScope.launch {
            val result = repo.getUpdate(request)
            if (result is ZLResultData.Success) {
                // setValue is used directly, which relies on viewModelScope resuming on the main
                // dispatcher.
                updateInfo.value = result.data
            } else {
                ToastUtils.show("检查更新失败，请稍后重试")
            }
        }
    }
}
