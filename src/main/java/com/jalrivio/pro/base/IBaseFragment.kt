/*
 * Base for fragments that inflate their layout once, keep that view across recreations, and run
 * initView and bindViewEvent a single time, either when the activity is created or when the
 * fragment is first shown. Subclasses supply these through IBaseViewListener and can react to show
 * and hide.
 */
package com.jalrivio.pro.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class IBaseFragment : Fragment(), IBaseViewListener, View.OnClickListener {
    protected var mInflater: LayoutInflater? = null
    protected var mView: View? = null
    protected var visible = false
    /**
     * -1 means no view yet, 0 means inflated but not initialised, and 1 means initView and
     * bindViewEvent have run.
     */
    private var isInitView = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mInflater = inflater
        // Returns the cached view, so a fragment that comes back does not inflate again or rerun
        // initialisation.
        if (mView != null) return mView
        mView = inflater?.inflate(getLayoutId(), null)
        isInitView = 0
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        lazyLoad()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        visible = !hidden
        // Showing before the view exists falls to onInvisible, the same as hiding.
        if (visible && isInitView != -1) {
            onVisible()
        } else onInvisible()
    }

    protected open fun onVisible() {
        lazyLoad()
    }

    private fun lazyLoad() {
        try {
            if (mView != null && isInitView == 0) {
                isInitView = 1
                initView()
                bindViewEvent()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected open fun onInvisible() {}
}
