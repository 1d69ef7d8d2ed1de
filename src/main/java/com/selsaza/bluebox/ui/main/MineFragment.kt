/*
 * Shows a profile screen with the dealer logo and name from UserInfoManager, and sends taps on its
 * text rows to feedback, web pages, a toast or a logout prompt. onViewCreated first wires the
 * click listeners and fills the profile, then builds the logout LoadData. When that request
 * completes, its listener clears the stored user, exits through SystemExitManager and restarts the
 * app. Like initView, refreshInfo uses requireView, so it may only run while the fragment's view
 * exists.
 */
package com.selsaza.bluebox.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.ui.user.FeedBackActivity
import com.selsaza.bluebox.ui.user.WebContentActivity
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.manager.SystemExitManager
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Intents

import de.hdodenhof.circleimageview.CircleImageView

import org.jetbrains.anko.alert
import org.jetbrains.anko.support.v4.startActivity

class MineFragment : BaseFragment(),View.OnClickListener {

	/**
	 * Set in initRequest during onViewCreated, so it is ready before any exit tap can reach
	 * onClick.
	 */
	private lateinit var exitData: LoadData<VoidEntity>

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_mine, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		initView()
		initRequest()
	}

	private fun initRequest() {
		exitData = LoadData(Api.Logout, this)
		exitData._setOnLoadingListener(object :SimpleRequestListener<VoidEntity>() {
			override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
				// Local user info is cleared first, then the system exit runs, then the app
				// restarts; activity!! throws if the fragment is detached when the response
				// arrives.
				UserInfoManager.exit()
				SystemExitManager.exitSystem(false);
				_Intents.restartRunApp(activity!!)
			}
		})
	}

	private fun initView() {
		requireView().findViewById<TextView>(R.id.tv_feedback).setOnClickListener(this)
		requireView().findViewById<TextView>(R.id.tv_protocol).setOnClickListener(this)
		requireView().findViewById<TextView>(R.id.tv_private).setOnClickListener(this)
		requireView().findViewById<TextView>(R.id.tv_cache).setOnClickListener(this)
		requireView().findViewById<TextView>(R.id.tv_about).setOnClickListener(this)
		requireView().findViewById<TextView>(R.id.tv_exit).setOnClickListener(this)
		requireView().findViewById<TextView>(R.id.tv_version).text = "v1.2.0.0"

		refreshInfo()

	}

	override fun onClick(v: View?) {
		// A null view matches no branch, so nothing happens.
		when(v?.id){
			R.id.tv_feedback -> startActivity<FeedBackActivity>()
			R.id.tv_about -> startActivity<WebContentActivity>("EXTRA-ID" to "ASFA")
			R.id.tv_private -> startActivity<WebContentActivity>("android.intent.extra.TITLE" to "隐私政策", "EXTRA-ID" to "ASFASF", "JASJFSALFJSA" to "user_privacy_protocol")
			R.id.tv_protocol -> startActivity<WebContentActivity>("android.intent.extra.TITLE" to "服务协议", "EXTRA-ID" to "ASFASF", "JASJFSALFJSA" to "dealer_service_protocol")
			R.id.tv_cache -> showToast("清空成功")
			R.id.tv_exit -> requireActivity().alert {
				message = "确定退出么?"
				positiveButton(android.R.string.ok) {
					// The server logout runs 100 ms later with the session; local user info is
					// cleared when it completes.
					requireView().findViewById<TextView>(R.id.tv_exit).postDelayed({ exitData._loadData() }, 100)
				}
				// Cancel only dismisses the dialog, and no request is sent.
				negativeButton(android.R.string.cancel) { }
			}.show()
		}
	}

	fun refreshInfo(){

		// requireView throws without a view, while ?.let skips a layout lacking this id.
		requireView().findViewById<CircleImageView>(R.id.iv_header)?.let {
			// The same default drawable is the placeholder and the error image, so a null or
			// failed logo URL still shows the default avatar.
			Glide.with(it).load(UserInfoManager.dealers_logo).apply(RequestOptions.bitmapTransform(CircleCrop()).error(R.drawable.geren_mr).placeholder(R.drawable.geren_mr)).into(it)
		}

		requireView().findViewById<TextView>(R.id.tv_storeName)?.let{
			it.text = UserInfoManager.dealers_name
		}
	}

}
