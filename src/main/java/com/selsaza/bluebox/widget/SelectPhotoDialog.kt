/*
 * Lets the user take or pick a photo, then shrinks it, uploads it, and hands the result to
 * onUploadComplete for subclasses to handle. show(key) records a key that is sent with the upload
 * and returned with its reply. The host must pass its onActivityResult to this dialog, because the
 * chosen photo only arrives through _SelectPhotoHelper there. The helper launches from the
 * activity returned by getHostActivity, which setActivity can replace.
 */
package com.selsaza.bluebox.widget

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.common.UploadEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.core.app._BaseDialog
import com.selsaza.core.helper._SelectPhotoHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Bitmaps
import com.selsaza.core.utils._Files
import com.selsaza.core.widget.view._TextView
import java.io.File

open class SelectPhotoDialog(private var activity: BaseActivity, isClop: Boolean = true) : _BaseDialog(activity, R.style.dialog) {
    /**
     * Null until show(key) runs; calling the plain show() keeps whatever key was set before.
     */
    private var key: String? = null
    private var helper: _SelectPhotoHelper
    private var uploadData: LoadData<UploadEntity>

    init {
        setContentView(R.layout.dialog_select_photo)
        _setGravity(Gravity.BOTTOM)


        // With isClop true the helper is built with the two 350 arguments; otherwise it gets the
        // activity alone.
        helper = if (isClop) _SelectPhotoHelper(activity, 350, 350) else _SelectPhotoHelper(activity)

        findViewById<TextView>(R.id.tv_camera).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Dismissing right after launching is fine, because the picked photo comes back
                // through onActivityResult rather than through this dialog's views.
                helper._startTakePhoto(getHostActivity())
                dismiss()
            }
        })

        findViewById<TextView>(R.id.tv_gallery).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                helper._startSelectPhoto(getHostActivity())
                dismiss()
            }
        })

        findViewById<_TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })

        uploadData = LoadData<UploadEntity>(Api.Upload, activity)
        uploadData._setOnLoadingListener(object : SimpleRequestListener<UploadEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // Parameter order matches _loadData(file, key), with index 0 the file and index 1
                // the key, so each reply carries the file and key of its own upload; as? lets a
                // null key through.
                val key = request.requestParam[1] as? String
                val info = result.data.fileInfo
                val file = request.requestParam[0] as File
                onUploadComplete(key, info, file)
            }
        })
    }

    fun getHostActivity(): BaseActivity {
        return activity
    }

    fun setActivity(activity: BaseActivity) {
        this.activity = activity
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        helper._onActivityResult(requestCode, resultCode, data, object : _SelectPhotoHelper.onDataListener {
            override fun onPhoto(file: File) {
                try {
                    // The picked image is decoded with 1400, 1400 and 70 and saved as a new
                    // timestamped jpg in the external cache dir. If any step throws, the picked
                    // file is uploaded unchanged instead.
                    val origin = File(getHostActivity().externalCacheDir, "${System.currentTimeMillis()}.jpg")
                    _Files.saveToFile(_Bitmaps.decodeBitmap(file.path, 1400, 1400, 70), origin.path)
                    uploadData._loadData(origin, key)
                } catch (e: Exception) {
                    uploadData._loadData(file, key)
                }
            }
        })
    }

    fun show(key: String) {
        this.key = key
        show()
    }

    /**
     * Empty by default; subclasses override this to use the uploaded file's info.
     */
    open fun onUploadComplete(key: String?, info: UploadEntity.FileInfo, file: File) {
    }
}
