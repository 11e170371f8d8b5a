/*
 * Koin definitions: the data source and both repositories are singletons, the two view models are
 * created for each owner, and each get() resolves a constructor argument by type from the
 * container.
 */
package com.dh.wifi.privinor.app

import app.privinor.repo.ZLFeedbackRepository
import app.privinor.repo.ZLMainRepository
import app.repo.datasource.ZLRemoteDataSource
import com.dh.wifi.privinor.viewmodel.FeedbackViewModel
import com.dh.wifi.privinor.viewmodel.MainViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule = module {
    single { ZLRemoteDataSource() }
    single { ZLFeedbackRepository(get()) }
    single { ZLMainRepository(get()) }
    viewModel { FeedbackViewModel(get()) }
    viewModel { MainViewModel(get()) }
}
