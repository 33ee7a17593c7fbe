/*
 * Clears the stored last-read index and id when the dialog button is clicked, so resuming is no
 * longer offered.
 */
package com.talletro.magazine

import android.content.DialogInterface
import app.magazine.AppSettings

class ResetProgressListener(private val appSettings: AppSettings) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        appSettings.setLastReadIndex(-1)
        appSettings.setLastReadId(null)
    }
}
