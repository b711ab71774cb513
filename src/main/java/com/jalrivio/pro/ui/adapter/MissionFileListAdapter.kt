/*
 * Lists mission files in a RecyclerView, showing each file's name followed by its size, and
 * reports taps on a row's name text to an optional listener together with the tapped File. Callers
 * swap the whole list through setData, which redraws every row.
 */
package com.jalrivio.pro.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalrivio.pro.R
import java.io.File

/**
 *
 * 航线规划
 */
class MissionFileListAdapter(
    var datas: List<File>,
    var context: Context?
) :
    RecyclerView.Adapter<MissionFileListAdapter.MissionFileListViewHolder>() {

    var listener: OnMissionItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MissionFileListViewHolder {
        val view =
            LayoutInflater.from(context).inflate(
                R.layout.item_mission_file,
                parent, false
            )
        return MissionFileListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: MissionFileListViewHolder, position: Int) {
        val file = datas[position]
        //文件长度
        val len = if (file.length() >= 1024) {
            file.length() / 1024
        } else {
            file.length()
        }
        val unit = if (file.length() >= 1024) "k" else "b"
        holder.tvFileName?.text = file.name + "\t    " + len + unit
        // The handler is set again on each bind, so it captures the file of the row being bound; a
        // tap does nothing when no listener is set.
        holder.tvFileName?.setOnClickListener {
            listener?.onItemClick(it, file)
        }
    }

    inner class MissionFileListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvFileName: TextView? = null

        init {
            tvFileName = itemView.findViewById(R.id.tv_file_name)
        }
    }

    fun setData(ds: List<File>) {
        this.datas = ds
        notifyDataSetChanged()
    }

    fun interface OnMissionItemClickListener {
        fun onItemClick(view: View, file: File)
    }
}
