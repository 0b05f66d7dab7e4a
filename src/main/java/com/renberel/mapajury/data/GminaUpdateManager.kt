/*
 * Runs the per-gmina offline data workflow as a chain of dialogs on top of OfflineDataManager. A
 * selection list built from the manager's statistics hands back a two-digit gmina number through a
 * callback. Confirmation prompts for update, download or delete call onConfirm only when the
 * positive button is pressed, so a caller can link them to the start and delete methods. The two
 * start methods show a progress dialog, run the manager's update or download inside the lifecycle
 * scope, feed its progress into that dialog's views and finish with a result dialog. The only
 * state kept between calls is the progressDialog field.
 */
package com.renberel.mapajury.data

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renberel.mapajury.R
import com.renberel.mapajury.adapters.GminaAdapter
import java.util.Locale
import kotlinx.coroutines.launch

class GminaUpdateManager(
    private val context: Context,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val offlineDataManager: OfflineDataManager
) {
    /**
     * Holds only the most recently started progress dialog. Each start method replaces it, and
     * each completion callback dismisses the dialog that its own start showed.
     */
    private var progressDialog: AlertDialog? = null
    
    /**
     * Shows a dialog for choosing a gmina to update or download
     */
    fun showGminaSelectionDialog(isUpdate: Boolean, onGminaSelected: (String) -> Unit) {
        // Statistics are read once and used twice: to build the items for gminas that have stats,
        // and to skip those numbers when placeholders are added for downloading.
        val stats = offlineDataManager.getStatistics()
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_gmina_selection, null)
        
        val dialogTitle = dialogView.findViewById<TextView>(R.id.dialogTitle)
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.gminaRecyclerView)
        val cancelButton = dialogView.findViewById<Button>(R.id.btnCancel)
        val confirmButton = dialogView.findViewById<Button>(R.id.btnConfirm)
        
        // Set dialog title based on whether we're updating or downloading
        dialogTitle.text = context.getString(
            if (isUpdate) R.string.select_gmina_update else R.string.select_gmina_download
        )
        
        // Prepare gmina items
        val gminaItems = mutableListOf<GminaItem>()
        
        // Add all gminas that have statistics
        stats.gminaStats.forEach { (gminaNumber, gminaStats) ->
            val isDownloaded = offlineDataManager.isGminaDownloaded(gminaNumber)
            // Downloaded state and the update recommendation come from separate manager queries
            // per gmina, not from the statistics object.
            val updateRecommended = offlineDataManager.isGminaUpdateRecommended(gminaNumber)
            
            gminaItems.add(
                GminaItem(
                    gminaNumber = gminaNumber,
                    caves = gminaStats.caves,
                    files = gminaStats.files,
                    sizeMB = gminaStats.sizeMB,
                    lastUpdateTime = gminaStats.lastUpdateTime,
                    lastUpdateFormatted = gminaStats.lastUpdateTimeFormatted,
                    isDownloaded = isDownloaded,
                    updateRecommended = updateRecommended
                )
            )
        }
        
        // If downloading, add all possible gminas (01-50) that aren't already in the list
        if (!isUpdate) {
            // Builds candidate numbers as zero-padded two-digit strings, e.g. i = 7 gives "07".
            // Locale.US keeps the digits ASCII. The containsKey check below finds existing entries
            // only if the statistics keys use this same padded form.
            for (i in 1..50) {
                val gminaNumber = String.format(Locale.US, "%02d", i)
                
                // Skip if already in our list
                if (stats.gminaStats.containsKey(gminaNumber)) {
                    // Skipping numbers already in the list keeps each gmina to a single entry, so
                    // real statistics win over the placeholder.
                    continue
                }
                
                // A placeholder for a gmina with no statistics has zero counts and size, "never"
                // as its update text, is not downloaded and has an update recommended.
                gminaItems.add(
                    GminaItem(
                        gminaNumber = gminaNumber,
                        caves = 0,
                        files = 0,
                        sizeMB = 0.0,
                        lastUpdateTime = 0L,
                        lastUpdateFormatted = context.getString(R.string.never),
                        isDownloaded = false,
                        updateRecommended = true
                    )
                )
            }
        } else {
            // For updates, remove any gminas not downloaded
            gminaItems.removeAll { !it.isDownloaded }
        }
        
        // Sort gminas by number
        if (gminaItems.size > 1) {
            // Sorting compares strings, which matches numeric order only while every number has
            // two digits, e.g. "09" comes before "10".
            gminaItems.sortBy { it.gminaNumber }
        }
        
        // Create adapter and attach to RecyclerView
        var selectedGmina: GminaItem? = null
        // The click callback stores the chosen item in the captured local variable and enables
        // Confirm. That variable is the only link between the list and the Confirm button.
        val adapter = GminaAdapter(gminaItems) { gminaItem ->
            selectedGmina = gminaItem
            confirmButton.isEnabled = true
        }
        
        // A vertical linear layout manager is set before the adapter so the list can lay itself
        // out.
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        
        // Disable confirm button until user selects a gmina
        confirmButton.isEnabled = false
        
        // Create dialog
        val builder = AlertDialog.Builder(context)
            .setView(dialogView)
            .setCancelable(true)
        
        // The dialog is created before the listeners are attached, because Cancel and Confirm live
        // inside the custom view and their handlers need this dialog reference to dismiss it.
        val dialog = builder.create()
        
        cancelButton.setOnClickListener {
            dialog.dismiss()
        }
        
        // Confirm stays disabled until an item is tapped. The let also ignores a click when
        // nothing is selected.
        confirmButton.setOnClickListener {
            selectedGmina?.let {
                // The caller's callback runs before the dialog is dismissed, with only the gmina
                // number, not the whole item.
                onGminaSelected(it.gminaNumber)
                dialog.dismiss()
            }
        }
        
        // Showing the dialog returns at once. The result arrives later through onGminaSelected,
        // and only if the user confirms.
        dialog.show()
    }
    
    /**
     * Confirmation dialog for gmina update
     */
    fun confirmGminaUpdate(gminaNumber: String, onConfirm: () -> Unit) {
        // A gmina missing from the statistics still gets a prompt, with "never", 0 files and 0.0
        // MB.
        val stats = offlineDataManager.getStatistics().gminaStats[gminaNumber]
        val lastUpdateStr = stats?.lastUpdateTimeFormatted ?: context.getString(R.string.never)
        val fileCount = stats?.files ?: 0
        val sizeMB = stats?.sizeMB ?: 0.0
        
        // sizeMB is passed as a raw Double here, while confirmGminaDelete formats it to two
        // decimals before passing it.
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.update_gmina_confirm_title, gminaNumber))
            .setMessage(context.getString(
                R.string.update_gmina_confirm_message,
                gminaNumber,
                fileCount,
                sizeMB,
                lastUpdateStr
            ))
            .setPositiveButton(context.getString(R.string.update)) { _, _ -> 
                onConfirm() 
            }
            .setNegativeButton(context.getString(R.string.cancel), null)
            .show()
    }
    
    /**
     * Confirmation dialog for gmina download
     */
    fun confirmGminaDownload(gminaNumber: String, onConfirm: () -> Unit) {
        // Unlike the update prompt, no statistics are read; the message only receives the gmina
        // number.
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.download_gmina_confirm_title, gminaNumber))
            .setMessage(context.getString(
                R.string.download_gmina_confirm_message,
                gminaNumber
            ))
            .setPositiveButton(context.getString(R.string.download)) { _, _ -> 
                onConfirm() 
            }
            .setNegativeButton(context.getString(R.string.cancel), null)
            .show()
    }
    
    /**
     * Start updating a specific gmina
     */
    fun startGminaUpdate(gminaNumber: String) {
        // Dismiss a progress dialog that is still showing
        if (progressDialog?.isShowing == true) {
            // Only the dialog is closed. Any update or download it was tracking keeps running, and
            // its own completion callback still dismisses its captured dialog.
            progressDialog?.dismiss()
        }
        
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_download_progress, null)
        val progressBar = dialogView.findViewById<ProgressBar>(R.id.progressBar)
        val statusText = dialogView.findViewById<TextView>(R.id.statusText)
        val progressText = dialogView.findViewById<TextView>(R.id.progressText)
        
        statusText.text = context.getString(R.string.updating_gmina_data, gminaNumber)
        progressBar.progress = 0
        progressText.text = context.getString(R.string.progress_percentage, 0)
        
        // Back and outside taps cannot close it. The Cancel button's handler only dismisses the
        // dialog and does nothing else.
        progressDialog = AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.updating_gmina, gminaNumber))
            .setView(dialogView)
            .setCancelable(false)
            .setNegativeButton(context.getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
        
        progressDialog?.show()
        // This dialog is captured in a local so that onComplete closes this exact dialog even
        // after a later start has replaced progressDialog.
        val updateDialog = progressDialog
        
        // Start the update process
        lifecycleScope.launch {
            // The call runs in a coroutine tied to the lifecycle scope, so it stops when that
            // lifecycle is destroyed. The progress and completion callbacks update the views
            // inflated above.
            offlineDataManager.updateGminaData(
                gminaNumber = gminaNumber,
                onProgress = { progress, message ->
                    progressBar.progress = progress
                    progressText.text = context.getString(R.string.progress_percentage, progress)
                    
                    statusText.text = if (message.isNotEmpty()) {
                        // A non-empty progress message is shown inside the updating-file text. An
                        // empty one restores the generic status line for this gmina.
                        context.getString(R.string.updating_file, message)
                    } else {
                        context.getString(R.string.updating_gmina_data, gminaNumber)
                    }
                },
                onComplete = { success, message ->
                    updateDialog?.dismiss()
                    
                    if (success) {
                        // Show success message using the provided message or a default one
                        val displayMessage = message ?: context.getString(R.string.gmina_update_success, gminaNumber)
                        // A null message from the manager falls back to the default success text
                        // with the gmina number. A non-null message, even an empty one, is shown
                        // as is.
                        AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.update_complete))
                            .setMessage(displayMessage)
                            .setPositiveButton(context.getString(R.string.ok), null)
                            .show()
                    } else {
                        // Show error message using the provided message or a default one
                        val errorMessage = message ?: context.getString(R.string.gmina_update_error)
                        // The failure dialog falls back in the same way, but its default error
                        // text takes no gmina number.
                        AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.update_error))
                            .setMessage(errorMessage)
                            .setPositiveButton(context.getString(R.string.ok), null)
                            .show()
                    }
                }
            )
        }
    }
    
    /**
     * Start downloading a specific gmina
     */
    fun startGminaDownload(gminaNumber: String) {
        // Dismiss a progress dialog that is still showing
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
        
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_download_progress, null)
        val progressBar = dialogView.findViewById<ProgressBar>(R.id.progressBar)
        val statusText = dialogView.findViewById<TextView>(R.id.statusText)
        val progressText = dialogView.findViewById<TextView>(R.id.progressText)
        
        statusText.text = context.getString(R.string.downloading_gmina_data, gminaNumber)
        progressBar.progress = 0
        progressText.text = context.getString(R.string.progress_percentage, 0)
        
        progressDialog = AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.downloading_gmina, gminaNumber))
            .setView(dialogView)
            .setCancelable(false)
            .setNegativeButton(context.getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
        
        progressDialog?.show()
        val downloadDialog = progressDialog
        
        // Start the download process
        lifecycleScope.launch {
            // This mirrors startGminaUpdate but calls downloadGminaData and uses the download
            // strings; the captured downloadDialog plays the same role as updateDialog.
            offlineDataManager.downloadGminaData(
                gminaNumber = gminaNumber,
                onProgress = { progress, message ->
                    progressBar.progress = progress
                    progressText.text = context.getString(R.string.progress_percentage, progress)
                    
                    statusText.text = if (message.isNotEmpty()) {
                        // A non-empty message goes into the downloading-file text. An empty one
                        // shows the generic downloading line for this gmina.
                        context.getString(R.string.downloading_file, message)
                    } else {
                        context.getString(R.string.downloading_gmina_data, gminaNumber)
                    }
                },
                onComplete = { success, message ->
                    downloadDialog?.dismiss()
                    
                    if (success) {
                        // Show success message using the provided message or a default one
                        val displayMessage = message ?: context.getString(R.string.gmina_download_success, gminaNumber)
                        // A null message falls back to the download success text with the gmina
                        // number.
                        AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.download_complete))
                            .setMessage(displayMessage)
                            .setPositiveButton(context.getString(R.string.ok), null)
                            .show()
                    } else {
                        // Show error message using the provided message or a default one
                        val errorMessage = message ?: context.getString(R.string.gmina_download_error)
                        // A null message falls back to the generic download error text.
                        AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.download_error))
                            .setMessage(errorMessage)
                            .setPositiveButton(context.getString(R.string.ok), null)
                            .show()
                    }
                }
            )
        }
    }
    
    /**
     * Confirmation dialog for gmina deletion
     */
    fun confirmGminaDelete(gminaNumber: String, onConfirm: () -> Unit) {
        val stats = offlineDataManager.getStatistics().gminaStats[gminaNumber]
        // The size is formatted to two decimals with Locale.US, e.g. 3.14159 becomes "3.14".
        // Missing statistics give "0.00", 0 files and 0 caves.
        val sizeMB = String.format(Locale.US, "%.2f", stats?.sizeMB ?: 0.0)
        val fileCount = stats?.files ?: 0
        val caveCount = stats?.caves ?: 0
        
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.delete_gmina_confirm_title, gminaNumber))
            .setMessage(context.getString(
                R.string.delete_gmina_confirm_message,
                gminaNumber,
                sizeMB, // already formatted before being passed as an argument
                fileCount,
                caveCount
            ))
            .setPositiveButton(context.getString(R.string.delete)) { _, _ -> 
                onConfirm() 
            }
            .setNegativeButton(context.getString(R.string.cancel), null)
            .show()
    }
    
    /**
     * Delete all data for a specific gmina
     */
    fun deleteGminaData(gminaNumber: String) {
        // Deletion runs synchronously on the calling thread with no progress dialog; the manager's
        // Boolean result alone picks which dialog follows.
        val success = offlineDataManager.deleteGminaData(gminaNumber)
        
        if (success) {
            // The success dialog names the gmina. Any screen state that depends on the deleted
            // data is not refreshed here.
            AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.delete_complete))
                .setMessage(context.getString(R.string.gmina_delete_success, gminaNumber))
                .setPositiveButton(context.getString(R.string.ok), null)
                .show()
        } else {
            // The failure dialog also names the gmina but gives no reason, because the manager
            // returns only a Boolean.
            AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.delete_error))
                .setMessage(context.getString(R.string.gmina_delete_error, gminaNumber))
                .setPositiveButton(context.getString(R.string.ok), null)
                .show()
        }
    }
}
