/*
 * Contract for the layout id, view setup and event binding that IBaseFragment calls once per
 * inflated view.
 */
package com.jalrivio.pro.base

interface IBaseViewListener {
    fun getLayoutId(): Int
    fun initView()
    fun bindViewEvent()
}
