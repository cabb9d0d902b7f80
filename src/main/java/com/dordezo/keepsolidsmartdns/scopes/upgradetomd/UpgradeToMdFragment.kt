/*
 * Shows an upgrade screen that sets a regular purchase card beside a card for a bundled plan, and
 * lets the user pick one before continuing. onViewCreated wires the clicks, each of which sends an
 * analytics event and then calls the presenter. It also builds the service rows of both cards
 * once, from the monthly purchase info the presenter holds at that moment. The presenter calls
 * back through updateUI, which fills in titles, prices, periods, the highlighted card and the
 * savings text, and through updatePurchasesSelected, which repaints the selection. The
 * selected-card state lives in the presenter; this class only reflects it.
 */
package com.dordezo.keepsolidsmartdns.scopes.upgradetomd

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.core.DensityUtils
import app.core.LocalizedText
import app.core.Validators
import app.bradaza.purchase.SdnsPurchasePresenter
import app.bradaza.purchase.SdnsPurchaseView
import org.koin.android.ext.android.inject
import app.ui.setGone
import app.ui.setVisible
import app.ui.setVisibleOrGone
import com.google.android.material.card.MaterialCardView
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.api.response.APIRecurringType
import com.dordezo.keepsolidsmartdns.api.response.SdnsPurchaseInfo
import com.dordezo.keepsolidsmartdns.app.KSDNSApplication
import com.dordezo.keepsolidsmartdns.scopes.basemvp.BaseMvpFragment

class UpgradeToMdFragment : BaseMvpFragment<SdnsPurchaseView, SdnsPurchasePresenter>(), SdnsPurchaseView {
    private val injectedPresenter: SdnsPurchasePresenter by inject()

    override fun getLayoutId(): Int {
        return R.layout.fragment_upgrade_to_md
    }

    override fun getPresenter(): SdnsPurchasePresenter {
        return injectedPresenter
    }

    /**
     * Inflates with a null parent, so the item root's own layout params are not applied, and
     * addView gives it the parent's default params.
     */
    fun addServiceItem(parent: ViewGroup, icon: Int, name: Int) {
        val v: View = layoutInflater.inflate(R.layout.item_purchase_monodefense_product, null)
        val iconIV = v.findViewById<ImageView>(R.id.iconIV)
        val nameTV = v.findViewById<TextView>(R.id.nameTV)
        iconIV.setImageResource(icon)
        nameTV.setText(name)
        nameTV.isSelected = true

        parent.addView(v)
    }

    /**
     * Builds the "+" text shown between service rows: 12sp, no font padding, and a 1dp top padding
     * converted to pixels, with the other padding left unchanged.
     */
    fun addPlusSeparator(parent: ViewGroup) {
        val textView = TextView(getBaseActivity())
        textView.text = "+"
        textView.includeFontPadding = false
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
        textView.setPadding(
            textView.paddingLeft,
            DensityUtils.dpToPx(requireContext(), 1.0f),
            textView.paddingRight,
            textView.paddingBottom
        )
        textView.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.default_text_color))
        parent.addView(textView)
    }

    /**
     * Sent on detach, not when the view is destroyed, so it marks the fragment leaving its
     * activity.
     */
    override fun onDetach() {
        KSDNSApplication.instance.firebaseAnalyticsHelper.sendEvent("md_upgrade_screen_closed")
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialCardView>(R.id.purchaseMCV).setOnClickListener {
            KSDNSApplication.instance.firebaseAnalyticsHelper.sendEvent(
                "md_upgrade_regular_purchase_click"
            )
            // false selects the regular card and true selects the bundle card;
            // updatePurchasesSelected uses the same meaning.
            getPresenter().setPurchasesSelected(false)
        }
        requireView().findViewById<MaterialCardView>(R.id.purchaseMdMCV).setOnClickListener {
            KSDNSApplication.instance.firebaseAnalyticsHelper.sendEvent(
                "md_upgrade_monodefence_purchase_click"
            )
            getPresenter().setPurchasesSelected(true)
        }
        requireView().findViewById<TextView>(R.id.whatIsMDTV).setOnClickListener {
            KSDNSApplication.instance.firebaseAnalyticsHelper.sendEvent(
                "md_upgrade_what_is_md_click"
            )
            // Every "/en/" in the address is swapped for the current language code. For example,
            // the code "de" gives a path segment of "/de/".
            getBaseRouter().openUri(
                Uri.parse(
                    "https://www.vendor.example/monodefense/en/what-is-md?platform=store".replace(
                        "/en/",
                        "/${Validators.getLanguageCode()}/"
                    )
                )
            )
        }
        requireView().findViewById<TextView>(R.id.continueTV).setOnClickListener {
            KSDNSApplication.instance.firebaseAnalyticsHelper.sendEvent(
                "md_upgrade_continue_btn_click",
                mapOf("purchase_type" to if (getPresenter().isTrialAvailable()) "md_upgrade" else "regular")
            )
            getPresenter().refreshPurchases()
        }

        // Fill Services List
        addServiceItem(
            requireView().findViewById<MaterialCardView>(R.id.purchaseMCV).findViewById<ViewGroup>(R.id.servicesLL),
            R.drawable.ic_service_smart_dns,
            R.string.SMART_DNS
        )
        // The bundle card always starts with a smart DNS row. Each recognised key in mdServices
        // then adds a "+" and a row, in the fixed order vpn, firewall_sa, passwarden, browser,
        // whatever order the list uses. For example, ["browser","vpn"] gives SMART_DNS +
        // VPN_UNLIMITED + PRIVATE_BROWSER. Null monthly info or null services leave only the first
        // row, and updateUI does not rebuild this list.
        val servicesParent =
            requireView().findViewById<MaterialCardView>(R.id.purchaseMdMCV)
                .findViewById<ViewGroup>(R.id.servicesMdLL)
        addServiceItem(
            servicesParent,
            R.drawable.ic_service_smart_dns,
            R.string.SMART_DNS
        )
        val monthlyPurchase = getPresenter().getMonthlyPurchaseInfo()
        val mdServices = monthlyPurchase?.services?.mdServices
        if (mdServices != null && mdServices.contains("vpn")) {
            addPlusSeparator(servicesParent)
            addServiceItem(
                servicesParent,
                R.drawable.ic_service_vpnu,
                R.string.VPN_UNLIMITED
            )
        }
        if (mdServices != null && mdServices.contains("firewall_sa")) {
            addPlusSeparator(servicesParent)
            addServiceItem(
                servicesParent,
                R.drawable.ic_service_dns_firewall,
                R.string.DNS_FIREWALL
            )
        }
        if (mdServices != null && mdServices.contains("passwarden")) {
            addPlusSeparator(servicesParent)
            addServiceItem(
                servicesParent,
                R.drawable.ic_service_passwarden,
                R.string.PASSWARDEN
            )
        }
        if (mdServices != null && mdServices.contains("browser")) {
            addPlusSeparator(servicesParent)
            addServiceItem(
                servicesParent,
                R.drawable.ic_service_pb,
                R.string.PRIVATE_BROWSER
            )
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindPurchaseInfo(titleTV: TextView, priceTV: TextView, periodTV: TextView, purchase: SdnsPurchaseInfo?) {
        // A null purchase leaves the three views as they were, including any text from the layout.
        if (purchase == null) return
        titleTV.text = LocalizedText.localize(purchase.title)
        // The currency symbol, a space, and the cost at two decimals, so a symbol "$" with cost
        // 4.5 gives "$ 4.50". String.format uses the default locale, so the decimal separator can
        // be a comma.
        val localizedCost =
                purchase.currency.symbol + " " + String.format("%.2f", purchase.cost)
        priceTV.text = localizedCost
        val periodText = purchase.getPeriodString()
        // The period view is hidden when there is no period text, and shown again when text comes
        // back.
        if (periodText.isNullOrEmpty()) {
            periodTV.setGone()
        } else {
            periodTV.text = periodText
            periodTV.setVisible()
        }
    }

    /**
     * When md is true, the bundle card gets the selected stroke and checkbox and the regular card
     * gets the plain ones; false reverses both. Each card is invalidated so its new stroke colour
     * is drawn.
     */
    override fun updatePurchasesSelected(md: Boolean) {
        requireView().findViewById<MaterialCardView>(R.id.purchaseMCV).strokeColor =
            ContextCompat.getColor(
                getBaseActivity(),
                if (md) R.color.purchase_item_stroke else R.color.purchase_item_stroke_selected
            )

        requireView().findViewById<MaterialCardView>(R.id.purchaseMCV).invalidate()

        requireView().findViewById<MaterialCardView>(R.id.purchaseMdMCV).strokeColor =
            ContextCompat.getColor(
                getBaseActivity(),
                if (md) R.color.purchase_item_stroke_selected else R.color.purchase_item_stroke
            )
        requireView().findViewById<MaterialCardView>(R.id.purchaseMdMCV).invalidate()

        requireView().findViewById<ImageView>(R.id.checkBoxIV).setImageResource(if (md) R.drawable.purchase_checkbox else R.drawable.purchase_checkbox_selected)
        requireView().findViewById<ImageView>(R.id.checkBoxMdIV).setImageResource(if (md) R.drawable.purchase_checkbox_selected else R.drawable.purchase_checkbox)
    }

    override fun updateUI() {
        requireView().findViewById<ScrollView>(R.id.contentSV).setVisible()

        // The regular card shows the yearly purchase info, while the bundle card shows the monthly
        // info.
        bindPurchaseInfo(
            requireView().findViewById<TextView>(R.id.titleTV),
            requireView().findViewById<TextView>(R.id.priceTV),
            requireView().findViewById<TextView>(R.id.periodTV),
            getPresenter().getYearlyPurchaseInfo()
        )

        bindPurchaseInfo(
            requireView().findViewById<TextView>(R.id.titleMdTV),
            requireView().findViewById<TextView>(R.id.priceMdTV),
            requireView().findViewById<TextView>(R.id.periodMdTV),
            getPresenter().getMonthlyPurchaseInfo()
        )

        // The first highlighted card follows trial availability: with a trial the bundle card is
        // selected, without one the regular card is.
        updatePurchasesSelected(getPresenter().isTrialAvailable())

        // The savings figure depends only on the recurring period of the monthly info. For
        // example, YEARLY gives "30%", and null info or any other period gives an empty string in
        // the formatted text.
        val percentages = when (getPresenter().getMonthlyPurchaseInfo()?.getRecurringPeriod()) {
            APIRecurringType.MONTHLY -> "20%"
            APIRecurringType.YEARLY -> "30%"
            APIRecurringType.INFINITY -> "50%"
            else -> ""
        }

        requireView().findViewById<TextView>(R.id.savePercentageTV).text =
            getString(R.string.UPGRADE_TO_MD_SAVE_PERCENTAGE, percentages)

        // When the presenter reports purchases selected, both the regular card's title and the
        // card itself are removed from the layout.
        requireView().findViewById<TextView>(R.id.purchaseTitleTV).setVisibleOrGone(!getPresenter().isPurchasesSelected())
        requireView().findViewById<MaterialCardView>(R.id.purchaseMCV).setVisibleOrGone(!getPresenter().isPurchasesSelected())

        requireView().findViewById<ScrollView>(R.id.contentSV).setVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
