package com.jalrivio.pro.ui.adapter

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalrivio.pro.R

/**
 * One row per found device, showing its name and address. The list is the caller's own instance,
 * which the caller changes in place before notifying.
 */
class BluetoothListAdapter(var datas: List<BluetoothDevice>, var context: Context?) : RecyclerView.Adapter<BluetoothListAdapter.BluetoothViewHolder>() {

    private var mOnItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BluetoothViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_bluetooth_device, parent, false)
        return BluetoothViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: BluetoothViewHolder, position: Int) {
        val device = datas[position]
        // A device that reports no name shows its address only.
        holder.tvName?.text = device.name ?: ""
        holder.tvAddress?.text = device.address
        // The listener is read at click time, so one set after binding still applies.
        holder.itemView.setOnClickListener {
            mOnItemClickListener?.onItemClick(device)
        }
    }

    fun setMOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    inner class BluetoothViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView? = itemView.findViewById(R.id.tv_name)
        var tvAddress: TextView? = itemView.findViewById(R.id.tv_address)
    }

    interface OnItemClickListener {
        fun onItemClick(bluetoothDevice: BluetoothDevice)
    }
}
