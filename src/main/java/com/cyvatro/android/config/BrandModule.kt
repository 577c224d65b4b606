/*
 * Supplies Dagger bindings for the brand: a fixed configuration with account creation, bookmarks
 * and memos all off, and the Eset implementations bound to the sync-details and invoker
 * interfaces.
 */
package com.cyvatro.android.config

import com.cyvatro.android.activity.frw.EsetFrwInvoker
import com.cyvatro.android.activity.frw.FrwActivity_2
import com.cyvatro.android.activity.frw.FrwInvoker
import com.cyvatro.android.activity.mydata.MyDataActivity
import com.cyvatro.android.sync.BrandSyncDetails
import com.cyvatro.android.sync.EsetSyncDetails

import dagger.Module
import dagger.Provides

@Module
class BrandModule {

	/**
	 * Built once per module instance, so each injection from this module receives the same
	 * configuration object.
	 */
	private val brandConfiguration =
			BrandConfiguration(
					allowCreateAccount = false,
					firstFrwActivity = FrwActivity_2::class.java,
					afterFrwSyncActivity = MyDataActivity::class.java,
					bookmarksEnabled = false,
					memosEnabled = false
			)

	@Provides
	fun getBrandConfiguration() = brandConfiguration

	@Provides
	fun provideBrandSyncDetails(impl: EsetSyncDetails): BrandSyncDetails {
		return impl
	}

	@Provides
	fun provideFrwInvoker(impl: EsetFrwInvoker): FrwInvoker {
		return impl
	}
}
