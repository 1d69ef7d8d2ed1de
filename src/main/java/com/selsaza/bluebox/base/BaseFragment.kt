/*
 * Common base for fragments, with an empty click handler and a toast helper.
 */
package com.selsaza.bluebox.base

import android.view.View
import android.widget.Toast
import com.selsaza.core.app._BaseFragment

abstract class BaseFragment : _BaseFragment(), View.OnClickListener {

    companion object {

        const val EXTRA_DATA = "data"
    }

    override fun onClick(v: View?) {

    }

    fun showToast(message: String?) {
        if (message.isNullOrEmpty()) return
        // When the fragment has no activity, activity is null and no toast appears.
        activity?.apply {
            val toast = Toast.makeText(this, null, Toast.LENGTH_SHORT)
            toast.setText(message)
            toast.show()
        }
    }
}
