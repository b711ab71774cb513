package com.jalrivio.pro.power

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.jalrivio.pro.R
import com.jalrivio.pro.power.treelist.Node

/**
 * Shows the imported KML/JSON routes as a tree. The flat node list is linked by pId into
 * parents and children; nodes above defaultExpandLevel start expanded. Tapping a row with
 * children opens or closes it; ticking a row ticks everything below it.
 */
@Suppress("UNCHECKED_CAST")
class KmlTreeRecyclerAdapter(
    rv: RecyclerView?,
    private val context: Context,
    nodes: List<Node<Int, *>>?,
    defaultExpandLevel: Int,
    private val iconExpand: Int,
    private val iconNoExpand: Int
) : RecyclerView.Adapter<KmlTreeRecyclerAdapter.TreeViewHolder>() {

    /**
     * Every node in tree order: each parent is followed by its subtree.
     */
    val allNodes: List<Node<Int, *>>
    /**
     * The nodes whose parents are all expanded, i.e. the rows shown.
     */
    private val visibleNodes = ArrayList<Node<Int, Any?>>()
    private var onTreeNodeClickListener: OnTreeNodeClickListener? = null

    init {
        allNodes = sortNodes((nodes ?: emptyList()) as List<Node<Int, Any?>>, defaultExpandLevel)
        refreshVisibleNodes()
    }

    /**
     * Links each node to the node whose id is its pId, then lists the roots, each followed by its
     * subtree.
     */
    private fun sortNodes(nodes: List<Node<Int, Any?>>, defaultExpandLevel: Int): List<Node<Int, Any?>> {
        nodes.forEach {
            it.parent = null
            it.children.clear()
        }
        for (parent in nodes) {
            for (child in nodes) {
                if (child !== parent && child.getpId() == parent.id) {
                    child.parent = parent
                    parent.children.add(child)
                }
            }
        }
        val sorted = ArrayList<Node<Int, Any?>>()
        nodes.filter { it.isRoot }.forEach { addNode(sorted, it, defaultExpandLevel) }
        return sorted
    }

    private fun addNode(sorted: ArrayList<Node<Int, Any?>>, node: Node<Int, Any?>, defaultExpandLevel: Int) {
        sorted.add(node)
        if (node.level < defaultExpandLevel) node.isExpand = true
        node.children.forEach { addNode(sorted, it, defaultExpandLevel) }
    }

    private fun refreshVisibleNodes() {
        visibleNodes.clear()
        (allNodes as List<Node<Int, Any?>>).forEach {
            if (it.isParentExpand) {
                it.icon = if (it.isLeaf) -1 else if (it.isExpand) iconExpand else iconNoExpand
                visibleNodes.add(it)
            }
        }
    }

    /**
     * Ticks or clears the node and everything below it.
     */
    private fun setChecked(node: Node<Int, Any?>, checked: Boolean) {
        node.isChecked = checked
        node.children.forEach { setChecked(it, checked) }
    }

    fun setOnTreeNodeClickListener(listener: OnTreeNodeClickListener) {
        onTreeNodeClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TreeViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_kml_tree, parent, false)
        return TreeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return visibleNodes.size
    }

    override fun onBindViewHolder(holder: TreeViewHolder, position: Int) {
        val node = visibleNodes[position]
        // Each level is indented by 20 dp.
        val indent = (node.level * 20 * context.resources.displayMetrics.density).toInt()
        holder.itemView.setPadding(indent, holder.itemView.paddingTop, holder.itemView.paddingRight, holder.itemView.paddingBottom)
        if (node.icon == -1) {
            holder.ivIcon?.visibility = View.INVISIBLE
        } else {
            holder.ivIcon?.visibility = View.VISIBLE
            holder.ivIcon?.setImageResource(node.icon)
        }
        holder.tvName?.text = node.name
        // detach the recycled holder's old listener so setting the state does not write into another node
        holder.cbNode?.setOnCheckedChangeListener(null)
        holder.cbNode?.isChecked = node.isChecked
        holder.cbNode?.setOnCheckedChangeListener { _, isChecked ->
            setChecked(node, isChecked)
            notifyDataSetChanged()
        }
        holder.itemView.setOnClickListener {
            if (!node.isLeaf) {
                node.isExpand = !node.isExpand
                refreshVisibleNodes()
                notifyDataSetChanged()
            }
            onTreeNodeClickListener?.onClick(node, holder.adapterPosition)
        }
    }

    inner class TreeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivIcon: ImageView? = itemView.findViewById(R.id.iv_icon)
        var cbNode: CheckBox? = itemView.findViewById(R.id.cb_node)
        var tvName: TextView? = itemView.findViewById(R.id.tv_name)
    }

    fun interface OnTreeNodeClickListener {
        fun onClick(node: Node<Int, *>, position: Int)
    }
}
