/*
 * A Gson TypeToken that captures the generic type List<PasswordInfo>? for deserializing a JSON
 * list.
 */
package com.dh.wifi.privinor.ui.main

import com.dh.wifi.privinor.bean.PasswordInfo
import com.google.gson.reflect.TypeToken

class PasswordInfoListType : TypeToken<List<PasswordInfo>?>()
