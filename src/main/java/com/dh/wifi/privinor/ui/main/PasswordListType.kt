/*
 * A Gson TypeToken for a nullable List<PasswordInfo>; it captures the same type as
 * PasswordInfoListType.
 */
package com.dh.wifi.privinor.ui.main

import com.dh.wifi.privinor.bean.PasswordInfo
import com.google.gson.reflect.TypeToken

class PasswordListType : TypeToken<List<PasswordInfo>?>()
