/*
 * Shows two three-column grids for a play menu, one for the first group's item types and one for
 * the menu's options. Both adapters read a selection map that comes in through the fragment
 * arguments. Selection events from either adapter are forwarded to an outside listener. Map keys
 * are "@"-separated strings whose ninth field begins with a minimum pick count, and keys
 * containing the first group's title are checked against it. isSelectionValid reports the first
 * under-filled key, and hiding the fragment removes one such key and rebinds both grids.
 */
package com.talviren.ssczlib.module.game.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talviren.commonlib.base.BaseFragment
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.GameItemsResponse
import com.talviren.ssczlib.module.game.adapter2.ItemTypeAdapter
import com.talviren.ssczlib.module.game.adapter2.OptionChoiceAdapter
import com.talviren.ssczlib.module.game.select.OptionSelectListener
import kotlinx.android.synthetic.main.s_fragment_game_item_two.*
import java.util.ArrayList
import java.util.HashMap

class GameItemFragment2 : BaseFragment() {

    // 在类中声明适配器为属性，以便后续更新时访问
    lateinit var typeAdapter: ItemTypeAdapter
    /**
     * Assigned in onViewCreated together with typeAdapter, so refreshAdapters checks only
     * typeAdapter.
     */
    lateinit var numAdapter: OptionChoiceAdapter

    private var menu: GameItemsResponse.Menu? = null

    /**
     * Assigned only when arguments exist. Validation and hide handling read it without a check.
     */
    private lateinit var playItem6HMap: HashMap<String, ArrayList<GameItemsResponse.OptionBean>>
    /**
     * Receives forwarded selections. While null, events are dropped.
     */
    var listener: OptionSelectListener? = null

    companion object {
        /**
         * Both values go into the Bundle as Serializable under the same keys that onViewCreated
         * reads back.
         */
        fun newInstance(
            menu: GameItemsResponse.Menu,
            playItem6HMap: HashMap<String, ArrayList<GameItemsResponse.OptionBean>>
        ): GameItemFragment2 {
            val fragment = GameItemFragment2()
            val args = Bundle()
            args.putSerializable("menu", menu)
            args.putSerializable("playItem6HMap", playItem6HMap)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.s_fragment_game_item_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The arguments are read again each time the view is recreated.
        arguments?.let {
            menu = it.getSerializable("menu") as GameItemsResponse.Menu?
            playItem6HMap = it.getSerializable("playItem6HMap") as HashMap<String, ArrayList<GameItemsResponse.OptionBean>>
        }
        // Without a menu, an attached context or a group nothing is shown, and both adapters stay
        // unset.
        val menu = menu ?: return
        val context = context ?: return
        if (menu.groups.isEmpty()) return
        // 展示
        typeRecyclerView.isNestedScrollingEnabled = false
        numRecyclerView.isNestedScrollingEnabled = false

        typeRecyclerView.layoutManager = GridLayoutManager(context, 3)
        numRecyclerView.layoutManager = GridLayoutManager(context, 3)

        // The option grid gets the menu options, the selection map and the first group's title.
        numAdapter = OptionChoiceAdapter(context,
            menu.options,
            playItem6HMap,
            menu.groups[0].title)

        // 禁用 RecyclerView 的默认动画
        (numRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        numRecyclerView.adapter = numAdapter
        numAdapter.optionCallback = object : OptionSelectListener {
            override fun onOptionSelected(optionBean: GameItemsResponse.OptionBean, isSelected: Boolean) {
                // Every option event is passed on with the first group's title, never another
                // group's.
                this@GameItemFragment2.listener?.onTitleOptionSelected(menu.groups[0].title, optionBean, isSelected)
            }
        }

        // Always true here because of the early return above, so both adapters are assigned
        // together.
        if(menu.groups.isNotEmpty()){
            typeAdapter =  ItemTypeAdapter(context, menu.groups[0], playItem6HMap)
            (typeRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            typeRecyclerView.adapter = typeAdapter

            typeAdapter.listener = object : OptionSelectListener {
                override fun onItemSelected(itemType: GameItemsResponse.ItemsBean, isSelected: Boolean) {
                    this@GameItemFragment2.listener?.onItemSelected(itemType, isSelected)
                }
            }
        }
    }

    fun isSelectionValid(): Boolean {
        // With no menu or no group there is nothing to enforce, so the selection counts as valid.
        val title = menu?.groups?.firstOrNull()?.title ?: return true
        // 遍历选中的HashMap
        for (key in playItem6HMap.keys) {
            if (key.contains(title)) {
                // Example: for "t@a@b@c@d@e@f@g@2,5" the split gives nine fields, field 8 is
                // "2,5", and rsMin becomes 2. Keys with fewer than nine fields are skipped.
                val keyList = key.split("@")
                if (keyList.size > 8) {
                    val rsMin = keyList[8].split(",")[0].toInt()
                    val list = playItem6HMap[key]!!
                    // 如果没有选中项，或者选中项数量小于要求的最小选择数量，返回false
                    if (list.size < rsMin) {
                        ToastUtils.showShort(getString(R.string.s_game_choice_least, rsMin.toString()))
                        return false
                    }
                }
            }
        }
        // 如果所有选中项数量都满足最小选择数量，返回true
        return true
    }


    /**
     * Both grids rebind from the shared map, once they are built.
     */
    fun refreshAdapters() {
        // Skips the refresh until onViewCreated has built the adapters.
        if (!::typeAdapter.isInitialized) return
        typeAdapter.notifyDataSetChanged()
        numAdapter.notifyDataSetChanged()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // Runs only when the fragment is hidden, and only if a first group exists.
            val title = menu?.groups?.firstOrNull()?.title ?: return
            // Fragment is being hidden, not visible to the user
            // 遍历选中的HashMap
            for (key in playItem6HMap.keys) {
                if (key.contains(title)) {
                    val keyList = key.split("@")
                    if (keyList.size > 8) {
                        val rsMin = keyList[8].split(",")[0].toInt()
                        val list = playItem6HMap[key]!!
                        // 选中项数量小于要求的最小选择数量时，移除该项并刷新列表
                        if (list.size < rsMin) {
                            // Removing the key while iterating keys would break the next step of
                            // the loop. Returning right away avoids that, so each hide removes at
                            // most one under-filled key.
                            playItem6HMap.remove(key)
                            refreshAdapters()
                            return
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Only the base cleanup runs, and the adapters stay referenced.
        super.onDestroyView()
    }
}
