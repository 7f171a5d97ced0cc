/*
 * Shows one menu's options in a three-column grid and lets the user pick between two types, the
 * first two distinct item titles in the menu's first group, through two radio buttons. The shared
 * map passed to create holds selected options under "@"-separated keys that contain the group
 * title, and the size of this group's list is the count that decides which item applies. Each
 * option toggle goes from the adapter through FragmentSelectionListener, which looks up the active
 * type's item whose first restriction equals the new count and relabels both buttons with odds.
 * refreshSelection rebuilds the radio state and labels from the map, and hiding the fragment drops
 * a selection shorter than the active type's minimum.
 */
package com.talviren.ssczlib.module.game.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.talviren.commonlib.ext.logD
import com.talviren.commonlib.base.BaseFragment
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.GameItemsResponse
import com.talviren.ssczlib.module.game.adapter2.OptionChoiceAdapter
import com.talviren.ssczlib.module.game.select.OptionSelectListener

class NumberSelectFragment() : BaseFragment() {

    companion object Factory {
        /**
         * Both values go into the arguments bundle as Serializable under the keys "menu" and
         * "playItem6HMap", and onViewCreated reads them back under those keys.
         */
        fun create(menu: GameItemsResponse.Menu, playItem6HMap: HashMap<String, java.util.ArrayList<GameItemsResponse.OptionBean>>): NumberSelectFragment {
            val fragment = NumberSelectFragment()
            val bundle = Bundle()
            bundle.putSerializable("menu", menu)
            bundle.putSerializable("playItem6HMap", playItem6HMap)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Receives the chosen type's item when a radio button is picked, and the matching item on each
     * option toggle; while null, no one is told.
     */
    var itemListener: OptionSelectListener ?= null

    private var menu : GameItemsResponse.Menu ?= null
    /**
     * Selected options keyed by strings; this fragment's entries are found by checking whether a
     * key contains the first group's title.
     */
    private lateinit var playItem6HMap: HashMap<String, java.util.ArrayList<GameItemsResponse.OptionBean>>

    lateinit var numAdapter: OptionChoiceAdapter

    private var maxNumber0 = 0

    private var maxNumber1 = 0

    /**
     * Starts at 1000 and is lowered to the smallest first restriction among the first type's
     * items; isSelectionValid and onHiddenChanged treat it as the least count they accept.
     */
    private var minNumber0 = 1000

    private var minNumber1 = 1000

    /**
     * True while the first type (rbHX0) is active; it decides which type's items
     * findItemByRestriction and updateButtonTexts pick from.
     */
    private var firstSelected = false

    private val groupTitles = ArrayList<String>()

    /**
     * Items of the first group split by title; filled only when there are at least two titles.
     */
    private val groupItems = HashMap<String, List<GameItemsResponse.ItemsBean>>()

    private var selectedItem: GameItemsResponse.ItemsBean ?= null

    /**
     * Item with the largest first restriction among the first type's items; passed to itemListener
     * when rbHX0 is checked.
     */
    var maxItem0: GameItemsResponse.ItemsBean ?= null
        private set

    var maxItem1: GameItemsResponse.ItemsBean ?= null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.s_fragment_game_item_three,container,false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            menu = it.getSerializable("menu") as GameItemsResponse.Menu?
            playItem6HMap = it.getSerializable("playItem6HMap") as HashMap<String, java.util.ArrayList<GameItemsResponse.OptionBean>>
        }

        // Without a menu, or when not attached to a context, the view stays empty and nothing
        // below runs.
        menu ?: return
        context ?: return

        // The list does not scroll on its own inside its parent and lays out three options per
        // row; change animations are switched off so notifyItemChanged redraws rows without
        // animating them.
        requireView().findViewById<RecyclerView>(R.id.numRecyclerView).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.numRecyclerView).layoutManager = GridLayoutManager(context, 3)
        (requireView().findViewById<RecyclerView>(R.id.numRecyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // Only the first group is used; its title also identifies this fragment's entries in
        // playItem6HMap.
        val groupTitle = menu!!.groups[0].title

        numAdapter = OptionChoiceAdapter(context!!,menu!!.options, playItem6HMap, groupTitle)
        requireView().findViewById<RecyclerView>(R.id.numRecyclerView).adapter = numAdapter
        // Option toggles in the adapter come back through this listener, which recounts the
        // selection and relabels the buttons.
        numAdapter.optionCallback = FragmentSelectionListener(groupTitle, menu!!, this)

        // Collects distinct item titles in first-seen order; each title is one type.
        menu!!.groups[0].items.forEach {
            if (!groupTitles.contains(it.title)) {
                groupTitles.add(it.title)
            }
        }

        // Only the first two titles become types; with fewer than two, the buttons keep their
        // layout text and refreshSelection does nothing.
        if (groupTitles.size > 1) {
            requireView().findViewById<RadioButton>(R.id.rbHX0).text = menu!!.groups[0].title + groupTitles[0] + "\n "
            requireView().findViewById<RadioButton>(R.id.rbHX1).text = menu!!.groups[0].title + groupTitles[1] + "\n "
            groupTitles.forEach { title ->
                groupItems[title] = menu!!.groups[0].items.filter { it.title == title }
            }

            // The first item seeds the maximum, and the first later item with restrictions
            // replaces a seed without any. For example, restrictions [2], [3] and [5] give
            // maxItem0 the [5] item, maxNumber0 = 5 and minNumber0 = 2.
            maxItem0 = groupItems[groupTitles[0]]!![0]
            groupItems[groupTitles[0]]!!.forEach {
                if (it.restrictions.isNotEmpty()) {
                    if (maxItem0!!.restrictions.isEmpty() || it.restrictions[0] > maxItem0!!.restrictions[0]) {
                        maxItem0 = it
                    }

                    if (it.restrictions[0] > maxNumber0) {
                        maxNumber0 = it.restrictions[0]
                    }

                    if (it.restrictions[0] < minNumber0) {
                        minNumber0 = it.restrictions[0]
                    }
                }
            }

            maxItem1 = groupItems[groupTitles[1]]!![0]
            groupItems[groupTitles[1]]!!.forEach {
                if (it.restrictions.isNotEmpty()) {
                    if (maxItem1!!.restrictions.isEmpty() || it.restrictions[0] > maxItem1!!.restrictions[0]) {
                        maxItem1 = it
                    }

                    if (it.restrictions[0] > maxNumber1) {
                        maxNumber1 = it.restrictions[0]
                    }

                    if (it.restrictions[0] < minNumber1) {
                        minNumber1 = it.restrictions[0]
                    }
                }
            }

            refreshSelection()
        }
    }

    /**
     * Searches the active type's items for one whose first restriction equals the count; e.g. 4
     * selected options with the second type active returns the second-type item with restrictions
     * [4]. Items without restrictions never match, and null means no item fits.
     */
    fun findItemByRestriction(restrictions: Int): GameItemsResponse.ItemsBean? {
        if (firstSelected) {
            for (item in groupItems[groupTitles[0]]!!) {
                if (item.restrictions.firstOrNull() == restrictions) {
                    return item
                }
            }
        } else {
            for (item in groupItems[groupTitles[1]]!!) {
                if (item.restrictions.firstOrNull() == restrictions) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * Syncs the radio buttons to the map without firing the change listener, which is removed here
     * and bound again at the end; the third button is enabled only during the update and disabled
     * afterwards so the user cannot tap it.
     */
    private fun refreshRadioType() {
        logD("=========refreshRadioType==============")
        requireView().findViewById<RadioGroup>(R.id.rgType).setOnCheckedChangeListener(null)

        (requireView().findViewById<RadioGroup>(R.id.rgType).getChildAt(2) as RadioButton).isEnabled = true

        // With no selections, every button is cleared and the third is checked, so neither type
        // shows as picked.
        if (playItem6HMap.isEmpty()) {
            resetRadioChecks()
        } else {
            for (key in playItem6HMap.keys) {
                if (key.contains(menu!!.groups[0].title)) {
                    // keys are "@"-separated; the fourth part holds the item title
                    val split = key.split("@")
                    // Keys with six or more parts are matched by their fourth part against each
                    // type's title, which maxItem0 and maxItem1 carry; when several keys match,
                    // the last one iterated decides.
                    if (split.size > 5) {
                        if (split[3] == maxItem0?.title) {
                            (requireView().findViewById<RadioGroup>(R.id.rgType).getChildAt(0) as RadioButton).isChecked = true
                            firstSelected = true
                        } else if (split[3] == maxItem1?.title) {
                            (requireView().findViewById<RadioGroup>(R.id.rgType).getChildAt(1) as RadioButton).isChecked = true
                            firstSelected = false
                        }
                    }
                }
            }
        }

        (requireView().findViewById<RadioGroup>(R.id.rgType).getChildAt(2) as RadioButton).isEnabled = false

        bindRadioListener()
    }

    /**
     * Unchecks each button, then checks the third; firstSelected is left unchanged.
     */
    private fun resetRadioChecks() {
        for (i in 0 until requireView().findViewById<RadioGroup>(R.id.rgType).childCount) {
            val radioButton = requireView().findViewById<RadioGroup>(R.id.rgType).getChildAt(i) as RadioButton
            if (radioButton.isChecked) {
                radioButton.isChecked = false
            }
        }

        (requireView().findViewById<RadioGroup>(R.id.rgType).getChildAt(2) as RadioButton).isChecked = true
    }

    /**
     * Fires only on user changes, since refreshRadioType removes it while it sets checks.
     * Switching type sends that type's largest item, redraws the previously selected rows, clears
     * the adapter's selected positions and resets both labels for a count of zero.
     */
    private fun bindRadioListener() {
        requireView().findViewById<RadioGroup>(R.id.rgType).setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rbHX0) {
                itemListener?.onItemSelected(maxItem0!!, true)
                firstSelected = true
            } else {
                firstSelected = false
                itemListener?.onItemSelected(maxItem1!!, true)
            }

            for (position in numAdapter.selectedPositions) {
                numAdapter.notifyItemChanged(position)
            }
            numAdapter.selectedPositions.clear()

            updateButtonTexts(0)
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateButtonTexts(number: Int) {
        var found = false
        for (item in groupItems[groupTitles[0]]!!) {
            if (item.restrictions.firstOrNull() == number) {
                requireView().findViewById<RadioButton>(R.id.rbHX0).text = menu!!.groups[0].title + groupTitles[0] + "\n" + item.odds
                if (firstSelected) {
                    selectedItem = item
                }

                found = true
                break
            }
        }
        if (!found) {
            requireView().findViewById<RadioButton>(R.id.rbHX0).text = menu!!.groups[0].title + groupTitles[0] + "\n "
        }

        found = false
        for (item in groupItems[groupTitles[1]]!!) {
            if (item.restrictions.firstOrNull() == number) {
                requireView().findViewById<RadioButton>(R.id.rbHX1).text = menu!!.groups[0].title + groupTitles[1] + "\n" + item.odds
                if (!firstSelected) {
                    selectedItem = item
                }
                found = true
                break
            }
        }

        if (!found) {
            requireView().findViewById<RadioButton>(R.id.rbHX1).text = menu!!.groups[0].title + groupTitles[1] + "\n "
        }
    }

    /**
     * Counts the list of the first key containing the group title, or 0 if there is none; e.g.
     * with the first type active and minNumber0 = 2, one selection shows a toast naming 2 and
     * returns false.
     */
    fun isSelectionValid(): Boolean {
        var size = 0
        for (key in playItem6HMap.keys) {
            if (key.contains(menu!!.groups[0].title)) {
                size = playItem6HMap[key]!!.size
                break
            }
        }

        if (firstSelected && size < minNumber0) {
            ToastUtils.showShort(getString(R.string.s_game_choice_least,minNumber0.toString()))
            return false
        } else if (!firstSelected && size < minNumber1) {
            ToastUtils.showShort(getString(R.string.s_game_choice_least,minNumber1.toString()))
            return false
        }

        return true
    }

    /**
     * Adapter callback for a single option toggle; it keeps the fragment so it can read the
     * fragment's map and state.
     */
    class FragmentSelectionListener(private val title: String, private val menu: GameItemsResponse.Menu, private val fragment: NumberSelectFragment):OptionSelectListener {
        override fun onOptionSelected(optionBean: GameItemsResponse.OptionBean, select: Boolean) {
            // Without two types there is no item to pick for the count.
            if (fragment.groupTitles.size < 2) return
            var size = 0
            // Every key is visited without stopping, so the size of the last matching key is used.
            for (key in fragment.playItem6HMap.keys) {
                if (key.contains(title)) {
                    size = fragment.playItem6HMap[key]!!.size
                }
            }

            // The stored count moves with this toggle: 2 stored plus a select gives 3, which looks
            // up the active type's item with restriction [3]. That item may be null.
            if (select) {
                size = size + 1
            } else {
                size = size - 1
            }

            fragment.itemListener?.onItemOptionSelected(fragment.findItemByRestriction(size), optionBean, select)

            fragment.updateButtonTexts(size)
        }
    }

    /**
     * Brings the radio buttons, grid and labels in line with playItem6HMap; it also runs again
     * after onHiddenChanged removes an entry.
     */
    fun refreshSelection() {
        // With fewer than two types nothing was set up to refresh.
        if (groupTitles.size < 2) return
        refreshRadioType()

        numAdapter.notifyDataSetChanged()

        if (playItem6HMap.isEmpty()) {
            updateButtonTexts(0)
        } else {
            // Labels follow the size of the first key holding the group title; if the map has
            // entries but none matches, the labels stay as they were.
            for (key in playItem6HMap.keys) {
                if (key.contains(menu!!.groups[0].title)) {
                    updateButtonTexts(playItem6HMap[key]!!.size)
                    return
                }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // drop this group's selection when it has fewer entries than the chosen type requires
            playItem6HMap.let {
                // An explicit iterator walks the keys, and each branch returns right after
                // removing from the map, so iteration never continues over a map that has changed.
                val iterator = it.keys.iterator()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    if (key.contains(menu!!.groups[0].title)) {
                        val size = playItem6HMap[key]!!.size
                        if (firstSelected && size < minNumber0) {
                            playItem6HMap.remove(key)
                            // Refreshing updates the radios and labels for the removed entry; e.g.
                            // both labels reset to a count of zero once the map is empty.
                            refreshSelection()
                            return
                        } else if (!firstSelected && size < minNumber1) {
                            playItem6HMap.remove(key)
                            refreshSelection()
                            return
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
