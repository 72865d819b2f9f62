/*
 * Implements IPatchService with methods that do nothing unless the companion's RuntimeDirector
 * claims them. Each method copies the static director into a local and asks isRedirect with the
 * class tag and a fixed per-method index. If the director claims the call, it passes this object
 * and the arguments to invocationDispatch and returns its result cast to the declared type.
 * Otherwise the fallback runs: nothing for the Unit methods, false for canCloudSdkPatchAlert and
 * null for getCloudSdkPatchDialogConfig. The static field is the only shared state, and no call
 * order is required.
 */
package zennorio.bridge

import android.content.Context
import app.patch.PatchDialogConfig
import com.landaren.zennorio.interfaces.IPatchService
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import service.ImplementedBy

@ImplementedBy(IPatchService::class)
/**
 * No-op Cloud SDK patch service; every call can be taken over by the hotfix runtime.
 */
class CloudSdkPatchBridge : IPatchService {

    companion object {
        // Set by the hotfix runtime to redirect calls to patched code.
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun init(context: Context) {
        // Reading the static field once into a local means the null check, isRedirect and
        // invocationDispatch all use the same director even if the field is reassigned in the
        // meantime.
        val m__m = CloudSdkPatchBridge.m__m
        if (m__m != null && m__m.isRedirect("316a9c54", 0)) {
            m__m.invocationDispatch("316a9c54", 0, this, context)
            return
        }
    }

    override fun load() {
        val m__m = CloudSdkPatchBridge.m__m
        if (m__m != null && m__m.isRedirect("316a9c54", 1)) {
            m__m.invocationDispatch("316a9c54", 1, this, *EmptyArgs.EMPTY)
        }
    }

    override fun canCloudSdkPatchAlert(): Boolean {
        val m__m = CloudSdkPatchBridge.m__m
        // The index passed with the tag, not the method's position in the class, selects the slot:
        // canCloudSdkPatchAlert uses 3, while fetchCloudSdkPatch, declared after it, uses 2.
        if (m__m != null && m__m.isRedirect("316a9c54", 3)) {
            // A null or non-Boolean dispatch result makes this cast throw rather than falling back
            // to false.
            return m__m.invocationDispatch("316a9c54", 3, this, *EmptyArgs.EMPTY) as Boolean
        }
        return false
    }

    override fun fetchCloudSdkPatch(context: Context) {
        val m__m = CloudSdkPatchBridge.m__m
        if (m__m != null && m__m.isRedirect("316a9c54", 2)) {
            m__m.invocationDispatch("316a9c54", 2, this, context)
            return
        }
    }

    override fun showCloudSdkPatchDialogCallback() {
        val m__m = CloudSdkPatchBridge.m__m
        if (m__m != null && m__m.isRedirect("316a9c54", 4)) {
            m__m.invocationDispatch("316a9c54", 4, this, *EmptyArgs.EMPTY)
        }
    }

    override fun getCloudSdkPatchDialogConfig(): PatchDialogConfig? {
        val m__m = CloudSdkPatchBridge.m__m
        if (m__m != null && m__m.isRedirect("316a9c54", 5)) {
            // Casting to the nullable type lets a redirected call return null, just as the
            // fallback does.
            return m__m.invocationDispatch("316a9c54", 5, this, *EmptyArgs.EMPTY) as PatchDialogConfig?
        }
        return null
    }

    override fun saveCurrentSdkVersion(context: Context, currentSdkVersion: String) {
        val m__m = CloudSdkPatchBridge.m__m
        if (m__m != null && m__m.isRedirect("316a9c54", 6)) {
            // Unless the call is redirected, currentSdkVersion is not stored anywhere.
            m__m.invocationDispatch("316a9c54", 6, this, context, currentSdkVersion)
            return
        }
    }
}
