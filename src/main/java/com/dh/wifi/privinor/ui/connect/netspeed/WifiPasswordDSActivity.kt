/*
 * Shows the saved Wi-Fi entries kept as one JSON list under the "password_list" storage key, and
 * lets the user add, edit, delete or copy them. initView wires the list and buttons, then calls
 * refreshList, which parses the stored JSON into the adapter. Add and edit both open
 * AddWifiPasswordDSActivity with request code 999, and onActivityResult reloads the list when that
 * code returns. Delete goes through a confirm dialog, then deletePassword rewrites the stored list
 * and refreshes it.
 */
package com.dh.wifi.privinor.ui.connect.netspeed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidx.utilcode.CoreMmkvUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dh.wifi.privinor.R
import app.ui.privacy.dialog.ext.runGate as requestPermission
import app.ui.privacy.dialog.ext.prepareView as showAd
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import app.ui.privacy.dialog.agreement.DeletePasswordDialog
import com.dh.wifi.privinor.bean.PasswordInfo
import com.dh.wifi.privinor.ui.main.AddWifiPasswordZLActivity as AddWifiPasswordDSActivity
import com.dh.wifi.privinor.ui.connect.adapter.DSPasswordAdapter
import com.dh.wifi.privinor.ui.clean.ViewClickHelper as ButtonHelper
import com.androidx.utilcode.CoreMmkvUtils as StorageUtils
import com.dh.wifi.privinor.util.TitleBarHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.jetbrains.anko.startActivityForResult

class WifiPasswordDSActivity : BaseZLActivity() {
    /**
     * Assigned in initView before its first refreshList call, and refreshList and onActivityResult
     * both use it, so it must be set before either runs.
     */
    lateinit var adapter: DSPasswordAdapter

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both add and edit launch with 999, so any return from that screen reloads from storage,
        // whatever resultCode is.
        if(requestCode == 999){
            refreshList()
        }
    }
    override fun initView(savedInstanceState: Bundle?) {
        // Both flags are set to true every time this screen's view is built.
        CoreMmkvUtils.set("isFirst", true)
        CoreMmkvUtils.set("isFirst1", true)
        val rl_top = findViewById<RelativeLayout>(R.id.rl_top)
        TitleBarHelper.initTitle(this,rl_top)
        TitleBarHelper.setup(this)


        findViewById<ImageView>(R.id.iv_back).setOnClickListener { view: View? -> onBackClick(view) }

        val llLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = llLayoutManager
        adapter = DSPasswordAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // The empty layout shows when refreshList passes an empty list.
        adapter.setEmptyView(R.layout.empty_layout)
        adapter.setOnItemChildClickListener{adapter, view, position ->
            onItemChildClick(adapter, view, position)
        }
        val tvPasswordAdd = findViewById<TextView>(R.id.tv_password_add)
        ButtonHelper.bind(tvPasswordAdd ,object :ButtonHelper.ClickAction{
            override fun onClick() {
                requestPermission(this@WifiPasswordDSActivity){
                    // A password_id of -1 here, against the entry's own id in the edit branch, is
                    // the only difference between the add and edit launches.
                    this@WifiPasswordDSActivity.startActivityForResult<AddWifiPasswordDSActivity>(999, Pair("password_id", -1))
                }
            }
        })
        refreshList()
    }

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Items in adapter.data come from refreshList as PasswordInfo, which this cast relies on.
        val passwordInfo = adapter.data[position] as PasswordInfo
        when(view.id){
            R.id.iv_edit ->{
                requestPermission(this){
                    this@WifiPasswordDSActivity.startActivityForResult<AddWifiPasswordDSActivity>(999, Pair("password_id", passwordInfo.id))
                }
            }
            R.id.iv_del ->{
                requestPermission(this){
                    //判断是否删除
                    val confirmDialog = DeletePasswordDialog(this, passwordInfo.ssid!!)
                    confirmDialog.setOnConfirmListener(object : DeletePasswordDialog.OnConfirmListener {
                        override fun onConfirm() {
                            // The entry is removed only once the user confirms in the dialog.
                            deletePassword(passwordInfo!!)
                        }
                    })
                    confirmDialog!!.show()
                }
            }
            R.id.tv_copy_name ->{
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the network name to the clipboard under the label "Label", then shows a
                // short toast.
                val clip = ClipData.newPlainText("Label", passwordInfo.ssid)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
            }
            R.id.tv_copy_password ->{
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // Same as the name copy, but puts the entry's password on the clipboard.
                val clip = ClipData.newPlainText("Label", passwordInfo.password)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun onBackClick(view: View?) {
        finish()
    }


    private fun deletePassword(passwordInfo: PasswordInfo) {
        // Reads the whole stored list, drops the entry with the same id, writes the list back and
        // reloads. For example, stored ids [1, 2, 3] and a delete of id 2 save [1, 3].
        val        json = StorageUtils.getString("password_list")
        val listType = object : TypeToken<List<PasswordInfo>>() {}.type
        val savedPasswords = Gson().fromJson<List<PasswordInfo>>(json, listType) as MutableList<PasswordInfo>


        // 找到要删除的密码
        val passwordToDelete = savedPasswords.find { it.id == passwordInfo.id }
        // find returns only the first match, so a duplicated id loses one entry per delete. When
        // nothing matches, the list is saved back unchanged.
        passwordToDelete?.let {
            savedPasswords.remove(it)
        }

        // 更新保存的密码列表
        StorageUtils.putString("password_list",Gson().toJson(savedPasswords))

        // Reloads from storage so the list shows what was just saved.
        refreshList()
    }

    private fun refreshList() {
        val        json = StorageUtils.getString("password_list")
        // A missing or empty value gives an empty list, so the empty layout appears.
        if(json.isNullOrEmpty()){
            adapter.setNewData(ArrayList<PasswordInfo>())
            return
        }
        val listType = object : TypeToken<List<PasswordInfo>>() {}.type
        val savedPasswords: List<PasswordInfo> = Gson().fromJson(json, listType)


        // A stored empty JSON array gets a fresh empty list here, the same as no stored value at
        // all.
        if(savedPasswords.isNotEmpty()){
            adapter.setNewData(savedPasswords as MutableList<PasswordInfo>)

        }else{
            adapter.setNewData(ArrayList<PasswordInfo>())
        }
    }

    override fun initAd() {
        // Passes this screen's ad container view to showAd.
        showAd(findViewById<FrameLayout>(R.id.fl_a_container))
    }
    override fun getLayoutId(): Int {
        // The layout this screen inflates for the views that initView looks up.
        return R.layout.activity_password_ds
    }


}
