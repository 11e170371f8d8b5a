package common.storage.module.module.helper

import android.util.Log
import com.androidx.utilcode.CoreMmkvUtils

object StatisticsHelper {
    fun log(cacheSize: Long, fileSize: Long, apkSize: Long) {
        Log.i("StatisticsHelper", "auto clean: cache=$cacheSize file=$fileSize apk=$apkSize")
        CoreMmkvUtils.put("auto_clean_cache_size", cacheSize)
        CoreMmkvUtils.put("auto_clean_file_size", fileSize)
        CoreMmkvUtils.put("auto_clean_apk_size", apkSize)
        CoreMmkvUtils.put("auto_clean_time", System.currentTimeMillis())
    }
}
