/*
 * Shows the play items of one menu in a vertical list through GroupAdapter and forwards item
 * selections to whoever set itemListener. newInstance packs the menu, category, item map and
 * position into the fragment arguments, and onViewCreated unpacks them to build the adapter. The
 * adapter is built only when arguments and a context are present, so refreshItems may be called
 * only after that has happened.
 */
package com.talviren.ssczlib.module.game.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talviren.commonlib.base.BaseFragment
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.GameItemsResponse
import com.talviren.ssczlib.module.game.adapter2.GroupAdapter
import com.talviren.ssczlib.module.game.select.TitleItemListener
import kotlinx.android.synthetic.main.s_fragment_game_item_one.*

class GameItemFragment : BaseFragment() {
    lateinit var adapter: GroupAdapter
    private var playItemMaps: HashMap<String, ArrayList<GameItemsResponse.ItemsBean>>? = null
    private var menu: GameItemsResponse.Menu? = null
    // Set by the host. While it is null, selections from the adapter are dropped.
    var itemListener: TitleItemListener? = null
    private var category = ""

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.s_fragment_game_item_one, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            // menu and playItemMaps are force-unwrapped below, so a fragment made without
            // newInstance throws here.
            menu = arguments.getSerializable("menu") as GameItemsResponse.Menu
            playItemMaps = arguments.getSerializable("playItemMaps") as HashMap<String, ArrayList<GameItemsResponse.ItemsBean>>?
            category = arguments.getString("category")
            // Passed to GroupAdapter unchanged. Its meaning is defined there.
            val position = arguments.getInt("position")

            val context = context
            if (context != null) {
                adapter = GroupAdapter(context, menu!!, category, playItemMaps!!, position)
                itemOneRecyclerView.layoutManager = LinearLayoutManager(context)
                itemOneRecyclerView.adapter = adapter
                // itemListener is read each time an event arrives, so a listener set after the
                // view was created still gets events.
                adapter.listener = object : TitleItemListener {
                    override fun onTitleItemSelected(itemTitle: String, item: GameItemsResponse.ItemsBean, isSelected: Boolean) {
                        itemListener?.onTitleItemSelected(itemTitle, item, isSelected)
                    }
                }
            }
        }
    }

    fun refreshItems() {
        // Redraws the current rows. It throws if called before onViewCreated has initialised
        // adapter.
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(
                menu: GameItemsResponse.Menu,
                category: String,
                playItemMaps: HashMap<String, ArrayList<GameItemsResponse.ItemsBean>>,
                position: Int
        ): GameItemFragment {
            // Every value that onViewCreated reads must be put here under the same key.
            val fragment = GameItemFragment()
            val arguments = Bundle()
            arguments.putSerializable("menu", menu)
            arguments.putSerializable("playItemMaps", playItemMaps)
            arguments.putString("category", category)
            arguments.putInt("position", position)
            fragment.arguments = arguments
            return fragment
        }
    }
}
