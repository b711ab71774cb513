/*
 * List adapter for AbsListView widgets that inflates a layout once per recycled row, stores a
 * holder of type V in the row's tag, and hands each item to the subclass's covertView. Subclasses
 * provide the layout, holder creation and binding.
 */
package com.jalrivio.pro.base

import android.content.Context
import android.view.View
import android.view.ViewGroup

abstract class BaseAdapter<T, V>(private val context: Context, private val list: List<T>) : android.widget.BaseAdapter() {

    /**
     * A null convertView means a new row: inflate it, build the holder and tag it. A recycled row
     * reuses the tag, so getViewHolder runs once per row view.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        try {

            val holder: V?
            if (convertView == null) {
                convertView = View.inflate(context, getLayoutId(), null)
                holder = getViewHolder(convertView)
                convertView?.tag = holder
            } else {
                // Unchecked cast; the tag must be the holder set by this adapter.
                holder = convertView.tag as V?
            }
            if (holder != null) {
                covertView(getItem(position), holder, position)
            }
        } catch (e: Exception) {
        }

        return convertView
    }

    /**
     * Positions outside 0 until count throw here, not null.
     */
    override fun getItem(position: Int): T? {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun getViewHolder(view: View): V

    protected abstract fun covertView(bean: T?, holder: V, position: Int)
}
