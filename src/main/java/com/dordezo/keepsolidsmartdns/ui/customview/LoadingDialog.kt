package com.dordezo.keepsolidsmartdns.ui.customview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dordezo.keepsolidsmartdns.R

/**
 * Progress shown over the whole activity; DialogManager adds it to android.R.id.content and shows
 * or hides it.
 */
class LoadingDialog : Fragment() {

    val fragmentTag: String = LoadingDialog::class.java.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_loading_dialog, container, false)
    }
}
