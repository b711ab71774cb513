/*
 * Lists mission files for multi-segment planning, each row with its name, its size and a checkbox
 * bound to the item's isSelect flag. Checking a box writes straight back into the data list, so
 * the caller reads the selection from the MissionFile objects it passed in. setData swaps the list
 * and redraws all rows.
 */
package com.jalrivio.pro.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.jalrivio.pro.R
import com.jalrivio.pro.bean.MissionFile
import java.io.File

/**
 *
 * 多段航线规划
 */
class MultipleMissionFileListAdapter(var datas: List<MissionFile>, var context: Context?) :
    RecyclerView.Adapter<MultipleMissionFileListAdapter.MissionFileListViewHolder>() {

    var listener: OnMissionItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MissionFileListViewHolder {
        val view =
            LayoutInflater.from(context).inflate(
                R.layout.item_multiple_mission_file,
                parent,
                false
            )
        return MissionFileListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: MissionFileListViewHolder, position: Int) {
        val missionFile = datas[position]
        val file = missionFile.file
        //文件长度
        val len =  file?.length()?.let {
            val rs = if (it >= 1024) {
                it / 1024
            } else {
                it
            }
            rs
        }?:0
        val unit = if ((file?.length() ?: 0L) >= 1024) "k" else " b"
        holder.tvFileName?.text = file?.name + "\t    " + len + unit
        // detach the recycled holder's old listener so setting the state does not write into another item
        holder.cbCheckBox?.setOnCheckedChangeListener(null)
        holder.cbCheckBox?.isChecked = missionFile.isSelect
        // The new listener captures this bind's position, so later toggles update the item that
        // this row now shows.
        holder.cbCheckBox?.setOnCheckedChangeListener { _, isChecked -> datas[position].isSelect=isChecked }
    }

    inner class MissionFileListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvFileName: TextView? = null
        var cbCheckBox: CheckBox? = null

        init {
            tvFileName = itemView.findViewById(R.id.tv_file_name)
            cbCheckBox = itemView.findViewById(R.id.cb_file)
        }
    }

    fun setData(ds: List<MissionFile>) {
        this.datas = ds
        notifyDataSetChanged()
    }

    interface OnMissionItemClickListener {
        fun onItemClick(view: View, file: File)
    }
}
