/*
 * Lays out one play category's odds as titled groups, with each group's plays in rows of COLUMNS
 * cells. Picked plays are kept in the shared playItemMaps under the current left-menu position. A
 * cell's selected state is read from the pick list of leftPosition at bind time, so cells only
 * match a new position after they are rebound. A tap flips the cell, updates that list and calls
 * both OddsItemListener callbacks. clearSelection empties the picks of every position, not only
 * the current one.
 */
package com.talviren.ttzclib.module.gamek3.adapter.odds

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.talviren.ttzclib.R
import com.talviren.ttzclib.entity.gamek3.K3GameResponce.Menu.MenuItem
import com.talviren.ttzclib.entity.gamek3.K3GameResponce.Menu.MenuItem.MenuItemPlay
import com.talviren.ttzclib.module.gamek3.adapter.odds.listener.OddsItemListener
import com.talviren.ttzclib.module.gamek3.banner.GameConfig

/**
 * The odds of one play category: a titled row of cells per item. Picks are kept in playItemMaps
 * under the left menu position, so each category keeps its own.
 */
class OddsAdapter(
    private val context: Context,
    private val items: ArrayList<MenuItem>,
    private var leftPosition: Int,
    private var gameType: Int,
    private val playItemMaps: HashMap<String, ArrayList<MenuItemPlay>>
) : RecyclerView.Adapter<OddsAdapter.Holder>() {

    private var listener: OddsItemListener? = null

    fun setListener(listener: OddsItemListener) {
        this.listener = listener
    }

    fun setGameType(gameType: Int) {
        this.gameType = gameType
    }

    fun setLeftPosition(leftPosition: Int) {
        this.leftPosition = leftPosition
    }

    fun clearSelection() {
        playItemMaps.clear()
        notifyDataSetChanged()
    }

    /**
     * Creates an empty list the first time a position is used, keyed by the position as a string,
     * so leftPosition 2 uses key "2".
     */
    private fun picks() = playItemMaps.getOrPut(leftPosition.toString()) { ArrayList() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_k3_odds, parent, false))

    override fun getItemCount() = items.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        // Holders are reused, so the cells of whatever item was bound here before are removed
        // before rebuilding.
        holder.cells.removeAllViews()
        // This first row is replaced at i = 0, because 0 % COLUMNS is 0, so it is never added to
        // the holder.
        var row = LinearLayout(context)
        item.play.forEachIndexed { i, play ->
            if (i % COLUMNS == 0) {
                row = LinearLayout(context)
                holder.cells.addView(row)
            }
            val cell = LayoutInflater.from(context).inflate(R.layout.item_k3_odds_cell, row, false) as TextView
            cell.text = "${play.name}\n${play.odds}"
            // K3 plays named after a die face show that face.
            if (gameType.toString() == GameConfig.type4 && play.name in GameConfig.diceNumbers) {
                cell.setCompoundDrawablesWithIntrinsicBounds(0, GameConfig.getDiceIcon(play.name.toInt()), 0, 0)
            }
            // Restores the pick state each time a holder is rebound, such as when the list scrolls
            // back to this item.
            cell.isSelected = picks().contains(play)
            cell.setOnClickListener(View.OnClickListener {
                val selected = !cell.isSelected
                cell.isSelected = selected
                // picks() is evaluated at click time, so the play is added to or removed from the
                // list of whatever leftPosition is current then.
                if (selected) picks().add(play) else picks().remove(play)
                // Both callbacks fire on every tap, in this order, with the new state.
                listener?.onItemSelected(play, selected)
                listener?.onItemTitleSelected(item.title, play, selected)
            })
            row.addView(cell)
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tvOddsTitle)
        val cells: LinearLayout = view.findViewById(R.id.llOddsCells)
    }

    companion object {
        private const val COLUMNS = 3
    }
}
