/*
 * Click handler that closes the fragment's confirm dialog, saves the current bets, then submits
 * them.
 */
package com.talviren.ssczlib.module.game.fragment

import android.view.View

class BetConfirmAction(val betCount: Int,
                       val rate: Double,
                       val fragment: GameFragment)
    : (View) -> Unit {

    override fun invoke(view: View) {
        fragment.confirmDialog?.dismiss()
        fragment.saveLastBets()
        // toInt truncates toward zero: 3 bets at rate 1.5 give 4.5, submitted as 4.
        fragment.submitBets(((betCount  * rate).toInt()))
    }
}
