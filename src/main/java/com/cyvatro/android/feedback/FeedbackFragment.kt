/*
 * A plain fragment that holds a FeedbackScreenItem it receives through the ScreenItemOwnerFragment
 * contract.
 */
package com.cyvatro.android.feedback

import androidx.fragment.app.Fragment

import com.cyvatro.android.misc.ScreenItemOwnerFragment

class FeedbackFragment : Fragment(), ScreenItemOwnerFragment<FeedbackScreenItem> {

    override lateinit var screenItem: FeedbackScreenItem
}
