/*
 * Shows a pre-takeoff checklist of Verify items, with each row giving its type label and a result
 * drawn from its state. onBindViewHolder picks one of the state helpers, and checkSuccess passes
 * rows 4 and 5 on to satelliteNum and electricQuantity. Those two replace the success icon with a
 * count or a battery gauge. Row meaning is tied to list position, so the caller's list order must
 * match these indices. setData replaces the whole list and redraws every row.
 */
package com.jalrivio.pro.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jalrivio.pro.R
import com.jalrivio.pro.bean.Verify
import com.jalrivio.pro.ui.widget.BatteryView

class TakeOffTestAdapter(var datas: ArrayList<Verify>, var context: Context?) : RecyclerView.Adapter<TakeOffTestAdapter.TakeOffTestViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TakeOffTestViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_take_off_test, parent, false)
        return TakeOffTestViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: TakeOffTestViewHolder, position: Int) {
        holder.tvTestType?.text = datas[position].type
        val state = datas[position].state
        // State 0 shows the not-checked label, 1 success, 2 failure and 3 the check_in icon. A
        // recycled holder may still show another row's battery, icon or count, so the battery is
        // hidden first (only row 5's success shows it) and state 0 resets the label and icon.
        holder.bvBattery?.visibility = View.GONE
        // A state outside 0 to 3 matches no branch, so the label and icon stay as the recycled
        // holder last set them.
        when (state) {
            0 -> {
                holder.tvDidNotCheck?.visibility = View.VISIBLE
                holder.tvDidNotCheck?.text = holder.notCheckedText
                holder.ivCheckTheResults?.visibility = View.GONE
            }
            1 -> {
                checkSuccess(holder, position)
            }
            2 -> {
                checkFailure(holder)
            }
            3 -> {
                checkIn(holder)
            }
        }

    }

    /**
     * Hides both the label and the icon so the battery gauge stands alone, showing the item's
     * battery value as its power.
     */
    private fun electricQuantity(holder: TakeOffTestViewHolder, position: Int) {
        holder.tvDidNotCheck?.visibility = View.GONE
        holder.ivCheckTheResults?.visibility = View.GONE
        holder.bvBattery?.visibility = View.VISIBLE
        holder.bvBattery?.power = datas[position].battery

    }

    /**
     * Reuses the not-checked label to show the satellite count: a num of 8 shows as 8 followed by
     * a fixed suffix.
     */
    private fun satelliteNum(holder: TakeOffTestViewHolder, position: Int) {
        holder.tvDidNotCheck?.visibility = View.VISIBLE
        holder.ivCheckTheResults?.visibility = View.GONE
        holder.tvDidNotCheck?.text = datas[position].num.toString() + "个"
    }

    /**
     * The success icon is set first and then hidden again by the helper for rows 4 and 5. Those
     * rows therefore show a count or a gauge instead of the icon.
     */
    private fun checkSuccess(holder: TakeOffTestViewHolder, position: Int) {
        holder.tvDidNotCheck?.visibility = View.GONE
        holder.ivCheckTheResults?.visibility = View.VISIBLE
        holder.ivCheckTheResults?.setImageResource(com.jalrivio.pro.R.drawable.check_success)
        // Row 4 shows the satellite count, row 5 the battery level
        when (position) {
            4 -> satelliteNum(holder, position)
            5 -> electricQuantity(holder, position)
        }

    }

    private fun checkIn(holder: TakeOffTestViewHolder) {
        holder.tvDidNotCheck?.visibility = View.GONE
        holder.ivCheckTheResults?.visibility = View.VISIBLE
        holder.ivCheckTheResults?.setImageResource(com.jalrivio.pro.R.drawable.check_in)
    }

    private fun checkFailure(holder: TakeOffTestViewHolder) {
        holder.tvDidNotCheck?.visibility = View.GONE
        holder.ivCheckTheResults?.visibility = View.VISIBLE
        holder.ivCheckTheResults?.setImageResource(com.jalrivio.pro.R.drawable.check_failure)
    }

    /**
     * Keeps a reference to the given list rather than a copy, so later changes to that list show
     * on the next bind.
     */
    fun setData(ds: ArrayList<Verify>) {
        this.datas = ds
        notifyDataSetChanged()
    }

    /**
     * Looks up its views once when the holder is created. Any of them may be null if the layout
     * lacks that id, which is why the binding code uses safe calls.
     */
    inner class TakeOffTestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTestType: TextView? = itemView.findViewById(R.id.test_type)
        var tvDidNotCheck: TextView? = itemView.findViewById(R.id.did_not_check)
        // the layout's not-checked text, before a satellite count replaces it
        val notCheckedText: CharSequence? = tvDidNotCheck?.text
        var ivCheckTheResults: ImageView? = itemView.findViewById(R.id.check_the_results)
        var bvBattery: BatteryView? = itemView.findViewById(R.id.battery)
    }
}
