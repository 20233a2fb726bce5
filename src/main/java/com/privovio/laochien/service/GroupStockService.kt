/*
 * Keeps an in-memory copy of the user's custom stock groups and keeps it in step with the server
 * through MobileService calls. Each group has its own BehaviorRelay in groupCollect, keyed by
 * docNo. groupInfoCollection holds the list shown on screen, and relayIdsInGroupStock holds the
 * union of item ids across all groups. Item edits work on a clone of a group and send it with
 * updateCustomGroupList. Only when the server answers true is the clone pushed into the relay, the
 * docNo emitted on groupContentUpdated and the id set rebuilt. Renames, deletes and adds call
 * their own endpoints, then patch groupCollect and groupInfoCollection.
 */
package com.privovio.laochien.service

import android.liqi.com.library.cmoney.client.model.CustomTargets
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.manager.SharedManager
import com.privovio.laochien.utils.compareTwoObjectCollectSame
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

/***
 * 本地端群組功能+遠端群組功能儲存與同步機制
 *
 * 資訊儲存在android端，分成兩個，一個是顯示在畫面的服務，一個是集合的服務
 * 1.groupCollect：群組的集合資訊，裡面的Map<Int,BehaviorRelay<CustomTargets>>，使用BehaviorRelay<CustomTargets>方便當裡面itemList更請求會通知，
 * 更新itemList的方式是用接口updateCustomGroupList() 同步到server，成功後再更新本地資料
 * 2.groupInfoCollection：群組的集合資訊，用來顯示在畫面上的。使用BehaviorRelay<ArrayList<CustomTargets>>， 是為了求新名字也要更新
 *
 * 目標：
 * 群組功能要保持同步，會添加、刪除、改名、
 * 操作目標請操作groupInfoCollection，但是添加、刪除請透過接口addGroup()、deleteGroup()，
 * 單一修改itemList請透過接口updateCustomGroupItemList()或deleteItemInGroup().
 * 這兩block都有呼叫[updateCustomGroupList]去實作到同步機制,
 * 若自訂的功能也會影響到群組的範圍，呼叫[loadDataAndCheckIsRequestSuccess]去重新更新服務
 * 群組內容有更新的話會用[groupContentUpdated]發響通知
 *
 * 改名稱：[updateGroupName]實作同步機制
 *
 * 群組內容有更新的話會用[relayIdsInGroupStock] (群組裡面包含的標的ids)發響通知
 *
 */
class GroupStockService private constructor() : SharedManager.SharedProtocol {

    /**
     * Screen list; rename, delete and add change it in place and then re-accept the same ArrayList
     * instance so subscribers are notified.
     */
    val groupInfoCollection = BehaviorRelay.createDefault(arrayListOf<CustomTargets>())

    //用這個scribe，群組內容有更新的時候
    val groupContentUpdated: PublishSubject<Int> = PublishSubject.create()

    //群組裡面包含的標的ids，群組內容變動時會更新
    val relayIdsInGroupStock: BehaviorRelay<Set<String>> = BehaviorRelay.createDefault(mutableSetOf())

    /**
     * Holds every server subscription made here; clear() disposes them all at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * Entries are added by loadDataAndCheckIsRequestSuccess and addGroup and removed only by
     * deleteGroup, so a group missing from a later fetch stays in the map.
     */
    private val groupCollect = HashMap<Int, BehaviorRelay<CustomTargets>>()

    fun getAllCustomGroup(): List<CustomTargets> {
        // Snapshot of the current values, in HashMap iteration order rather than docNo order.
        return groupCollect.values.map { it.value }
            .toMutableList()
    }

    //取得指定群組，找不到時改用其他群組或空的預設群組
    fun getObservableGroup(docNO:Int):BehaviorRelay<CustomTargets>{
        // With docNo 5 missing and groups 3 and 8 present, the relay of group 3 is returned. With
        // an empty map, a fresh relay holding docNo -99 is returned; it is not stored, so
        // accepting on it reaches no one else.
        val target = if (groupCollect.containsKey(docNO)) {
            groupCollect[docNO]!!
        } else if (groupCollect.isNotEmpty()) {
            //取DocNo最小的群組
            groupCollect.values
                .sortedBy { it.value?.docNo }
                .first()
        } else {
            BehaviorRelay.createDefault(CustomTargets(-99, "", arrayListOf()))
        }
        return target
    }

    fun loadDataAndCheckIsRequestSuccess(): Observable<Boolean> {
        // Emits one Boolean per fetch and never calls onComplete; a missing guid or token is sent
        // as an empty string rather than skipping the request.
        return Observable.create { emitter ->
            MobileService.instance.getCustomGroupList(
                UserService.instance.guid ?: "",
                UserService.instance.authToken ?: ""
            )
                .subscribe { result ->
                    result.success { customTargetGroup ->
                        val all = mutableSetOf<String>()
                        // Existing relays receive the fetched group, unknown docNos get a new
                        // relay, and every item id is collected into all.
                        customTargetGroup.forEach {
                            //機械式慢慢更新就好，服務會發聲
                            val group = groupCollect[it.docNo]
                            if (group == null) { //找不到那就添加吧

                                groupCollect[it.docNo] = BehaviorRelay.createDefault(it)

                            } else {
                                group.accept(it)

                            }
                            it.itemList.forEach {
                                all.add(it)
                            }

                        }

                        // The fetched list is sorted in place by docNo and becomes the new screen
                        // list, replacing the previous instance.
                        groupInfoCollection.accept(customTargetGroup.apply {
                            if (size > 1) {
                                sortBy { it.docNo }
                            }
                        })

                        // The id set comes from this fetch alone, not from whatever else is in
                        // groupCollect.
                        relayIdsInGroupStock.accept(all)

                        emitter.onNext(true)


                    }
                    result.failure {
                        emitter.onNext(false)
                    }

                }.addTo(disposables)

        }

    }


    //修改群組itemList的接口，內部有呼叫updateCustomGroupList去實作到同步機制
    fun updateCustomGroupItemList(docNo: Int, itemList: List<String>) {
        // An unknown docNo is ignored silently.
        val behavior = groupCollect[docNo]?: return
        // Working on a copy keeps the relay's current value unchanged until the server confirms,
        // so the comparison below still sees the old list.
        val target = clone(behavior.value!!)

        //check item list is all same the request not excute.
        if (compareTwoObjectCollectSame(target.itemList, itemList)){
            // When compareTwoObjectCollectSame reports the lists equal, no request is sent and
            // nothing is emitted.
            return
        }
        target.itemList.clear()
        target.itemList.addAll(itemList)
        // On success the order is relay value first, then the docNo notification, then the id set,
        // so listeners already see the new value.
        updateCustomGroupList(target,{
            if (it){
                behavior.accept(target)
                groupContentUpdated.onNext(docNo)
                refreshIdsInGroup()
            }
        })
    }


    //同步更新到server，並且wait for server to chang state.
    //傳進來一個順便操作server to client 更新狀態
    fun updateCustomGroupList(customTargets: CustomTargets?, successAction: (Boolean) -> Unit = {}) {
        // A null argument does nothing and successAction is never called.
        customTargets?.let {
            // With no guid or token nothing is sent and successAction is called with false.
            val guid = UserService.instance.guid ?: return successAction(false)
            val authToken = UserService.instance.authToken ?: return successAction(false)
            // successAction runs with the server's Boolean on success; a failed request passes
            // false.
            MobileService.instance.upDateCustomGroupList(guid, authToken, it)
                .subscribe { result ->
                    result.success (successAction)
                    result.failure { successAction(false) }
                }.addTo(disposables)

        }
    }

    /**
     * Unions the items of every group, e.g. {A,B} and {B,C} give {A,B,C}.
     */
    internal fun refreshIdsInGroup(){
        val all = mutableSetOf<String>()
        groupCollect.values.forEach {
            all.addAll(it.value!!.itemList)
        }
        relayIdsInGroupStock.accept(all)
    }

    //刪除群組裡面單一target
    fun deleteItemInGroup(docNo: Int, targetId: String) {
        val behavior = groupCollect[docNo]?: return
        //join deepCopy not call again, otherwise state collapse(when currValue update, lastValue become currValue ,make compare to fail.)
        val target = clone(behavior.value!!)

        // Only the first match is removed; an id not in the group still sends the unchanged list
        // to the server.
        target.itemList.firstOrNull { it == targetId }?.also {
            target.itemList.remove(it)
        }
        updateCustomGroupList(target,{
            if (it){
                behavior.accept(target)
                groupContentUpdated.onNext(docNo)

                refreshIdsInGroup()
            }
        })
    }


    //新增單一target到群組裡面
    fun addingSingleTargetToTargetGroup(
        targetId: String,
        docNo: Int,
        successAction: (Boolean) -> Unit = {}
    ) {
        val behavior = groupCollect[docNo] ?: return
        val target = clone(behavior.value!!)
        // The duplicate check uses the relay's value, and it returns without calling
        // successAction.
        if (behavior.value!!.itemList.contains(targetId)) { //已經有就不用加了
           return
        }

        target.itemList.add(targetId)
        updateCustomGroupList(target, {
            successAction(it)

            // Instead of patching local state, a success triggers a full refetch, which refreshes
            // groupCollect, groupInfoCollection and relayIdsInGroupStock; groupContentUpdated is
            // not emitted on this path.
            if (it){

                //獨立更新拉取自己的請求
                loadDataAndCheckIsRequestSuccess().subscribe().addTo(disposables)

            }
        })

    }

    //修改群组名稱
    fun updateGroupName(docNo: Int, docName: String) {
        // A failed request or a false answer leaves all local state as it was.
        MobileService.instance.updateCustomGroupName(docNo, docName)
            .subscribe { result ->
                result.success {
                    if (it) {//server更新成功更新client
                        groupCollect[docNo]?.apply {
                            // The relay's current object is renamed in place and then re-accepted,
                            // so subscribers receive the same instance.
                            value!!.docName = docName
                            accept(value)
                        }
                        //當更新名字的時候 也要通知外面改成新名字的時後
                        groupInfoCollection.value
                            ?.firstOrNull { it.docNo == docNo }
                            ?.also {
                                // The screen list entry is found by docNo and renamed separately
                                // from the relay value.
                                it.docName = docName
                            }
                        groupInfoCollection.accept(groupInfoCollection.value)

                    }
                }

            }.addTo(disposables)
    }

    fun deleteGroup(customTargets: CustomTargets) {   //刪除群組
        MobileService.instance.deleteCustomGroup(customTargets.docNo)
            .subscribe { result ->
                result.success {
                    if (it) { //處理client
                        // groupCollect drops the group by docNo, while the screen list below
                        // removes the passed object itself.
                        groupCollect.remove(customTargets.docNo)
                        //要同時刪除Collection裡面的資料\刷新畫面
                        groupInfoCollection.value?.let { t ->
                            t.remove(customTargets)

                        }
                        groupInfoCollection.accept(groupInfoCollection.value)
                        // Rebuilt from the remaining groups, so ids that were only in the deleted
                        // group drop out.
                        refreshIdsInGroup()
                    }
                }

            }.addTo(disposables)


    }

    /**
     * The server returns the created group with its docNo, and it is inserted into both
     * groupCollect and the screen list.
     */
    fun addGroup(docName: String) {
        MobileService.instance.addingCustomGroup(docName)
            .subscribe { result ->
                result.success {
                    //拿到數據了 組成後 塞到client裡面
                    groupCollect[it.docNo] = BehaviorRelay.createDefault(it)
                    //要同時更新Collection裡面的資料\刷新畫面
                    groupInfoCollection.value?.let { t ->
                        t.add(it)
                    }
                    groupInfoCollection.accept(groupInfoCollection.value)

                }

            }.addTo(disposables)
    }

    fun clone(customTargets: CustomTargets): CustomTargets {
        // Copies itemList into a new ArrayList so edits to the clone never reach the relay's
        // value; docNo and docName are copied as they are.
        return CustomTargets(customTargets.docNo,customTargets.docName,ArrayList(customTargets.itemList.toList()))
    }

    override fun clear() {
        // After this, the next access to instance builds a new, empty service and registers it
        // again.
        disposables.clear()
        private_instance = null
    }

    companion object {

        /**
         * Created lazily on first access and added to SharedManager.instance.sharedInstances.
         */
        private var private_instance: GroupStockService? = null
            get() {
                if (field == null) {
                    field = GroupStockService()
                    SharedManager.instance.sharedInstances.add(field!!)
                }
                return field
            }


        /**
         * The property instance already compiles to getInstance() on the JVM, so this function is
         * given another JVM name to avoid a signature clash.
         */
        @JvmName("instanceFunction") fun getInstance(): GroupStockService = instance
        val instance: GroupStockService
            get() = private_instance!!
    }
}
