/*
 * Home screen fragment whose start image calls HomeAct.start with HomeAct.START; the banner and
 * chat image get click listeners with empty bodies.
 */
package com.melnomex.manjusc.ui.frag

import com.weltetra.wslib.Router
import com.weltetra.wslib.ui.BaseFragment
import com.melnomex.manjusc.databinding.FragHomeBinding
import com.melnomex.manjusc.ui.HomeAct

@Router(event = "首页",path = "")
class HomeFrag : BaseFragment<FragHomeBinding>() {
    override fun initView() {
        super.initView()
        viewBind.banner.setOnClickListener {  }
        viewBind.duihuaIv.setOnClickListener {  }
        viewBind.startIv.setOnClickListener { HomeAct.start(HomeAct.START) }
    }
}
