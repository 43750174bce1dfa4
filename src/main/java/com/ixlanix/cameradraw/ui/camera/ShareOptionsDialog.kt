/*
 * Shows a bottom sheet with three share choices and forwards the tapped one to whatever
 * ItemHandler the caller has set, then closes the sheet. The caller assigns itemHandler first and
 * then calls show with a fragment manager.
 */
package com.ixlanix.cameradraw.ui.camera

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixlanix.cameradraw.R

class ShareOptionsDialog : BottomSheetDialogFragment() {

    /**
     * Left null, a tap only closes the sheet and takes no action.
     */
    var itemHandler: ItemHandler? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_share_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)




        // Each listener calls the handler before dismiss, so the choice is delivered before the
        // sheet closes.
        view.findViewById<TextView>(R.id.saveLocally).setOnClickListener {
            itemHandler?.saveLocally()
            dismiss()
        }

        view.findViewById<TextView>(R.id.uploadToCloud).setOnClickListener {
            itemHandler?.uploadToCloud()
            dismiss()
        }

        view.findViewById<TextView>(R.id.share).setOnClickListener {
            itemHandler?.share()
            dismiss()
        }
    }

    fun show(fragmentManager: FragmentManager) {
        // Shows the sheet under the fixed tag BOTTOM_SHEET.
        show(fragmentManager, "BOTTOM_SHEET")
    }

    interface ItemHandler {

        fun saveLocally()

        fun uploadToCloud()

        fun share()

    }

}
