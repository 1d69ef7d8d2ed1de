/*
 * Shows a guide image loaded from a URL passed in the launching intent and lets the user save it.
 * The title bar's right button downloads that single URL and reports the saved file path in a
 * toast.
 */
package com.selsaza.bluebox.ui.goods

import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.util.FileUtils
import com.selsaza.core.interfaces.IComplete

import java.io.File

import kotlinx.android.synthetic.main.activity_user_guide.*

class UserGuideActivity : BaseActivity() {

    private lateinit var url: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_guide)
        // The "data" string extra is required: if it is missing, the non-null assertion throws and
        // creation fails.
        url = intent?.getStringExtra("data")!!
        initView()
    }

    private fun initView() {
        Glide.with(iv_image).load(url).into(iv_image)
        tv_titleBar_right.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.momtime.store.R.id.tv_titleBar_right -> {
                if (url.isNotBlank()) {
                    FileUtils.downloadToDir(this, mutableListOf(url), object : IComplete<List<File>> {
                        override fun complete(data: List<File>) {
                            val file = data.firstOrNull()
                            // An empty result list gives an empty path, so the toast then shows
                            // only the success text.
                            val path = file?.path ?: ""
                            showToast("保存成功$path")
                        }
                    })
                }
            }
        }
    }
}
