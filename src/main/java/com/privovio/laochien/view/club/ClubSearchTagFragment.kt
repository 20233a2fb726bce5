/*
 * Lets the user search stocks and pick one as a tag for the club article editor. Setup happens in
 * onActivityCreated: it links this page's view model to the editor's view model, attaches the
 * list, subscribes to the view model's state relay and the adapter's click subjects, sets the view
 * listeners, and then runs a first search. Each emitted state redraws the list, the history title
 * and the chart checkbox. A picked stock is written to history, added as a tag, hides the keyboard
 * and closes the page. All subscriptions go into disposables, which is cleared when the view is
 * destroyed.
 */
package com.privovio.laochien.view.club

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privovio.emilyfixedstock.view.vip.club.ClubArticleEditorFragment
import com.privovio.emilyfixedstock.view.vip.club.SearchTagAdapter
import com.privovio.laochien.R
import com.privovio.laochien.view.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * Stock-tag picker of the club editor. A picked stock becomes a tag of the editor below it in the
 * stack, then this page closes.
 */
class ClubSearchTagFragment : BaseFragment() {
    companion object {
        fun newInstance() = ClubSearchTagFragment()
    }

    private lateinit var viewModel: ClubSearchTagViewModel
    /**
     * Created with the fragment instance, not with its view, so the same adapter and its click
     * subjects are reattached if the view is built again.
     */
    private val adapter = SearchTagAdapter()
    /**
     * Emptied with clear rather than dispose in onDestroyView, so the same container can take new
     * subscriptions when onActivityCreated runs again for a new view.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_club_search_tag, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the search state lasts as long as this page and no longer.
        viewModel = ViewModelProvider(this).get(ClubSearchTagViewModel::class.java)
        // The editor was started in the same container, so it is found among this page's siblings.
        viewModel.editorViewModel = findFragment(ClubArticleEditorFragment::class.java)?.let {
            // Read from the editor fragment's own store; when no editor is found, editorViewModel
            // is left null.
            ViewModelProvider(it).get(ClubArticleEditorViewModel::class.java)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView_searchTag).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ClubSearchTagFragment.adapter
        }
        // The subscriptions are made before the initial search below, so the state that search
        // produces reaches the adapter.
        bindData()
        setListener()
        // Gives the list content before any typing, because the text watcher only fires on later
        // edits.
        viewModel.search(requireView().findViewById<EditText>(R.id.editText_search).text.toString())
    }

    private fun bindData() {
        // Switched to the main thread because every step below touches views.
        viewModel.relayState.observeOn(AndroidSchedulers.mainThread()).subscribe { state ->
            adapter.submit(state.searchResult, state.isHistory)
            requireView().findViewById<View>(R.id.layout_historyTitle).visibility =
                if (state.isHistoryTitleVisible) View.VISIBLE else View.GONE
            requireView().findViewById<CheckBox>(R.id.checkBox_containChart).apply {
                isEnabled = state.isContainChartCheckBoxEnable
                // When the box is disabled and was checked, unchecking it fires the change
                // listener from setListener, so shouldContainChart also becomes false; if it was
                // already unchecked, nothing fires.
                if (!isEnabled) isChecked = false
            }
        }.addTo(disposables)

        // A tap on a search result and a tap on a history entry are handled the same way.
        adapter.subjectClickedSearchItem.mergeWith(adapter.subjectClickedHistoryItem).subscribe {
            viewModel.addHistory(it)
            viewModel.addTag(it)
            hideSoftInput()
            // Runs after addTag, so the tag is already passed on before this page leaves the
            // stack.
            pop()
        }.addTo(disposables)

        adapter.subjectClearHistoryItem.subscribe {
            // Only the entry's targetId is passed, so the view model removes that entry by its id.
            viewModel.clearHistoryItem(it.targetId)
        }.addTo(disposables)
    }

    private fun setListener() {
        requireView().findViewById<Button>(R.id.back_button).setOnClickListener {
            hideSoftInput()
            pop()
        }
        requireView().findViewById<Button>(R.id.btn_clearHistory).setOnClickListener {
            viewModel.clearAllHistory()
        }
        requireView().findViewById<CheckBox>(R.id.checkBox_containChart).setOnCheckedChangeListener { _, isChecked ->
            viewModel.shouldContainChart = isChecked
        }
        requireView().findViewById<EditText>(R.id.editText_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The text is trimmed, so typing " 2330 " searches for "2330", and a field holding
                // only spaces searches for an empty string.
                viewModel.search(s.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the state and click subscriptions so they do not call requireView after the view
        // is gone.
        disposables.clear()
    }
}
