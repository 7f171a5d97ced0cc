/*
 * Shows the plays of one game menu as a list of odds through OddsAdapter, and passes
 * title-selection events on to a listener set by the parent. newInstance packs the menu, game
 * type, left position and play map into arguments, and onViewCreated unpacks them and builds the
 * adapter. refreshData swaps the list contents and the adapter settings in place, and reset clears
 * the adapter's selection. Both touch the lateinit adapter, so they must run only after
 * onViewCreated has built it, or they throw.
 */
package com.talviren.ttzclib.module.gamek3.home

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talviren.commonlib.base.BaseFragment
import com.talviren.ttzclib.R
import com.talviren.ttzclib.entity.gamek3.K3GameResponce
import com.talviren.ttzclib.module.gamek3.adapter.odds.OddsAdapter
import com.talviren.ttzclib.module.gamek3.adapter.odds.listener.OddsItemListener
import com.talviren.ttzclib.module.gamek3.banner.GameConfig
import kotlinx.android.synthetic.main.frag_game_odds_recycleview.*

import java.util.ArrayList
import java.util.HashMap

class OddsFragment : BaseFragment() {
    lateinit var adapter: OddsAdapter
    lateinit var menu: K3GameResponce.Menu;
    /**
     * Handed to OddsAdapter with !!, so arguments that lack "playItemMaps" throw once the view is
     * set up.
     */
    private var playItemMaps : HashMap<String, ArrayList<K3GameResponce.Menu.MenuItem.MenuItemPlay>>? = null
    var listener: OddsItemListener? = null
    /**
     * Stays -1 only when arguments is null, because getInt returns 0 for a missing key. At -1,
     * onViewCreated returns early, and adapter and menu are left uninitialised.
     */
    private var gameType = -1
    private var leftPosition = -1
    /**
     * Shared by reference with the adapter, so refreshData edits it in place rather than replacing
     * it.
     */
    private val menuItems = ArrayList<K3GameResponce.Menu.MenuItem>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_game_odds_recycleview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { bundle ->
            val menuArg = bundle.getSerializable("menu")
            gameType = bundle.getInt("type")
            leftPosition = bundle.getInt("leftPosition")
            menuArg?.let {
                // Unchecked cast: a different type stored under "menu" throws ClassCastException
                // here.
                menu = it as K3GameResponce.Menu
            }
            val itemMaps = bundle.getSerializable("playItemMaps")
            itemMaps?.let {
                playItemMaps = itemMaps as HashMap<String, ArrayList<K3GameResponce.Menu.MenuItem.MenuItemPlay>>
            }
        }
        if (gameType == -1) {
            return
        }
        context?.let {
            menuItems.clear()
            // Reading menu requires a "menu" argument; without it, the lateinit access throws.
            menuItems.addAll(menu.played)
            fragOddsRecycleview.layoutManager = LinearLayoutManager(context)
            adapter = OddsAdapter(it, menuItems, leftPosition, gameType, playItemMaps!!)
            fragOddsRecycleview.adapter = adapter
            // Only title selections reach the parent listener. Plain item selections go to the
            // interface's default implementation.
            adapter.setListener(object : OddsItemListener {
                override fun onItemSelected(item: K3GameResponce.Menu.MenuItem.MenuItemPlay, selected: Boolean) {
                    super.onItemSelected(item, selected)
                }

                override fun onItemTitleSelected(itemTitle: String, item: K3GameResponce.Menu.MenuItem.MenuItemPlay, selected: Boolean) {
                    listener?.apply {
                        onItemTitleSelected(itemTitle, item, selected)
                    }
                }
            })
            fragOddsRecycleview.setHasFixedSize(true)
        }
    }

    fun reset(){
        adapter.clearSelection()
    }

    companion object {
        /**
         * Returns the base type, so a caller that needs reset or refreshData must cast the result
         * back to OddsFragment.
         */
        fun newInstance(menu: K3GameResponce.Menu, type: Int,leftPosition : Int,
                        playItemMaps: HashMap<String, ArrayList<K3GameResponce.Menu.MenuItem.MenuItemPlay>>): BaseFragment {
            val fragment = OddsFragment()
            val args = Bundle()
            args.putSerializable("menu", menu)
            args.putInt("type", type)
            args.putInt("leftPosition", leftPosition)
            args.putSerializable("playItemMaps", playItemMaps)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Reuses the existing adapter: the items are replaced in the shared list, the type and left
     * position are updated, and a full redraw follows. The new list size is also passed to
     * GameConfig.checkString.
     */
    fun refreshData(list: ArrayList<K3GameResponce.Menu.MenuItem>, type: Int,leftPosition : Int) {
        menuItems.clear()
        menuItems.addAll(list)
        adapter.setGameType(type)
        adapter.setLeftPosition(leftPosition)
        adapter.notifyDataSetChanged()
        GameConfig.checkString("=====fragment==refreshNewData=${list.size}")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
