/*
 * Opens the debug greenDAO database through DaoMaster's open helper and keeps its inherited table
 * creation. An upgrade changes nothing here unless the runtime director takes the call.
 */
package app.debug.dialog

import android.content.Context
import com.landaren.zennorio.debug.greendao.DaoMaster
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.greenrobot.greendao.database.Database

class DebugDatabaseHelper(context: Context, name: String) : DaoMaster.OpenHelper(context, name) {
    companion object {
        @JvmField
        var s_runtimeDirector: RuntimeDirector? = null
    }

    // No migration is performed on upgrade.
    override fun onUpgrade(db: Database?, oldVersion: Int, newVersion: Int) {
        // On a redirect the upgrade goes to invocationDispatch with all of its arguments;
        // otherwise no tables are dropped or recreated.
        if (s_runtimeDirector != null && (s_runtimeDirector?.isRedirect("27cd225f", 0) == true)) {
            s_runtimeDirector?.invocationDispatch("27cd225f", 0, this, db, oldVersion, newVersion)
            return
        }
    }
}
