package com.jalrivio.pro.power.treelist;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a tree shown as a list. Nodes arrive flat, each naming its parent by pId; the tree
 * adapter links them (parent / children), and the level follows from the parent chain. bean is the
 * payload the entry stands for.
 *
 * @param <T> type of id and pId
 * @param <B> type of the payload
 */
public class Node<T, B> {
    private T id;
    /**
     * Id of the parent node; a node whose pId matches no id is a root.
     */
    private T pId;
    private String name;
    private B bean;
    private boolean isExpand = false;
    private boolean isChecked = false;
    /**
     * Expand / collapse icon resource, -1 for a leaf.
     */
    private int icon = -1;
    private Node<T, B> parent;
    private List<Node<T, B>> children = new ArrayList<>();

    public Node() {
    }

    public Node(T id, T pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public Node(T id, T pId, String name, B bean) {
        this(id, pId, name);
        this.bean = bean;
    }

    public T getId() {
        return id;
    }

    public void setId(T id) {
        this.id = id;
    }

    public T getpId() {
        return pId;
    }

    public void setpId(T pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public B getBean() {
        return bean;
    }

    public void setBean(B bean) {
        this.bean = bean;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * Collapsing a node also collapses everything below it.
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node<T, B> child : children) {
                child.setExpand(false);
            }
        }
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Node<T, B> getParent() {
        return parent;
    }

    public void setParent(Node<T, B> parent) {
        this.parent = parent;
    }

    public List<Node<T, B>> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * Roots are level 0, their children 1, and so on.
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /**
     * True when every node above this one is expanded, i.e. the node is visible.
     */
    public boolean isParentExpand() {
        return parent == null || (parent.isExpand() && parent.isParentExpand());
    }

    @Override
    public String toString() {
        return "Node{id=" + id + ", pId=" + pId + ", name='" + name + "', checked=" + isChecked
                + ", bean=" + bean + "}";
    }
}
