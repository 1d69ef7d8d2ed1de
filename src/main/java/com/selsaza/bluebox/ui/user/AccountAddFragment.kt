/*
 * Shows and submits a form that sets an account's type, identity details, ID card photos and, for
 * one type, bank details, starting from an AccountInfoEntity.Info passed in the fragment arguments
 * under "data". onViewCreated reads that object, initView fills and wires the views and picks
 * which panel to show from is_sign, and initRequest then builds two LoadData requests. Taps on the
 * two ID images open SelectPhotoDialog, whose upload callback stores the uploaded url in
 * imgFrontId or imgBackId. The submit tap checks the fields and fills the shared map. It then
 * either confirms and sends the map through submitData, or first fetches an agreement through
 * protocolData; a finished submit recreates the host activity.
 */
package com.selsaza.bluebox.ui.user

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.common.QuestionEntity
import com.selsaza.bluebox.entity.common.UploadEntity
import com.selsaza.bluebox.entity.user.AccountInfoEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.widget.SelectPhotoDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import java.io.File
import java.util.HashMap

import org.jetbrains.anko.alert

class AccountAddFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set once in onViewCreated; updateSignStatus and onClick read it later, so neither may run
     * before then.
     */
    private lateinit var data: AccountInfoEntity.Info
    /**
     * Ids sent as card_pre and card_back. When the form is prefilled they start from card_pre_oimg
     * and card_back_oimg, and a new upload replaces them with its url; submit refuses while either
     * is null or blank.
     */
    private var imgFrontId: String? = null
    private var imgBackId: String? = null
    private lateinit var selectPhotoDialog: SelectPhotoDialog
    /**
     * Sends the account-type request; its listener only recreates the activity when the request
     * completes.
     */
    private lateinit var submitData: LoadData<VoidEntity>
    private lateinit var protocolData: LoadData<QuestionEntity>
    /**
     * Request parameters shared by both submit paths. onClick fills them, and they are read only
     * when the user confirms, possibly after the protocol dialog, so a later submit tap replaces
     * what an open dialog would send.
     */
    private var map = HashMap<String, String>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_account_add, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The argument must hold a non-null AccountInfoEntity.Info, or this cast throws. initView
        // runs before initRequest, so the request fields are set only after the views are wired,
        // but both finish before any click can reach onClick.
        data = arguments?.getSerializable("data") as AccountInfoEntity.Info
        initView(data)
        initRequest()
    }

    private fun initRequest() {
        // Completion recreates the activity, so the screen is rebuilt rather than this fragment
        // updating its own views after a submit.
        submitData = LoadData(Api.SetAccountType, this)
        submitData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<VoidEntity>
            ) {
                activity?.recreate()
            }


        })
        // Used only for first-time signing of the in type. Its HTML result is shown in a dialog,
        // and confirming that dialog leads to the same alert and submit as the other paths.
        protocolData = LoadData(Api.GetProtocol, this)
        protocolData._setOnLoadingListener(object : SimpleRequestListener<QuestionEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<QuestionEntity>
            ) {
                // 显示协议框
                val dialog = Dialog(activity, R.style.lib_dialog_NoTitle)
                dialog.setContentView(R.layout.dialog_webview)
                val webView = dialog.findViewById<WebView>(com.momtime.store.R.id.webView)
                // JavaScript runs in the agreement page, and on API 21 and later mixed content is
                // blocked; older versions keep the WebView's default.
                webView.settings.javaScriptEnabled = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                }
                // Loads the HTML string with no base URL; info must be non-null or the !! throws.
                webView.loadDataWithBaseURL(
                    null,
                    result.data.info!!.content,
                    "text/html",
                    "utf-8",
                    null
                )
                // 提交绑定
                dialog.findViewById<View>(com.momtime.store.R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
                // Confirming the agreement closes this dialog and asks again in an alert. Only
                // that alert's OK sends map, which was filled before the protocol request was
                // made.
                dialog.findViewById<View>(com.momtime.store.R.id.tv_confirm).setOnClickListener {

                    dialog.dismiss()
                    requireActivity().alert {
                        message = "设置后不可更改"
                        positiveButton(android.R.string.ok) { submitData._refreshData(map) }
                        negativeButton(android.R.string.cancel) {}
                    }.show()

                }
                dialog.show()
            }

        })
    }


    private fun initView(data: AccountInfoEntity.Info) {
        // Created here because it needs the activity, which must be a BaseActivity. The key passed
        // to show() comes back in onUploadComplete and must be non-null for the !! to hold.
        selectPhotoDialog = object : SelectPhotoDialog(activity as BaseActivity, false) {
            override fun onUploadComplete(key: String?, info: UploadEntity.FileInfo, file: File) {
                selectPhoto(key!!, info, file)
            }
        }

        // A null type counts as "0". Only other values prefill the name, the ID number and any
        // non-blank card image.
        val type = data.account_type ?: "0"
        if (type != "0") {
            data.card_back?.let {
                if (it.isNotBlank()) {
                    // The id kept for submit is card_back_oimg, while the picture shown is loaded
                    // from card_back; the front side below works the same way.
                    imgBackId = data.card_back_oimg
                    requireView().findViewById<ImageView>(R.id.iv_idBack).let {view->
                        Glide.with(view).load(it).into(view)
                    }
                }
            }
            data.card_pre?.let {
                if (it.isNotBlank()) {
                    imgFrontId = data.card_pre_oimg
                    requireView().findViewById<ImageView>(R.id.iv_idFront).let {view->
                        Glide.with(view).load(it).into(view)
                    }

                }
            }
            // Set before the TextWatcher below is attached, so tv_openName is copied by hand on
            // the next line.
            requireView().findViewById<EditText>(R.id.edit_name).setText(data.name)
            requireView().findViewById<TextView>(R.id.tv_openName).let { it.text = data.name }

            requireView().findViewById<EditText>(R.id.edit_id).setText(data.identity_card)
        }

        // Keeps tv_openName equal to the typed name. That label is what the in-type submit sends
        // as name.
        requireView().findViewById<EditText>(R.id.edit_name).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                requireView().findViewById<TextView>(R.id.tv_openName).let { it.text = s }

            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        // Registered before the checks below so that the initial check also runs it and sets the
        // description and bank section. Example: rb_in shows layout_account, and rb_out hides it.
        requireView().findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                com.momtime.store.R.id.rb_in -> {
                    requireView().findViewById<TextView>(R.id.tv_typeDesc)
                        .setText(R.string.account_in)
                    requireView().findViewById<LinearLayout>(R.id.layout_account)
                        .visibility = View.VISIBLE
                }
                com.momtime.store.R.id.rb_out -> {
                    requireView().findViewById<TextView>(R.id.tv_typeDesc)
                        .setText(R.string.account_out)
                    requireView().findViewById<LinearLayout>(R.id.layout_account)
                        .visibility = View.GONE
                }
            }
        }
        // Example: type "1" checks rb_in and disables rb_out, and "2" does the reverse. Null, "0"
        // or any other value checks rb_out and leaves both buttons enabled.
        when (data.account_type ?: "0") {
            "1" -> {
                requireView().findViewById<RadioGroup>(R.id.radioGroup).check(com.momtime.store.R.id.rb_in)
                requireView().findViewById<RadioButton>(R.id.rb_out)
                    .isEnabled = false
            }
            "2" -> {
                requireView().findViewById<RadioGroup>(R.id.radioGroup).check(com.momtime.store.R.id.rb_out)
                requireView().findViewById<RadioButton>(R.id.rb_in)
                    .isEnabled = false
            }
            else -> {
                requireView().findViewById<RadioGroup>(R.id.radioGroup).check(com.momtime.store.R.id.rb_out)
            }
        }


        requireView().findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_idFront).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_idBack).setOnClickListener(this)
        updateSignStatus(data.is_sign)
    }

    /**
     * Switches between the form (layout_info) and the status panel. Example: "2" shows the
     * in-review status with no confirm button. "3" shows is_sign_msg with a confirm button and
     * prefills the four bank fields. Null, "1" or any other value shows the form.
     */
    private fun updateSignStatus(is_sign: String?) {
        when (is_sign ?: "") {
            "1" -> {
                requireView().findViewById<ScrollView>(R.id.layout_info).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.layout_status).visibility = View.GONE
            }
            "2" -> {
                requireView().findViewById<ScrollView>(R.id.layout_info).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.layout_status).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_status).setText("审核中")
                requireView().findViewById<TextView>(R.id.tv_statusMessage).setText("正在审核中,请耐心等待")
                requireView().findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
            }
            "3" -> {
                requireView().findViewById<ScrollView>(R.id.layout_info).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.layout_status).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_status).setText("审核失败")
                requireView().findViewById<TextView>(R.id.tv_statusMessage)
                    .setText(data.is_sign_msg)
                requireView().findViewById<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                    // "4" matches no case, so it falls to else and reopens the form with the bank
                    // fields already filled.
                    updateSignStatus("4")
                }
                requireView().findViewById<EditText>(R.id.edit_bankOpen).setText(data.bank_open)
                requireView().findViewById<EditText>(R.id.edit_bankName).setText(data.bank_name)
                requireView().findViewById<EditText>(R.id.edit_bankNo).setText(data.bank_no)
                requireView().findViewById<EditText>(R.id.edit_bankTel).setText(data.bank_tel)

            }
            else -> {
                requireView().findViewById<ScrollView>(R.id.layout_info).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.layout_status).visibility = View.GONE
            }

        }
    }

    /**
     * Key "0" is the front image and "1" the back, matching the keys onClick passes to show; other
     * keys are ignored. The url is stored even when the local file is missing, in which case only
     * the preview stays as it was.
     */
    private fun selectPhoto(key: String, info: UploadEntity.FileInfo, file: File?) {
        when (key) {
            "0" -> {
                imgFrontId = info.url
                val headImage = requireView().findViewById<ImageView>(R.id.iv_idFront)
                file?.let {
                    if (it.exists()) Glide.with(headImage)
                        .load(it)
                        .into(headImage)
                }

            }
            "1" -> {
                imgBackId = info.url
                val idCardView = requireView().findViewById<ImageView>(R.id.iv_idBack)
                file?.let {
                    if (it.exists()) Glide.with(idCardView)
                        .load(it)
                        .into(idCardView)
                }
            }
        }
    }

    /**
     * Validation runs in order, and the first failure shows a toast and stops. Both account types
     * need the name, the ID number and both image ids.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.momtime.store.R.id.iv_idFront -> {
                selectPhotoDialog.show("0")
            }
            com.momtime.store.R.id.iv_idBack -> {
                selectPhotoDialog.show("1")
            }
            com.momtime.store.R.id.tv_submit -> {
                val linkMan = requireView().findViewById<EditText>(R.id.edit_name).text.toString()
                if (linkMan.isBlank()) {
                    showToast("联系人不能为空")
                    return
                }
                val identityCard = requireView().findViewById<EditText>(R.id.edit_id).text.toString()
                if (identityCard.isBlank()) {
                    showToast("身份证号码不能为空")
                    return
                }

                // This check is what lets the !! uses below hold.
                if (imgFrontId.isNullOrBlank() || imgBackId.isNullOrBlank()) {
                    showToast("请上传身份证正反面")
                    return
                }
                // Out type: only the identity fields are sent, with account_type "2", behind a
                // confirmation alert.
                if (requireView().findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId == com.momtime.store.R.id.rb_out) {
                    map.clear()
                    map["link_man"] = linkMan
                    map["identity_card"] = identityCard
                    map["card_pre"] = imgFrontId!!
                    map["card_back"] = imgBackId!!
                    map["account_type"] = "2"
                    requireActivity().alert {
                        message = "设置后不可更改"
                        positiveButton(android.R.string.ok) { submitData._refreshData(map) }
                        negativeButton(android.R.string.cancel) {}
                    }.show()

                } else {
                    // In type: the open name and four bank fields are also required, and
                    // account_type "1" is sent.
                    val openName =
                        requireView().findViewById<TextView>(R.id.tv_openName).text.toString()
                    if (openName.isBlank()) {
                        showToast("开户名不能为空")
                        return
                    }
                    val bankName =
                        requireView().findViewById<EditText>(R.id.edit_bankName).text.toString()
                    if (bankName.isBlank()) {
                        showToast("开户银行不能为空")
                        return
                    }
                    val bankOpen =
                        requireView().findViewById<EditText>(R.id.edit_bankOpen).text.toString()
                    if (bankOpen.isBlank()) {
                        showToast("开户支行不能为空")
                        return
                    }
                    val bankNo =
                        requireView().findViewById<EditText>(R.id.edit_bankNo).text.toString()
                    if (bankNo.isBlank()) {
                        showToast("银行卡号不能为空")
                        return
                    }

                    val bankTel =
                        requireView().findViewById<EditText>(R.id.edit_bankTel).text.toString()
                    if (bankTel.isBlank()) {
                        showToast("请填写 开户时预留手机号")
                        return
                    }

                    map.clear()
                    map["link_man"] = linkMan
                    map["identity_card"] = identityCard
                    map["card_pre"] = imgFrontId!!
                    map["card_back"] = imgBackId!!
                    map["account_type"] = "1"
                    map["name"] = openName
                    map["bank_name"] = bankName
                    map["bank_open"] = bankOpen
                    map["bank_no"] = bankNo
                    map["bank_tel"] = bankTel
                    // Only is_sign "0" fetches the agreement first. Null becomes "" and, like
                    // every other value, goes straight to the alert.
                    val is_sign = data.is_sign ?: ""
                    if (is_sign != "0") {
                        requireActivity().alert {
                            message = "设置后不可更改"
                            positiveButton(android.R.string.ok) { submitData._refreshData(map) }
                            negativeButton(android.R.string.cancel) {}
                        }.show()
                    } else protocolData._refreshData("bx_sign_protocol")
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results so that the photo picker started by the dialog can finish and report
        // its upload through onUploadComplete.
        selectPhotoDialog.onActivityResult(requestCode, resultCode, data)
    }
}
