/*
 * Feeds a spinner-style list from a list of any type, showing each value's toString in a single
 * text row and using the position as the item id.
 */
package com.jalrivio.pro.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.jalrivio.pro.R
import com.jalrivio.pro.utils.LogUtil

class NiceSpinnerAdapter<T>(var context: Context?, var list: List<T>) : BaseAdapter() {

    override fun getItem(position: Int): T {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        LogUtil.d("NiceSpinnerAdapter", "" + list.size)
        return list.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val v: View
        val holder: ViewHolder?
        if (convertView == null) {
            v = View.inflate(context, R.layout.adp_mount_t2, null)
            holder = ViewHolder(v.findViewById(R.id.tv_mount_item))
            v.tag = holder
        } else {
            v = convertView
            holder = v.tag as ViewHolder?
        }
        holder?.tv?.text = getItem(position).toString()
        return v
    }

    class ViewHolder(tv: TextView) {
        var tv: TextView = tv

    }
}
