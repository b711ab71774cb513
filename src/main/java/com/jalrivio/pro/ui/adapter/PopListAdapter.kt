/*
 * Binds a list of strings into popup_list_item rows through the project's BaseAdapter. It supplies
 * the layout id, a holder built from an inflated view, and the step that puts one string into the
 * holder's text view.
 */
package com.jalrivio.pro.ui.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseAdapter

class PopListAdapter(context: Context, list: List<String>) : BaseAdapter<String, PopListAdapter.ViewHolder>(context, list) {


    override fun covertView(bean: String?, holder: ViewHolder, position: Int) {
        holder.tv?.text = bean
    }

    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun getLayoutId(): Int {
        return R.layout.popup_list_item
    }

    inner class ViewHolder(view: View) {
        var tv: TextView? = null

        init {
            tv = view.findViewById(R.id.tv_item)
        }
    }
}
