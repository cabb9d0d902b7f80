package kotlinx.android.synthetic.main.fragment_how_to_use

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.dordezo.keepsolidsmartdns.R
import kotlinx.android.synthetic.SyntheticViews

// Views of layout fragment_how_to_use, each looked up in the fragment's view
val Fragment.shareIV get() = SyntheticViews.find<ImageView>(this, R.id.shareIV)
