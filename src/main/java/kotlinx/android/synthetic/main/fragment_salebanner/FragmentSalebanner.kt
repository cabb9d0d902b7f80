package kotlinx.android.synthetic.main.fragment_salebanner

import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.dordezo.keepsolidsmartdns.R
import kotlinx.android.synthetic.SyntheticViews

// Views of layout fragment_salebanner, each looked up in the fragment's view
val Fragment.webView get() = SyntheticViews.find<WebView>(this, R.id.webView)
