package com.weltetra.wslib.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.weltetra.wslib.OnClick
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.Method

/**
 * A fragment whose view is the binding named by its type argument. Once the view exists the
 * @RouterArg fields are filled from the arguments, the views of clickIds() are wired to the
 * method annotated @OnClick, the page joins the EventBus when isEvent() is true (until its view
 * is destroyed), then initView and initData run and the @Router event is reported.
 */
abstract class BaseFragment<VB : ViewBinding> : Fragment() {
    lateinit var viewBind: VB
        private set
    lateinit var mContext: Context
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBind = PageHelper.inflate(this, inflater, container)
        return viewBind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        PageHelper.injectArgs(this, arguments)
        bindClicks(view)
        if (isEvent() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initView()
        initData()
        PageHelper.reportOpen(this)
    }

    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    open fun initView() {}

    open fun initData() {}

    /**
     * True subscribes the fragment (its @Subscribe methods) to the Bus while its view lives.
     */
    open fun isEvent(): Boolean = false

    /**
     * Ids of the views whose clicks go to the @OnClick method.
     */
    open fun clickIds(): IntArray = IntArray(0)

    private fun bindClicks(root: View) {
        val ids = clickIds()
        if (ids.isEmpty()) {
            return
        }
        val method = clickMethod() ?: return
        for (id in ids) {
            root.findViewById<View>(id)?.setOnClickListener { v ->
                if (method.parameterTypes.isEmpty()) method.invoke(this) else method.invoke(this, v)
            }
        }
    }

    /**
     * The method annotated @OnClick, taking the clicked View or nothing; the nearest class wins.
     */
    private fun clickMethod(): Method? {
        var cls: Class<*>? = javaClass
        while (cls != null && cls != BaseFragment::class.java) {
            cls.declaredMethods.firstOrNull {
                it.isAnnotationPresent(OnClick::class.java) && (it.parameterTypes.isEmpty() ||
                        (it.parameterTypes.size == 1 && it.parameterTypes[0].isAssignableFrom(View::class.java)))
            }?.let {
                it.isAccessible = true
                return it
            }
            cls = cls.superclass
        }
        return null
    }
}
