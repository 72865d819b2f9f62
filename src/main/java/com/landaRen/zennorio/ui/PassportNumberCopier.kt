/*
 * Copies the passport number string resource to the clipboard when invoked, serving as a
 * no-argument callback.
 */
package com.landaren.zennorio.ui

import clipboard.ClipboardHelper
import com.landaRen.cloudgames.ys.R
import utils.resString

 object PassportNumberCopier: () -> Unit {
     override fun invoke() {
         ClipboardHelper.copy(resString(R.string.zennorio_passport_number))
     }
 }
