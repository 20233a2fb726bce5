/*
 * Shows a screen of stock filter conditions. It seeds its switches, checkboxes and mini selectors
 * from the current value of the shared filterSettingsSubject, then writes each user change into
 * the view model's uiFilterSetting. Most changes that can alter the result ask the view model to
 * refresh the filtered count, and the new count comes back through the filteredCount LiveData into
 * a text view. Pro status, pushed from AuthIdentifyService, decides whether the two large-trader
 * switches can stay on. The right navigation button saves the edits before closing, while the left
 * button closes without saving.
 */
package com.privovio.laochien.view.stocks.filter

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.Observer
import com.privovio.laochien.R
import com.privovio.laochien.service.AuthIdentifyService
import com.privovio.laochien.utils.ConditionFilterHelper
import com.privovio.laochien.utils.DialogHelper
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.view.custom.ConditionSwitchView
import com.privovio.laochien.view.custom.MiniSelector
import com.privovio.laochien.view.custom.Navigation
import com.privovio.laochien.view.custom.Selector
import com.privovio.laochien.viewModel.ConditionsFilterViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

class ConditionsFilterFragment : TemplateFragment() {

    /**
     * Created in onActivityCreated, so any listener or observer that reaches it before that call
     * runs throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ConditionsFilterViewModel

    override fun getLayoutResourceId(): Int = R.layout.fragment_conditions_filter

    companion object {
        fun newInstance() = ConditionsFilterFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Built directly with the constructor instead of through a provider, so each call to
        // onActivityCreated makes a fresh instance.
        viewModel = ConditionsFilterViewModel(requireApplication())
    }

    override fun setViews(view: View) {
        // If the subject holds no value yet, the whole block is skipped and every control keeps
        // the state given in the layout.
        ConditionFilterHelper.getInstance().filterSettingsSubject.value?.let {

            // A non-pro user always sees both large-trader switches off, whatever the stored
            // setting says.
            view.findViewById<ConditionSwitchView>(R.id.switch_classic_large_trader).checked = (
                if (AuthIdentifyService.getInstance().isPro()) it.classic_large_trader else false
            )
            view.findViewById<ConditionSwitchView>(R.id.switch_steady_large_trader).checked = (
                if (AuthIdentifyService.getInstance().isPro()) it.steady_large_trader else false
            )
            view.findViewById<CheckBox>(R.id.switch_reach_a_record_high).isChecked =
                it.reach_a_record_high
            view.findViewById<CheckBox>(R.id.switcher_volume).isChecked =
                it.volume
            view.findViewById<CheckBox>(R.id.switcher_up_three_consecutive_days).isChecked =
                it.up_three_consecutive_days
            view.findViewById<CheckBox>(R.id.switcher_yoy).isChecked =
                it.yoy
            view.findViewById<CheckBox>(R.id.switcher_gross_margin).isChecked =
                it.gross_margin
            view.findViewById<CheckBox>(R.id.switcher_dividend_yield).isChecked =
                it.dividend_yield
            view.findViewById<CheckBox>(R.id.switcher_foreign_investors).isChecked =
                it.foreign_investors
            view.findViewById<CheckBox>(R.id.switcher_investment_trust).isChecked =
                it.investment_trust
            view.findViewById<CheckBox>(R.id.switcher_major).isChecked =
                it.major
            // Option index 0 stands for AT_LEAST_1000 and any other level maps to 1. The selector
            // listener maps back the same way: position 0 gives AT_LEAST_1000 and anything else
            // gives LESS_THAN_1000, so a stored value survives the round trip.
            view.findViewById<MiniSelector>(R.id.selector_volume).optionIndex = (
                if (it.volumeLevel == FiterEnums.VolumeLevel.AT_LEAST_1000) {
                    0
                } else {
                    1
                }
            )
            // Same two-way mapping as the volume selector: MORE_THAN_10 is index 0 and everything
            // else is index 1.
            view.findViewById<MiniSelector>(R.id.selector_yoy).optionIndex = (
                if (it.YOYPercent == FiterEnums.YOYPercent.MORE_THAN_10) {
                    0
                } else {
                    1
                }
            )
            view.findViewById<MiniSelector>(R.id.selector_gross_margin).optionIndex = (
                if (it.grossMarginPercent == FiterEnums.GrossMarginPercent.MORE_THAN_5) {
                    0
                } else {
                    1
                }
            )
            // Both buy/sell selectors below treat BUY as index 0 and SELL as index 1.
            view.findViewById<MiniSelector>(R.id.selector_foreign_investors).optionIndex = (
                if (it.foreignInvestorsBuySell == FiterEnums.BuySell.BUY) {
                    0
                } else {
                    1
                }
            )
            view.findViewById<MiniSelector>(R.id.selector_investment_trust).optionIndex = (
                if (it.investmentTrustBuySell == FiterEnums.BuySell.BUY) {
                    0
                } else {
                    1
                }
            )
        }
    }

    override fun setListeners(view: View) {
        // Closes without calling save, so edits made on this screen are only kept in
        // uiFilterSetting.
        view.findViewById<Navigation>(R.id.navigation).leftButtonClickListener = (View.OnClickListener {
            pop()
        })
        view.findViewById<Navigation>(R.id.navigation).rightButtonClickListener = (View.OnClickListener {
            // Save runs before pop so the settings are written while the fragment and its view
            // model are still in place.
            viewModel.save()
            pop()
        })

        // The two large-trader switches skip the at-least-one check in setCustomOnChangeListener.
        // They update the setting and refresh the count directly.
        view.findViewById<ConditionSwitchView>(R.id.switch_classic_large_trader)
            .onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
                viewModel.uiFilterSetting.classic_large_trader = isChecked
                setCountValue()
            }
        view.findViewById<ConditionSwitchView>(R.id.switch_steady_large_trader)
            .onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
                viewModel.uiFilterSetting.steady_large_trader = isChecked
                setCountValue()
            }
        // The nine checkbox conditions all go through the helper, so none of them can be turned
        // off when it is the last checked box.
        setCustomOnChangeListener(view.findViewById(R.id.switch_reach_a_record_high)) {
            viewModel.uiFilterSetting.reach_a_record_high = it
        }
        setCustomOnChangeListener(view.findViewById(R.id.switcher_volume)) {
            viewModel.uiFilterSetting.volume = it
        }
        setCustomOnChangeListener(view.findViewById(R.id.switcher_up_three_consecutive_days)) {
            viewModel.uiFilterSetting.up_three_consecutive_days = it
        }
        setCustomOnChangeListener(view.findViewById(R.id.switcher_yoy)) {
            viewModel.uiFilterSetting.yoy = it
        }
        setCustomOnChangeListener(view.findViewById(R.id.switcher_dividend_yield)) {
            viewModel.uiFilterSetting.dividend_yield = it
        }
        setCustomOnChangeListener(view.findViewById(R.id.switcher_foreign_investors)) {
            viewModel.uiFilterSetting.foreign_investors = it
        }
        setCustomOnChangeListener(view.findViewById(R.id.switcher_gross_margin)) {
            viewModel.uiFilterSetting.gross_margin = it
        }
        setCustomOnChangeListener(view.findViewById(R.id.switcher_investment_trust)) {
            viewModel.uiFilterSetting.investment_trust = it
        }
        setCustomOnChangeListener(view.findViewById(R.id.switcher_major)) {
            viewModel.uiFilterSetting.major = it
        }

        view.findViewById<Selector>(R.id.selector_monitor_target).onItemSelectedListener = (
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The raw position is passed on. No count refresh happens here; the
                    // uiMonitorTarget observer in bindData triggers one whenever that LiveData
                    // emits.
                    viewModel.setMonitorTarget(position)
                }
            }
        )
        view.findViewById<MiniSelector>(R.id.selector_volume)
            .onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                // The flag starts at 0, so the first onItemSelected call only stores the level and
                // skips the refresh. Every later call refreshes, but only while the volume
                // checkbox is checked. For example, picking position 1 with the box unchecked
                // stores LESS_THAN_1000 without a new count.
                var check = 0
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    viewModel.uiFilterSetting.volumeLevel =
                        if (position == 0) {
                            FiterEnums.VolumeLevel.AT_LEAST_1000
                        } else {
                            FiterEnums.VolumeLevel.LESS_THAN_1000
                        }
                    // The level is stored even when the refresh is skipped, so it still applies if
                    // the condition is checked later, because that checkbox change refreshes the
                    // count.
                    if (check == 1) {
                        if (requireView().findViewById<CheckBox>(R.id.switcher_volume).isChecked) {
                            setCountValue()
                        }
                    }
                    check = 1
                }
            })
        // Same first-call skip and checked-only refresh as the volume selector, keyed to the yoy
        // checkbox.
        view.findViewById<MiniSelector>(R.id.selector_yoy)
            .onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                var check = 0
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    viewModel.uiFilterSetting.YOYPercent =
                        if (position == 0) {
                            FiterEnums.YOYPercent.MORE_THAN_10
                        } else {
                            FiterEnums.YOYPercent.MORE_THAN_20
                        }
                    if (check == 1) {
                        if (requireView().findViewById<CheckBox>(R.id.switcher_yoy).isChecked) {
                            setCountValue()
                        }
                    }
                    check = 1
                }
            })
        // Same pattern, keyed to the gross margin checkbox: position 0 gives MORE_THAN_5 and
        // anything else gives MORE_THAN_10.
        view.findViewById<MiniSelector>(R.id.selector_gross_margin)
            .onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                var check = 0
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    viewModel.uiFilterSetting.grossMarginPercent =
                        if (position == 0) {
                            FiterEnums.GrossMarginPercent.MORE_THAN_5
                        } else {
                            FiterEnums.GrossMarginPercent.MORE_THAN_10
                        }
                    if (check == 1) {
                        if (requireView().findViewById<CheckBox>(R.id.switcher_gross_margin).isChecked) {
                            setCountValue()
                        }
                    }
                    check = 1
                }
            })
        // Same pattern for the foreign investor direction; the refresh depends on the foreign
        // investors checkbox.
        view.findViewById<MiniSelector>(R.id.selector_foreign_investors)
            .onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                var check = 0
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    viewModel.uiFilterSetting.foreignInvestorsBuySell =
                        if (position == 0) {
                            FiterEnums.BuySell.BUY
                        } else {
                            FiterEnums.BuySell.SELL
                        }
                    if (check == 1) {
                        if (requireView().findViewById<CheckBox>(R.id.switcher_foreign_investors).isChecked) {
                            setCountValue()
                        }
                    }
                    check = 1
                }
            })
        // Same pattern for the investment trust direction; the refresh depends on the investment
        // trust checkbox.
        view.findViewById<MiniSelector>(R.id.selector_investment_trust)
            .onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                var check = 0
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    viewModel.uiFilterSetting.investmentTrustBuySell =
                        if (position == 0) {
                            FiterEnums.BuySell.BUY
                        } else {
                            FiterEnums.BuySell.SELL
                        }
                    if (check == 1) {
                        if (requireView().findViewById<CheckBox>(R.id.switcher_investment_trust).isChecked) {
                            setCountValue()
                        }
                    }
                    check = 1
                }
            })
    }

    /**
     * Wraps a checkbox so that unchecking it is refused when no other box in ll_custom_conditions
     * would stay checked. Accepted changes pass the new state to successAction and then refresh
     * the count.
     */
    private fun setCustomOnChangeListener(checkbox: CheckBox, successAction: (Boolean) -> Unit) {
        checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked == false) {
                // The listener runs after the box has already changed, so the box being unchecked
                // already counts as unchecked here. The lookup searches the activity's view tree,
                // not this fragment's view.
                if (false == viewModel.checkBoxsHadChecked(requireActivity().findViewById(R.id.ll_custom_conditions))) {
                    showAtLeastOneCheckedDialog()
                    // Setting isChecked back to true fires this same listener again with isChecked
                    // true. That second pass runs successAction(true) and setCountValue, so the
                    // setting ends as true with a fresh count.
                    buttonView.isChecked = true
                    // Returning here keeps the refused false value from ever reaching
                    // successAction.
                    return@setOnCheckedChangeListener
                }
            }
            successAction.invoke(isChecked)
            setCountValue()
        }
    }

    /**
     * The dialog is not cancelable and is given no listener, so the user must press the single
     * confirm button to get past it.
     */
    private fun showAtLeastOneCheckedDialog() {
        DialogHelper.showOneButton(
            context = requireActivity(),
            title = null,
            message = getString(R.string.alert_at_least_one_checked),
            cancelable = false,
            buttonText = getString(R.string.confirm),
            listener = null
        )
    }

    override fun bindData() {
        // The relay may emit off the main thread, and these callbacks touch views, so they are
        // moved onto the main thread. The subscription is added to disposable and is released with
        // it.
        AuthIdentifyService.getInstance().relayIsPro.observeOn(AndroidSchedulers.mainThread()).subscribe {
            requireView().findViewById<ConditionSwitchView>(R.id.switch_classic_large_trader).isPro = it
            requireView().findViewById<ConditionSwitchView>(R.id.switch_steady_large_trader).isPro = it
            // Losing pro status forces both large-trader switches off on screen, matching the rule
            // used when the views are first filled.
            if (!it) {
                requireView().findViewById<ConditionSwitchView>(R.id.switch_classic_large_trader).checked = (false)
                requireView().findViewById<ConditionSwitchView>(R.id.switch_steady_large_trader).checked = (false)
            }
        }.addTo(disposable)

        // A null list is ignored, so the selector keeps its previous options.
        viewModel.liveDataMonitorOptions.observe(this, Observer<ArrayList<String>> { list ->
            if (list != null) {
                requireView().findViewById<Selector>(R.id.selector_monitor_target).options = list
            }
        })
        // A null index is ignored and the current selection stays as it is.
        viewModel.liveDataMonitorOptionsIndex.observe(this, Observer<Int> {
            if (it != null) {
                requireView().findViewById<Selector>(R.id.selector_monitor_target).optionIndex = (it)
            }
        })

        // The emitted target value is not used; any change of monitor target triggers a count
        // refresh.
        viewModel.uiMonitorTarget.observe(this, Observer<FilterMonitorTarget> {
            setCountValue()
        })
        // This observer is tied to the view's lifecycle, unlike the three above, which use the
        // fragment itself as owner.
        viewModel.filteredCount.observe(viewLifecycleOwner, Observer<Int> { value ->
            requireView().findViewById<TextView>(R.id.fit_the_conditions_totals)?.let {
                it.text = value.toString()
            }
        })
    }

    /**
     * Single entry point for every count refresh on this screen. The result arrives asynchronously
     * through filteredCount and is not returned here.
     */
    private fun setCountValue() = viewModel.refreshFilteredCount()

    /**
     * No extra setup is needed beyond views, listeners and data binding.
     */
    override fun initOthers(view: View) {}
}
