/*
 * Submits feedback on viewModelScope and publishes one message per call. That message is the
 * repository's success text, a fixed default when that text is null, or a fixed failure text.
 */
package com.dh.wifi.privinor.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.privinor.repo.ZLFeedbackRepository
import com.dh.wifi.privinor.bean.ZLFeedbackBean
import com.dh.wifi.privinor.bean.base.ZLResultData
import kotlinx.coroutines.launch

class FeedbackViewModel(private val repo: ZLFeedbackRepository) : ViewModel() {

    private val feedbackResult = MutableLiveData<String?>()

    fun feedbackResult(): LiveData<String?> = feedbackResult

    fun submitFeedback(bean: ZLFeedbackBean) {
        viewModelScope.launch {
            when (val result = repo.feedback(bean)) {
                is ZLResultData.Success -> {
                    val message: String? = result.data
                    // postValue hands delivery to the main thread; if several values are posted
                    // quickly, observers may see only the last one.
                    feedbackResult.postValue(message ?: "提交成功")
                }
                is ZLResultData.Error -> feedbackResult.postValue("提交失败，请稍后重试")
            }
        }
    }
}
