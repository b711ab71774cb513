/*
 * Shows parameter type items as a list of text labels, with selected items in blue and the rest in
 * white. A tap passes the item to the listener. The adapter never changes selection itself, so the
 * caller updates isSelect and calls setData to redraw every row.
 */
package com.jalrivio.pro.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalrivio.pro.R
import com.jalrivio.pro.bean.ParameterTypeItem

class ParamTypeAdapter(var datas: List<ParameterTypeItem>,
                       var context: Context?,
                       val onItemClick: ParamTypeItemListener) : RecyclerView.Adapter<ParamTypeAdapter.ParamTypeViewHolder>() {
    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParamTypeViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_param_type, parent, false)
        return ParamTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: ParamTypeViewHolder, position: Int) {
        val item = datas[position]
        holder.tvParamType?.text = item.name
        // With a null context the colour step is skipped, so a recycled row keeps whatever colour
        // it last had.
        if (context != null)
            holder.tvParamType?.setTextColor(context!!.getColor(if (item.isSelect) R.color.blue else R.color.white))
        // This is set again on each bind so the listener captures the item now in this row, not
        // one the holder showed earlier.
        holder.tvParamType?.setOnClickListener {
            onItemClick.onTypeItemClick(item)
        }
    }

    fun setData(ds: List<ParameterTypeItem>) {
        this.datas = ds
        notifyDataSetChanged()
    }

    inner class ParamTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvParamType: TextView? = itemView.findViewById(R.id.tv_param_type)
    }


    interface ParamTypeItemListener {
        fun onTypeItemClick(param: ParameterTypeItem)
    }
}
