/*
 * Shows a list of GminaItem rows in a RecyclerView and tracks one highlighted row.
 * onCreateViewHolder inflates item_gmina, and onBindViewHolder fills four text views from the item
 * and sets the background from selectedPosition. Each holder's click listener updates that shared
 * selection, redraws the old and new rows, and passes the tapped item to onGminaSelected.
 */
package com.renberel.mapajury.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renberel.mapajury.R
import com.renberel.mapajury.data.GminaItem

import java.util.Locale

class GminaAdapter(
    private val gminas: List<GminaItem>,
    private val onGminaSelected: (GminaItem) -> Unit
) : RecyclerView.Adapter<GminaAdapter.GminaViewHolder>() {

    /**
     * Index of the highlighted row, or -1 when none is selected. Only the click listener changes
     * it, and every holder reads it through the inner class.
     */
    private var selectedPosition = -1
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GminaViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_gmina, parent, false)
        return GminaViewHolder(view)
    }

    override fun onBindViewHolder(holder: GminaViewHolder, position: Int) {
        val gmina = gminas[position]
        holder.gminaNumberText.text = gmina.gminaNumber
        
        // Format cave count using the resolved plural form
        holder.gminaCaveCountText.text = holder.itemView.context.resources.getQuantityString(
            R.plurals.caves_count,
            gmina.caves,
            gmina.caves
        )
        
        // Uses one decimal in the device locale, so sizeMB 12.06 shows as "12.1 MB", or "12,1 MB"
        // where a comma is the decimal separator.
        holder.gminaSizeText.text = String.format(Locale.getDefault(), "%.1f MB", gmina.sizeMB)
        holder.gminaLastUpdateText.text = holder.itemView.context.getString(
            R.string.last_update, 
            gmina.lastUpdateFormatted
        )
        
        // Handle selection
        if (selectedPosition == position) {
            // Both branches are needed because holders are recycled. Without clearing the
            // background, a reused view would keep an old highlight.
            holder.itemView.setBackgroundResource(R.color.selectedItemBackground)
        } else {
            holder.itemView.background = null
        }
    }

    override fun getItemCount(): Int = gminas.size

    inner class GminaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val gminaNumberText: TextView = view.findViewById(R.id.gminaNumberText)
        val gminaCaveCountText: TextView = view.findViewById(R.id.gminaCaveCountText)
        val gminaSizeText: TextView = view.findViewById(R.id.gminaSizeText)
        val gminaLastUpdateText: TextView = view.findViewById(R.id.gminaLastUpdateText)

        init {
            view.setOnClickListener {
                // This can be NO_POSITION while the row is being removed or laid out, so those
                // clicks are ignored.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val previousSelected = selectedPosition
                    selectedPosition = position
                    
                    // Notify previous and current positions
                    if (previousSelected != -1) {
                        // Rebinding the old row clears its highlight. For example, if row 2 is
                        // selected and row 5 is tapped, rows 2 and 5 both rebind.
                        notifyItemChanged(previousSelected)
                    }
                    notifyItemChanged(selectedPosition)
                    
                    // The callback also runs when the already selected row is tapped again.
                    onGminaSelected(gminas[position])
                }
            }
        }
    }
}
