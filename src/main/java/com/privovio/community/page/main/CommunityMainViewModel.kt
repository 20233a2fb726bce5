/*
 * Loads the community's owner and manager list from the remote source and publishes them as a
 * Community through LiveData. It also records where the logged-in user ranks in that community.
 * getManagerList launches a coroutine in viewModelScope. On success it turns the DTOs into Author
 * objects with the shared authorBuilder, sets _community, and then calls checkUserRanking. That
 * call changes user.author.ranking and writes the rank into sharedPreferences. A failed request
 * goes to fetchManagerListError and leaves the community value unchanged.
 */
package com.privovio.community.page.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privovio.community.source.remote.service.ocean.OceanDataSource
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.utils.Event
import com.privovio.community.utils.MutableEvent
import com.privovio.community.variable.Community
import com.privovio.community.variable.User
import com.privovio.community.variable.forum.post.head.Author
import kotlinx.coroutines.launch

class CommunityMainViewModel(
    /**
     * 讓此社團的登入者狀態會一直保持住
     */
    private var user: User,
    /**
     * 此社團使用圖片資源
     */
    private val imageResources: Int,
    private val sharedPreferences: CommunitySharedPreferences,
    private val oceanSource: OceanDataSource
) : ViewModel() {

    /**
     * 社團所有人&管理員
     */
    private val _community: MutableLiveData<Community> by lazy { MutableLiveData() }
    val community: LiveData<Community> = _community

    /**
     * 使用者等級狀態改變
     */
    private val _userRankingChange: MutableEvent<Boolean> by lazy { MutableEvent() }
    val userRankingChange: Event<Boolean> = _userRankingChange

    /**
     * Carries the throwable from a failed manager-list request; it is the only outcome reported
     * when the request fails.
     */
    private val _fetchManagerListError: MutableEvent<Throwable> by lazy { MutableEvent() }
    val fetchManagerListError: Event<Throwable> = _fetchManagerListError

    private val authorBuilder: Author.Builder by lazy {
        Author.Builder()
    }

    fun getManagerList() {
        viewModelScope.launch {
            /**
             * 取得社團主和管理員清單
             */
            val managerListResult = oceanSource.getManagerList(
                apiParam = user.toMemberApiParam(),
                needInfo = DEFAULT_NEED_INFO,
                channelId = sharedPreferences.communityChannelId
            )
            managerListResult.onSuccess { managerListDto ->
                val owner = authorBuilder.build(managerListDto.creator) ?: return@onSuccess
                // Managers that fail to build are dropped, and a null manager list becomes empty,
                // so Community always receives a non-null list.
                val supervisors = managerListDto.managers?.mapNotNull {
                    authorBuilder.build(it)
                }.orEmpty()
                // Assigned directly rather than posted, since viewModelScope dispatches on the
                // main thread. Observers see the new community before checkUserRanking updates the
                // user's rank.
                _community.value =
                    Community(sharedPreferences.communityChannelId, owner, supervisors, imageResources)

                /**
                 * 確認使用者在社團是否為 主、管、會員
                 */
                checkUserRanking(owner, supervisors)
            }.onFailure {
                _fetchManagerListError.setValue(it)
            }
        }
    }

    /**
     * 確認使用者在社團是否為 主、管、會員
     *
     * @param owner 社團創辦人
     * @param supervisors 社團管理員清單
     */
    private fun checkUserRanking(owner: Author, supervisors: List<Author>) {
        /**
         * 確認使用者是否為創辦人
         */
        if (user.author.id == owner.id) {
            // The owner check comes first, so a user who is both creator and a listed manager is
            // ranked Owner and supervisors are never scanned.
            user.author.ranking = Author.UserRanking.Owner
            sharedPreferences.userRank = Author.UserRanking.Owner
        } else {
            /**
             * 確認使用者是否為管理員
             */
            for (manager in supervisors) {
                // If the user matches neither owner nor any manager, the ranking and stored rank
                // keep whatever values they already had.
                if (user.author.id == manager.id) {
                    user.author.ranking = Author.UserRanking.Supervisor
                    sharedPreferences.userRank = Author.UserRanking.Supervisor
                    // Stops at the first match, so duplicate manager IDs have no further effect.
                    break
                }
            }
        }
    }

    companion object {
        /**
         * Passed unchanged as needInfo on every manager-list request.
         */
        private const val DEFAULT_NEED_INFO: Int = 26623
    }
}
