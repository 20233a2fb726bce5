/*
 * Backs a pager of edit pages, one EditCustomGroupSingleListPageFragment per custom group, and
 * takes titles and the page count from the shared mutable dataList. instantiateItem tags each
 * fragment's arguments with its group's docNo and its position. After notifyDataSetChanged,
 * getItemPosition compares those tags with the current list to decide whether a page is kept or
 * recreated. onListChange replaces the list contents only when the size, a docName or a docNo
 * differs, so refreshes with identical groups leave the pages alone.
 */
package com.privovio.cunstomgroup.pageadapter

import android.os.Bundle
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.edit.EditCustomGroupSingleListPageFragment
import com.privovio.cunstomgroup.page.edit.ITransferStock
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupViewStyle

class EditCustomGroupStockListPagerAdapter(
    fm: FragmentManager,
    private val apiParam: MemberApiParam,
    private val sourceType: StockSourceType,
    private val dataList: MutableList<CustomGroupData>,
    private val editViewStyle: EditCustomGroupViewStyle,
    private val iTransferStock: ITransferStock
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    companion object {
        private const val INVALIDATE_ARGUMENT_DOC_NO = "pager_arg_doc_no"
        private const val INVALIDATE_ARGUMENT_POSITION = "pager_arg_position"
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return dataList[position].docName
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): Fragment {
        // Only the index reaches the fragment, not the CustomGroupData, so a page is tied to its
        // group only through the tags added in instantiateItem.
        return EditCustomGroupSingleListPageFragment.newInstance(
            apiParam = apiParam,
            position = position,
            sourceType = sourceType,
            editViewStyle = editViewStyle,
            iTransferStock = iTransferStock
        )
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val obj = super.instantiateItem(container, position)
        val fragment = obj as? Fragment
        // If the fragment has no arguments, the safe calls skip tagging, and getItemPosition then
        // reports POSITION_NONE for that fragment.
        fragment?.arguments?.putInt(INVALIDATE_ARGUMENT_DOC_NO, dataList[position].docNo)
        fragment?.arguments?.putInt(INVALIDATE_ARGUMENT_POSITION, position)
        return obj
    }

    override fun getItemPosition(obj: Any): Int {
        val fragment = obj as? Fragment
        val docNo = fragment?.arguments?.getInt(INVALIDATE_ARGUMENT_DOC_NO, -1)
        val position = fragment?.arguments?.getInt(INVALIDATE_ARGUMENT_POSITION, -1)
        // The docNo null check sits inside the lambda, so a fragment without arguments matches no
        // entry and realIdx stays -1. An untagged fragment whose arguments exist gets -1 and
        // matches only a group whose docNo is -1.
        val realIdx = dataList.indexOfFirst { docNo != null && it.docNo == docNo }
        // A page is kept only if its group is still at the same index. For example, a fragment
        // tagged docNo 7 at position 1 finds realIdx 0 after the list becomes docNos [7, 3],
        // returns POSITION_NONE, and the pager recreates it.
        return if (realIdx != -1 && position != null && realIdx == position) {
            POSITION_UNCHANGED
        } else {
            POSITION_NONE
        }
    }

    fun onListChange(groupDataList: List<CustomGroupData>) {
        // A size change always forces a full replace. With equal sizes, every index is compared by
        // docName and docNo, and any mismatch does the same.
        if (dataList.size != groupDataList.size) {
            clearAndAddAll(groupDataList)
        } else {
            var isFullMatch = true
            groupDataList.forEachIndexed { index, _ ->
                val data1 = dataList[index]
                val data2 = groupDataList[index]
                if (data1.docName != data2.docName || data1.docNo != data2.docNo) {
                    isFullMatch = false
                }
            }
            if (!isFullMatch) {
                clearAndAddAll(groupDataList)
            }
        }
    }

    private fun clearAndAddAll(groupDataList: List<CustomGroupData>) {
        // dataList is the list passed to the constructor, so it is mutated in place and anyone
        // else holding it sees the new contents.
        dataList.clear()
        dataList.addAll(groupDataList)
        // This makes the pager call getItemPosition for each live fragment, where the docNo and
        // position tags decide which pages are rebuilt.
        notifyDataSetChanged()
    }

}
