/*
 * Runs one of six posted actions, picked by the mode fixed at construction; what target, payload
 * and index mean depends on that mode. Modes 0 to 2 feed a result into a result registry, mode 3
 * swaps a new entry list into an activity's adapter through a DiffUtil diff, mode 4 updates a
 * queue status label, and any other mode shows a toast. The fields never change after
 * construction, so each instance performs one action each time it runs.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.view.View
import androidx.recyclerview.widget.DiffUtil
import com.solnolia.skinff.GlueModCreatorActivity

class DispatchRunnable : Runnable {
    val mode: Int
    val target: Any?
    val payload: Any?
    val index: Int

    /**
     * Callers must pair each mode with the matching target and payload types, because run casts
     * them unchecked and a mismatch throws ClassCastException.
     */
    constructor(target: Any?, index: Int, mode: Int, payload: Any?) {
        this.mode = mode
        this.target = target
        this.payload = payload
        this.index = index
    }

    /**
     * Builds the toast case; durationMs travels in index and reaches ToastHelper.show unchanged.
     */
    constructor(context: Context?, filePath: String?, durationMs: Int) {
        this.mode = 5
        this.target = context
        this.payload = filePath
        this.index = durationMs
    }

    override fun run() {
        when (mode) {
            0 -> {
                // Delivers the result to a waiting callback, or keeps it until one is registered
                val registry = target as ResultRegistryImpl
                val result = (payload as ResultHolder).result
                // Index is the request code; if the registry has no key for it, the result is
                // silently dropped.
                val key = registry.keys.get(index)
                if (key == null) {
                    return
                }

                val callbackRecord = registry.callbacks[key]
                // Without a live callback the result is stored under the key in results, and the
                // key is removed from pendingResults.
                if (callbackRecord == null || callbackRecord.callback == null) {
                    registry.pendingResults.remove(key)
                    registry.results.put(key, result)
                    return
                }

                val callback = callbackRecord.callback
                // The callback fires only if the key was still in launched; removing it makes
                // delivery one-shot, so a second run for the same key does nothing.
                if (registry.launched.remove(key)) {
                    callback!!.onResult(result)
                }
                return
            }

            1 -> {
                val registry = target as ResultRegistryImpl
                // Reports a failed intent-sender launch as result code 0, which is
                // Activity.RESULT_CANCELED, with the exception attached as an extra.
                val e = payload as IntentSender.SendIntentException?
                registry.onActivityResult(
                    index, 0,
                    Intent()
                        .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra(
                            "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                            e
                        )
                )
                return
            }

            // Forwards payload unchanged as the result for request code index.
            2 -> {
                (target as ResultDispatcher).registry.dispatchResult(
                    index,
                    payload
                )
                return
            }

            3 -> {
                val activity = target as GlueModCreatorActivity?
                val entries = payload as MutableList<ArchiveEntry?>?
                // Only applies the list if it belongs to the latest request
                if (activity!!.canUpdateUi()
                    && index == activity.loadGeneration
                ) {
                    val adapter = activity.managerAdapter!!
                    // This is the adapter's own backing list, so it is edited in place rather than
                    // replaced.
                    val oldList: MutableList<EntryFlagPair?> = adapter.items!!
                    val newList: MutableList<EntryFlagPair> =
                        ArrayList<EntryFlagPair>()
                    // A null list yields an empty newList, which clears the adapter and passes 0
                    // to updateManagerVisibility.
                    if (entries != null) {
                        for (release in entries) {
                            // Each entry is paired with its installed state as checked at this
                            // moment.
                            newList.add(
                                EntryFlagPair(
                                    release,
                                    ShizukuModInstaller.isInstalled(
                                        adapter.context,
                                        release
                                    )
                                )
                            )
                        }
                    }
                    // The diff is computed before the backing list is replaced and dispatched
                    // after it, so the change notifications match the new contents.
                    val diff = DiffUtil.calculateDiff(ItemDiffCallback(adapter, newList))
                    oldList.clear()
                    oldList.addAll(newList)
                    diff.dispatchUpdatesTo(adapter)
                    activity.updateManagerVisibility(newList.size)
                    return
                }
                return
            }

            4 -> {
                val holder = target as MainScreenHolder?
                val status = payload as String?
                if (holder != null) {
                    val activity = holder.activity
                    if (activity.queueView != null) {
                        // Hides the status line when idle with an empty queue
                        if (index <= 0 && (status == null || status == "Sẵn sàng")) {
                            activity.queueView.setVisibility(View.GONE)
                            return
                        } else {
                            activity.queueView.setVisibility(View.VISIBLE)
                            activity.queueView.setText(
                                "" + status + (if (index > 0) MessageFormatter.format(
                                    index,
                                    " · còn "
                                ) else "")
                            )
                            return
                        }
                    } else {
                        return
                    }
                } else {
                    return
                }
            }

            else -> {
                val context = target as Context?
                val message = payload as String?
                ToastHelper.cancel()
                ToastHelper.show(context, message, index)
                return
            }
        }
    }
}
