/*
 * Shows mission files for multi-segment import. Tapping a name toggles whether that file is
 * loaded, and tapping the reverse label toggles its direction. Load state is kept in each
 * MissionFile's isLoad flag. That flag drives both the name's selected look and whether the
 * reverse label is visible. Taps are reported to the listener with the row position, and
 * setAllSelect and setData change the data and then redraw all rows.
 */
package com.jalrivio.pro.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalrivio.pro.R
import com.jalrivio.pro.bean.MissionFile

/**
 *
 * 多段导入航线列表适配器
 */
class MultipleFileImportEditListAdapter(
    var datas: List<MissionFile>,
    var context: Context?
) :
    RecyclerView.Adapter<MultipleFileImportEditListAdapter.MissionFileListViewHolder>() {

    var listener: OnMissionItemEventListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MissionFileListViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_multiple_file_import_edit,
            parent, false
        )
        return MissionFileListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: MissionFileListViewHolder, position: Int) {
        val missionFile = datas[position]
        // The file is nullable, so a missing file shows the text null, because toString on a null
        // reference returns that word.
        holder.tvFileName?.text = missionFile.file?.name.toString()
        holder.tvFileName?.isSelected = missionFile.isLoad
        if (missionFile.isLoad) {
            holder.tvReverse?.visibility = View.VISIBLE
            holder.tvReverse?.isSelected = missionFile.isReverse
        } else {
            holder.tvReverse?.visibility = View.GONE
        }
        holder.tvFileName?.setOnClickListener {
            // The new state is written into the data item before notifyItemChanged, so the rebind
            // shows or hides the reverse label to match.
            it.isSelected = !it.isSelected
            missionFile.isLoad = it.isSelected
            listener?.load(it.isSelected, position)
            notifyItemChanged(position)
        }
        //反转
        holder.tvReverse?.setOnClickListener {
            // The reverse state is flipped on the view itself and handed to the listener with the
            // row position.
            val isSelect = !it.isSelected
            it.isSelected = isSelect
            listener?.reserve(isSelect, position)
        }
    }

    inner class MissionFileListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvFileName: TextView? = null

        var tvReverse: TextView? = null

        init {
            tvFileName = itemView.findViewById(R.id.tv_file_name)
            tvReverse = itemView.findViewById(R.id.tv_reverse)
        }
    }

    fun setData(ds: List<MissionFile>) {
        this.datas = ds
        notifyDataSetChanged()
    }

    fun setAllSelect(isSelect: Boolean, position: Int) {
        // Every item except the one at position gets isLoad set to isSelect, and that item keeps
        // its own state. For example, with three items and position 1, only items 0 and 2 change.
        datas.forEachIndexed { index, reserve ->
            if (index != position) {
                reserve.isLoad = isSelect
            }
        }
        notifyDataSetChanged()
    }

    interface OnMissionItemEventListener {
        fun load(isChecked: Boolean, position: Int)
        fun delete(position: Int)
        fun reserve(isChecked: Boolean, position: Int)
    }
}
