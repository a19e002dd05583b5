/*
 * Shows the saved works as a horizontal list and reloads it from the stored "work_list" when the
 * view is set up and whenever a WorkEvent arrives. Each row's look comes from its type: 0 shows an
 * animated in-progress label, 1 shows the success icon, and any other value shows a failure label.
 * Tapping a row shows a toast, opens the result screen or deletes the row, depending on its type.
 * A long press asks for confirmation before deleting. Deletion edits the stored list by adapter
 * position, so it relies on the shown list being in the same order as the stored one.
 */
package com.melnomex.manjusc.ui.frag

import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltetra.wslib.Router
import com.weltetra.wslib.attach
import com.weltetra.wslib.dp
import com.weltetra.wslib.ui.BVQuickAdapter
import com.weltetra.wslib.ui.BaseFragment
import com.weltetra.wslib.widget.helper.GapDecoration
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.melnomex.manjusc.R
import com.melnomex.manjusc.bean.WorkEvent
import com.melnomex.manjusc.databinding.FragWorkBinding
import com.melnomex.manjusc.databinding.ItemWorkBinding
import com.melnomex.manjusc.model.workBean
import com.melnomex.manjusc.ui.HomeAct
import com.melnomex.manjusc.ui.dialog.TitleDialog
import com.melnomex.manjusc.utils.SharedPreferencesUtil
import org.greenrobot.eventbus.Subscribe

@Router(event = "作品", path = "")
class WorkFrag : BaseFragment<FragWorkBinding>() {

    override fun isEvent(): Boolean {
        return true
    }

    @Subscribe
    fun onEvent(event: WorkEvent) {
        // Reloads from storage instead of patching the adapter, so any change to the stored list
        // shows up in full.
        upDateUI()
    }

    override fun initView() {
        super.initView()

        // This is the adapter's first use, so its lazy block runs here, after the binding exists;
        // touching adapter any earlier would fail because its setup reads viewBind.
        upDateUI()
    }

    /**
     * Rows fill the list's full width, and the adapter is attached to the recycler view with a
     * horizontal layout and zero gaps on both sides.
     */
    private val adapter: BVQuickAdapter<workBean, ItemWorkBinding> by lazy {
        BVQuickAdapter<workBean, ItemWorkBinding>(
            viewBinding = { parent ->
                ItemWorkBinding.inflate(parent)
            },
            setRVItemParams = {
                it.width = ViewGroup.LayoutParams.MATCH_PARENT
                it
            },
            initView = { viewBind, position, item ->
                when (item.type) {
                    0 -> { // 生成中
                        viewBind.stateLl.visibility = View.VISIBLE
                        viewBind.loading.visibility = View.VISIBLE
                        viewBind.stateIv.visibility = View.GONE
                        viewBind.stateTv.text = "创作中"
                        // The cast assumes the loading view's background is an AnimationDrawable
                        // and throws if it is not; start is posted so the animation begins after
                        // the view is attached, not while the row is being bound.
                        val drawable = viewBind.loading.background as AnimationDrawable
                        viewBind.loading.post {
                            drawable.start()
                        }
                    }

                    1 -> { // 成功
                        viewBind.stateLl.visibility = View.GONE
                        viewBind.stateIv.visibility = View.VISIBLE
                    }

                    else -> { // 失败
                        viewBind.stateLl.visibility = View.VISIBLE
                        viewBind.loading.visibility = View.GONE
                        viewBind.stateIv.visibility = View.GONE
                        viewBind.stateTv.text = "创作失败"
                    }
                }
                viewBind.nameTv.text = item.name
                viewBind.timeTv.text = item.time
                viewBind.text.text = item.text

                Glide.with(requireActivity())
                    .load(item.videoUrl)
                    .centerCrop()
                    .placeholder(R.mipmap.ic_work_no)
                    .error(R.mipmap.ic_work_no)
                    .into(viewBind.avatar)
            }
        ).apply {
            attach(
                recyclerView = viewBind.recyclerView,
                layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false),
                decoration = GapDecoration(0f.dp) { outRect: Rect, itemCount: Int ->
                    outRect.left = 0f.dp
                    outRect.right = 0f.dp
                }
            )

            // Click behaviour follows the row states: 0 only shows a toast, 1 opens HomeAct's
            // result screen with the title, text and video path, and 2 deletes the failed item
            // from storage and disk.
            setOnItemClickListener { adapter, view, position ->
                when (adapter.getItem(position)!!.type) {
                    0 -> {
                        ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0)
                            .show("漫剧生成中")
                    }

                    1 -> {
                        HomeAct.start(
                            HomeAct.RESULT,
                            mapOf(
                                "title" to adapter.getItem(position)!!.name,
                                "content" to adapter.getItem(position)!!.text,
                                "videoPath" to adapter.getItem(position)!!.videoUrl
                            )
                        )
                    }

                    2 -> {
                        deleteWork(position, adapter.getItem(position)!!)
                        ToastUtils.make().setMode("dark").setGravity(Gravity.CENTER, 0, 0)
                            .show("漫剧生成失败,已删除")
                    }
                }
            }
            setOnItemLongClickListener { adapter, view, position ->
                // 长按删除操作
                showDeleteDialog(position)
                true // 返回true表示已消费事件
            }
        }
    }

    fun upDateUI() {
        // A null or empty stored list shows the empty-state image; an empty list is still
        // submitted so earlier rows are cleared.
        val list = SharedPreferencesUtil.getList("work_list")
        if (list.isNullOrEmpty()) {
            viewBind.nodataIv.visibility = View.VISIBLE
            adapter.submitList(emptyList())
        } else {
            viewBind.nodataIv.visibility = View.GONE
            adapter.submitList(list)
        }
    }

    // 显示删除对话框
    private fun showDeleteDialog(position: Int) {
        // The item is captured now, but the position is used again when the user confirms, so the
        // delete removes whatever sits at that index in the stored list at that moment.
        val item = adapter.getItem(position)!!
        TitleDialog(requireActivity(), "删除确认", "确定要删除这个作品吗？", "确定", "取消")
            .setOnConfirmListener {
                deleteWork(position, item)
            }.show()
    }

    // 删除数据和文件
    private fun deleteWork(position: Int, item: workBean) {
        // Re-reads storage instead of using the adapter's list; an out-of-range position, such as
        // 3 with a stored list of size 3, leaves storage, files and the list unchanged.
        val list = SharedPreferencesUtil.getList("work_list") ?: emptyList()
        val newList = list.toMutableList()
        if (newList.size > position) {
            // 1. 从SharedPreferences删除
            newList.removeAt(position)
            SharedPreferencesUtil.putList("work_list", newList)

            // 2. 删除对应的视频文件
            if (FileUtils.isFileExists(item.videoUrl)) {
                // videoUrl is treated as a local file path here, and the file is deleted only if
                // it exists.
                FileUtils.delete(item.videoUrl)
            }

            // 3. 实时更新列表
            adapter.submitList(newList)
        }
    }

}
