/*
 * Lists files by name in item_firmware_file rows and reports a tapped row's view and File to an
 * optional listener. The list may be null, which shows no rows, and setData swaps in a new list
 * and redraws everything.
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

class SelectFileAdapter(var datas: List<File>?, var context: Context?) : RecyclerView.Adapter<SelectFileAdapter.FileViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_firmware_file, parent, false)
        return FileViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas?.size?:0
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val file = datas?.get(position)
        holder.tvInfo?.text = file?.name.toString()
        holder.tvInfo?.setOnClickListener {
            // The listener is read when the row is tapped, not when it is bound, so one registered
            // after binding still receives taps. With no listener set, a tap does nothing.
            if (mOnItemClickListener != null && file!=null)
                    if (holder.tvInfo != null)
                        mOnItemClickListener!!.onItemClick(holder.tvInfo!!, file)

        }
    }
    fun setData(fs: List<File>) {
        this.datas = fs
        notifyDataSetChanged()
    }
    var mOnItemClickListener: OnItemClickListener? = null
    inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvInfo:TextView ?=itemView.findViewById(R.id.tv_name)
    }

    interface OnItemClickListener {
        /**
         * Despite its name, the second argument is the tapped File itself.
         */
        fun onItemClick(view: View, position: File)
    }
    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener= listener
    }
}
