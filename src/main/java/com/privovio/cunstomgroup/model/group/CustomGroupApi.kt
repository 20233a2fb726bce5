/*
 * Wraps each custom-group server call from the injected service in a coroutine on one dispatcher,
 * and turns its Result into a Result of a small value object or a CustomGroupApiErrorException.
 * Each public method takes the same path: it calls apiImpl with the shared apiParam, checks that
 * the response field it needs is non-null, and wraps that field together with echoed inputs such
 * as docNo or the new group data. A null field goes through bodyNullNotify. A failed call is
 * sorted by exception type into NETWORK (HttpException) or SERVER (everything else) and tagged
 * with the API constant naming the operation. A transfer chains two list updates, target first,
 * through dealTransferAddSuccess and dealTransferError.
 */
package com.privovio.cunstomgroup.model.group

import com.privovio.android_backend.exception.EmptyBodyException
import com.privovio.android_backend.exception.ServerException
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.android_backend.service.customgroup.MobileServiceCustomGroupImpl as CustomGroupWeb
import com.privovio.android_backend.service.customgroup.api.updatecustomlist.UpdateCustomListComplete
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.model.group.exception.CustomGroupApiErrorException
import com.privovio.cunstomgroup.model.group.vo.AddCustomGroup
import com.privovio.cunstomgroup.model.group.vo.AddStockInCustomGroup
import com.privovio.cunstomgroup.model.group.vo.DeleteCustomGroup
import com.privovio.cunstomgroup.model.group.vo.DeleteStockInCustomGroup
import com.privovio.cunstomgroup.model.group.vo.RenameCustomGroup
import com.privovio.cunstomgroup.model.group.vo.SortCustomGroup
import com.privovio.cunstomgroup.model.group.vo.SortStockInCustomGroup
import com.privovio.cunstomgroup.model.group.vo.TransferStockToAnotherCustomGroup
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Holds no mutable state. apiParam is reused for every request, and operatorDispatcher,
 * Dispatchers.Default unless a caller passes another, is where every withContext block in this
 * class runs.
 */
class CustomGroupApi(
    private val apiParam: MemberApiParam,
    private val apiImpl: CustomGroupWeb,
    private val operatorDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : ICustomGroupApi {

    /**
     * Returns the server's groups as converted by CustomGroupData.migrate. It makes the same
     * request as fetchCustomGroupFromServer; the two differ only in the API constant placed on
     * their errors, so failures carry a different action name resource.
     */
    override suspend fun fetchCustomGroupRefreshCache(): Result<List<CustomGroupData>> =
        withContext(operatorDispatcher) {
            // Result.map nests the inner Result built below inside the outer one. getOrElse then
            // returns the inner Result on success, or builds a failure from the outer throwable.
            // Result.map does not catch exceptions thrown in its lambda, so an exception from
            // migrate escapes this method instead of becoming a failure.
            apiImpl.getCustomGroupWithOrderAndList(apiParam = apiParam)
                .map { data ->
                    data.group?.mapNotNull {
                        // mapNotNull drops any entry that migrate turns into null, so three server
                        // groups with one unconvertible entry yield a list of two. An empty group
                        // list gives success with an empty list, while a null group field gives a
                        // SERVER failure via bodyNullNotify.
                        CustomGroupData.migrate(customGroupData = it)
                    }?.let { Result.success(it) } ?: bodyNullNotify(API.FetchCustomGroupRefreshCache)
                }
                .getOrElse { throwable ->
                    Result.failure(
                        when (throwable) {
                            is HttpException -> {
                                // Retrofit raises HttpException for a non-2xx HTTP response, and
                                // this is the only branch tagged NETWORK.
                                CustomGroupApiErrorException(
                                    action = API.FetchCustomGroupRefreshCache,
                                    errorCode = CustomGroupProvider.ErrorCode.NETWORK,
                                    throwable = throwable
                                )
                            }

                            is ServerException, is EmptyBodyException -> {
                                // ServerException and EmptyBodyException come from the service
                                // layer and are tagged SERVER.
                                CustomGroupApiErrorException(
                                    action = API.FetchCustomGroupRefreshCache,
                                    errorCode = CustomGroupProvider.ErrorCode.SERVER,
                                    throwable = throwable
                                )
                            }

                            else -> {
                                // Any other throwable from the service call is also tagged SERVER,
                                // so only HttpException ever yields NETWORK.
                                CustomGroupApiErrorException(
                                    action = API.FetchCustomGroupRefreshCache,
                                    errorCode = CustomGroupProvider.ErrorCode.SERVER,
                                    throwable = throwable
                                )
                            }
                        }
                    )
                }
        }

    /**
     * Same request, conversion and error mapping as fetchCustomGroupRefreshCache, but every
     * failure is tagged FetchCustomGroupFromServer.
     */
    override suspend fun fetchCustomGroupFromServer(): Result<List<CustomGroupData>> =
        withContext(operatorDispatcher) {
            apiImpl.getCustomGroupWithOrderAndList(apiParam = apiParam)
                .map { data ->
                    data.group?.mapNotNull {
                        CustomGroupData.migrate(customGroupData = it)
                    }?.let { Result.success(it) } ?: bodyNullNotify(API.FetchCustomGroupFromServer)
                }
                .getOrElse { throwable ->
                    Result.failure(
                        when (throwable) {
                            is HttpException -> {
                                CustomGroupApiErrorException(
                                    action = API.FetchCustomGroupFromServer,
                                    errorCode = CustomGroupProvider.ErrorCode.NETWORK,
                                    throwable = throwable
                                )
                            }

                            is ServerException, is EmptyBodyException -> {
                                CustomGroupApiErrorException(
                                    action = API.FetchCustomGroupFromServer,
                                    errorCode = CustomGroupProvider.ErrorCode.SERVER,
                                    throwable = throwable
                                )
                            }

                            else -> {
                                CustomGroupApiErrorException(
                                    action = API.FetchCustomGroupFromServer,
                                    errorCode = CustomGroupProvider.ErrorCode.SERVER,
                                    throwable = throwable
                                )
                            }
                        }
                    )
                }
        }

    /**
     * Creates a group named docName and returns the docNo assigned by the server together with the
     * name the response echoes back, not the argument. Both fields must be non-null. If either is
     * missing, the result is a SERVER failure tagged AddCustomGroup; for example, a body with
     * docNo 12 and docName null fails.
     */
    override suspend fun addCustomGroup(docName: String): Result<AddCustomGroup> =
        withContext(operatorDispatcher) {
            // The nested lets check docNo first, then docName. A null in either falls through to
            // its own bodyNullNotify, and both produce the same error.
            apiImpl.addCustomGroup(apiParam = apiParam, docName = docName)
                .map { data ->
                    data.docNo
                        ?.let { docNo ->
                            data.docName
                                ?.let { docName ->
                                    Result.success(
                                        AddCustomGroup(
                                            docNo = docNo,
                                            docName = docName
                                        )
                                    )
                                } ?: bodyNullNotify(API.AddCustomGroup)
                        }
                        ?: bodyNullNotify(API.AddCustomGroup)
                }
                .getOrElse { throwable ->
                    Result.failure(
                        when (throwable) {
                            is HttpException -> {
                                CustomGroupApiErrorException(
                                    action = API.AddCustomGroup,
                                    errorCode = CustomGroupProvider.ErrorCode.NETWORK,
                                    throwable = throwable
                                )
                            }

                            is ServerException, is EmptyBodyException -> {
                                CustomGroupApiErrorException(
                                    action = API.AddCustomGroup,
                                    errorCode = CustomGroupProvider.ErrorCode.SERVER,
                                    throwable = throwable
                                )
                            }

                            else -> {
                                CustomGroupApiErrorException(
                                    action = API.AddCustomGroup,
                                    errorCode = CustomGroupProvider.ErrorCode.SERVER,
                                    throwable = throwable
                                )
                            }
                        }
                    )
                }
        }

    /**
     * Deletes a group by number. A response whose isSuccess is false still comes back as
     * Result.success, so callers must read isSuccess. deletedDocNo is the requested docNo, not a
     * value taken from the response.
     */
    override suspend fun deleteCustomGroup(docNo: Int): Result<DeleteCustomGroup> =
        withContext(operatorDispatcher) {
            apiImpl.deleteCustomGroup(apiParam = apiParam, docNo = docNo)
                .map { data ->
                    data.isSuccess
                        ?.let {
                            Result.success(
                                DeleteCustomGroup(
                                    isSuccess = it,
                                    deletedDocNo = docNo
                                )
                            )
                        } ?: bodyNullNotify(API.DeleteCustomGroup)
                }
                .getOrElse { throwable ->
                    Result.failure(
                        when (throwable) {
                            is HttpException -> {
                                CustomGroupApiErrorException(
                                    action = API.DeleteCustomGroup,
                                    errorCode = CustomGroupProvider.ErrorCode.NETWORK,
                                    throwable = throwable
                                )
                            }

                            is ServerException, is EmptyBodyException -> {
                                CustomGroupApiErrorException(
                                    action = API.DeleteCustomGroup,
                                    errorCode = CustomGroupProvider.ErrorCode.SERVER,
                                    throwable = throwable
                                )
                            }

                            else -> {
                                CustomGroupApiErrorException(
                                    action = API.DeleteCustomGroup,
                                    errorCode = CustomGroupProvider.ErrorCode.SERVER,
                                    throwable = throwable
                                )
                            }
                        }
                    )
                }
        }

    /**
     * Sends the full group order as docNos. The returned SortCustomGroup carries that requested
     * list back as originGroup, alongside the server's isSuccess flag.
     */
    override suspend fun sortCustomGroup(docNos: List<Int>): Result<SortCustomGroup> =
        withContext(operatorDispatcher) {
            apiImpl.updateCustomGroupOrder(apiParam = apiParam, docOrderList = docNos)
                .map { data ->
                    data.isSuccess
                        ?.let {
                            Result.success(
                                SortCustomGroup(
                                    isSuccess = it,
                                    originGroup = docNos
                                )
                            )
                        } ?: bodyNullNotify(API.SortCustomGroup)
                }
                .getOrElse { throwable ->
                    Result.failure(
                        when (throwable) {
                            is HttpException -> {
                                CustomGroupApiErrorException(
                                    action = API.SortCustomGroup,
                                    errorCode = CustomGroupProvider.ErrorCode.NETWORK,
                                    throwable = throwable
                                )
                            }

                            is ServerException, is EmptyBodyException -> {
                                CustomGroupApiErrorException(
                                    action = API.SortCustomGroup,
                                    errorCode = CustomGroupProvider.ErrorCode.SERVER,
                                    throwable = throwable
                                )
                            }

                            else -> {
                                CustomGroupApiErrorException(
                                    action = API.SortCustomGroup,
                                    errorCode = CustomGroupProvider.ErrorCode.SERVER,
                                    throwable = throwable
                                )
                            }
                        }
                    )
                }
        }

    /**
     * Renames one group. The result echoes docNo and newDocName, so the caller can update its copy
     * without refetching. Only a null isSuccess counts as a failure; false comes back as success
     * with isSuccess false.
     */
    override suspend fun renameCustomGroup(
        docNo: Int,
        newDocName: String,
    ): Result<RenameCustomGroup> = withContext(operatorDispatcher) {
        apiImpl.renameCustomGroup(apiParam = apiParam, docNo = docNo, docName = newDocName)
            .map { data ->
                data.isSuccess
                    ?.let {
                        Result.success(
                            RenameCustomGroup(
                                isSuccess = it,
                                groupDocNo = docNo,
                                newName = newDocName
                            )
                        )
                    } ?: bodyNullNotify(API.RenameCustomGroup)
            }
            .getOrElse { throwable ->
                Result.failure(
                    when (throwable) {
                        is HttpException -> {
                            CustomGroupApiErrorException(
                                action = API.RenameCustomGroup,
                                errorCode = CustomGroupProvider.ErrorCode.NETWORK,
                                throwable = throwable
                            )
                        }

                        is ServerException, is EmptyBodyException -> {
                            CustomGroupApiErrorException(
                                action = API.RenameCustomGroup,
                                errorCode = CustomGroupProvider.ErrorCode.SERVER,
                                throwable = throwable
                            )
                        }

                        else -> {
                            CustomGroupApiErrorException(
                                action = API.RenameCustomGroup,
                                errorCode = CustomGroupProvider.ErrorCode.SERVER,
                                throwable = throwable
                            )
                        }
                    }
                )
            }
    }

    /**
     * Adding a stock is done by sending newGroupData's complete stockList with its docNo and
     * docName, not just the added item. The caller must therefore pass the group with the stock
     * already added.
     */
    override suspend fun addStockInGroup(newGroupData: CustomGroupData): Result<AddStockInCustomGroup> =
        withContext(operatorDispatcher) {
            apiImpl.updateCustomList(
                apiParam = apiParam,
                docNo = newGroupData.docNo,
                docName = newGroupData.docName,
                docAssetList = newGroupData.stockList
            ).map { data ->
                data.isSuccess
                    ?.let {
                        // newGroupData is returned unchanged as newCustomGroupData, so it is the
                        // caller's version, not data read from the response.
                        Result.success(
                            AddStockInCustomGroup(
                                isSuccess = it,
                                newCustomGroupData = newGroupData
                            )
                        )
                    } ?: bodyNullNotify(API.AddStockInGroup)
            }.getOrElse { throwable ->
                Result.failure(
                    when (throwable) {
                        is HttpException -> {
                            CustomGroupApiErrorException(
                                action = API.AddStockInGroup,
                                errorCode = CustomGroupProvider.ErrorCode.NETWORK,
                                throwable = throwable
                            )
                        }

                        is ServerException, is EmptyBodyException -> {
                            CustomGroupApiErrorException(
                                action = API.AddStockInGroup,
                                errorCode = CustomGroupProvider.ErrorCode.SERVER,
                                throwable = throwable
                            )
                        }

                        else -> {
                            CustomGroupApiErrorException(
                                action = API.AddStockInGroup,
                                errorCode = CustomGroupProvider.ErrorCode.SERVER,
                                throwable = throwable
                            )
                        }
                    }
                )
            }
        }

    /**
     * Uses the same updateCustomList call as addStockInGroup, so the caller passes the group with
     * the stock already removed. Only the result type and the DeleteStockInGroup error tag differ.
     */
    override suspend fun deleteStockInGroup(
        newGroupData: CustomGroupData,
    ): Result<DeleteStockInCustomGroup> = withContext(operatorDispatcher) {
        apiImpl.updateCustomList(
            apiParam = apiParam,
            docNo = newGroupData.docNo,
            docName = newGroupData.docName,
            docAssetList = newGroupData.stockList
        ).map { data ->
            data.isSuccess
                ?.let {
                    Result.success(
                        DeleteStockInCustomGroup(
                            isSuccess = it,
                            newCustomGroupData = newGroupData
                        )
                    )
                } ?: bodyNullNotify(API.DeleteStockInGroup)
        }.getOrElse { throwable ->
            Result.failure(
                when (throwable) {
                    is HttpException -> {
                        CustomGroupApiErrorException(
                            action = API.DeleteStockInGroup,
                            errorCode = CustomGroupProvider.ErrorCode.NETWORK,
                            throwable = throwable
                        )
                    }

                    is ServerException, is EmptyBodyException -> {
                        CustomGroupApiErrorException(
                            action = API.DeleteStockInGroup,
                            errorCode = CustomGroupProvider.ErrorCode.SERVER,
                            throwable = throwable
                        )
                    }

                    else -> {
                        CustomGroupApiErrorException(
                            action = API.DeleteStockInGroup,
                            errorCode = CustomGroupProvider.ErrorCode.SERVER,
                            throwable = throwable
                        )
                    }
                }
            )
        }
    }

    /**
     * Also sends the whole stockList through updateCustomList, here already in the new order. The
     * list order in newGroupData is exactly what is sent.
     */
    override suspend fun sortStockInGroup(
        newGroupData: CustomGroupData,
    ): Result<SortStockInCustomGroup> = withContext(operatorDispatcher) {
        apiImpl.updateCustomList(
            apiParam = apiParam,
            docNo = newGroupData.docNo,
            docName = newGroupData.docName,
            docAssetList = newGroupData.stockList
        ).map { data ->
            data.isSuccess
                ?.let {
                    Result.success(
                        SortStockInCustomGroup(
                            isSuccess = it,
                            newCustomGroupData = newGroupData
                        )
                    )
                } ?: bodyNullNotify(API.SortStockInGroup)
        }.getOrElse { throwable ->
            Result.failure(
                when (throwable) {
                    is HttpException -> {
                        CustomGroupApiErrorException(
                            action = API.SortStockInGroup,
                            errorCode = CustomGroupProvider.ErrorCode.NETWORK,
                            throwable = throwable
                        )
                    }

                    is ServerException, is EmptyBodyException -> {
                        CustomGroupApiErrorException(
                            action = API.SortStockInGroup,
                            errorCode = CustomGroupProvider.ErrorCode.SERVER,
                            throwable = throwable
                        )
                    }

                    else -> {
                        CustomGroupApiErrorException(
                            action = API.SortStockInGroup,
                            errorCode = CustomGroupProvider.ErrorCode.SERVER,
                            throwable = throwable
                        )
                    }
                }
            )
        }
    }

    /**
     * Updates the target group first; the source group is only updated when that succeeded.
     */
    override suspend fun transferStockToAnotherGroup(
        fromGroup: CustomGroupData,
        toGroup: CustomGroupData,
    ): Result<TransferStockToAnotherCustomGroup> {
        // The target update's Result is folded. Success goes to dealTransferAddSuccess, which may
        // make a second call, and failure is classified by dealTransferError.
        return withContext(operatorDispatcher) {
            apiImpl.updateCustomList(
                apiParam = apiParam,
                docNo = toGroup.docNo,
                docName = toGroup.docName,
                docAssetList = toGroup.stockList
            ).fold(
                onSuccess = {
                    dealTransferAddSuccess(
                        addData = it,
                        fromGroup = fromGroup,
                        toGroup = toGroup
                    )
                },
                onFailure = {
                    dealTransferError(throwable = it)
                }
            )
        }
    }

    /**
     * Decides from the target update's response whether to update the source group. It is internal
     * rather than private and switches to operatorDispatcher itself, so it behaves the same when
     * called directly with a prepared response.
     */
    internal suspend fun dealTransferAddSuccess(
        addData: UpdateCustomListComplete,
        fromGroup: CustomGroupData,
        toGroup: CustomGroupData,
    ): Result<TransferStockToAnotherCustomGroup> = withContext(operatorDispatcher) {
        when (addData.isSuccess) {
            // A null isSuccess from the target update is a SERVER failure, and the source group is
            // never sent.
            null -> {
                bodyNullNotify(action = API.TransferStockToAnotherGroup)
            }
            // When the target update reports false, the result is a success with isSuccess false.
            // No request is made for the source group, so nothing is removed from it.
            false -> {
                Result.success(
                    TransferStockToAnotherCustomGroup(
                        isSuccess = false,
                        fromGroup = fromGroup,
                        toGroup = toGroup
                    )
                )
            }
            // Only in this branch is the source group uploaded, using the stock list the caller
            // supplied in fromGroup.
            true -> {
                // If this second call fails or returns a null isSuccess, the result is a failure
                // even though the target update already succeeded. Nothing here reverts that
                // target update.
                apiImpl.updateCustomList(
                    apiParam = apiParam,
                    docNo = fromGroup.docNo,
                    docName = fromGroup.docName,
                    docAssetList = fromGroup.stockList
                ).fold(
                    onSuccess = {
                        when (val isSuccess = it.isSuccess) {
                            null -> {
                                bodyNullNotify(action = API.TransferStockToAnotherGroup)
                            }
                            else -> {
                                // The final isSuccess is the source update's flag. For example,
                                // target true and source false gives a success with isSuccess
                                // false.
                                Result.success(
                                    TransferStockToAnotherCustomGroup(
                                        isSuccess = isSuccess,
                                        fromGroup = fromGroup,
                                        toGroup = toGroup
                                    )
                                )
                            }
                        }
                    },
                    onFailure = {
                        dealTransferError(throwable = it)
                    }
                )
            }
        }
    }

    /**
     * Maps a transfer call's throwable by the same rules as the other methods: HttpException
     * becomes NETWORK and everything else SERVER, all tagged TransferStockToAnotherGroup. It
     * handles failures of both the target and the source update, so the error does not say which
     * of the two calls failed.
     */
    private fun dealTransferError(throwable: Throwable) = Result.failure<TransferStockToAnotherCustomGroup>(
        when (throwable) {
            is HttpException -> {
                CustomGroupApiErrorException(
                    action = API.TransferStockToAnotherGroup,
                    errorCode = CustomGroupProvider.ErrorCode.NETWORK,
                    throwable = throwable
                )
            }

            is ServerException, is EmptyBodyException -> {
                CustomGroupApiErrorException(
                    action = API.TransferStockToAnotherGroup,
                    errorCode = CustomGroupProvider.ErrorCode.SERVER,
                    throwable = throwable
                )
            }

            else -> {
                CustomGroupApiErrorException(
                    action = API.TransferStockToAnotherGroup,
                    errorCode = CustomGroupProvider.ErrorCode.SERVER,
                    throwable = throwable
                )
            }
        }
    )

    /**
     * Generic so that it fits any method's Result type. It creates a fresh EmptyBodyException as
     * the cause, so a missing response field and an EmptyBodyException thrown by the service reach
     * the caller as the same SERVER error.
     */
    private fun <T> bodyNullNotify(action: API): Result<T> =
        Result.failure(
            CustomGroupApiErrorException(
                action = action,
                errorCode = CustomGroupProvider.ErrorCode.SERVER,
                throwable = EmptyBodyException()
            )
        )

    /**
     * Names the operation that failed. Each constant overrides getActionName to return an Android
     * string resource id from this module, and is passed as action into
     * CustomGroupApiErrorException.
     */
    enum class API : IGetAction {
        // Used only by fetchCustomGroupRefreshCache, even though FetchCustomGroupFromServer tags
        // the same request.
        FetchCustomGroupRefreshCache {
            override fun getActionName(): Int =
                R.string.custom_group_kit_error_fetch_custom_group_from_cache
        },
        FetchCustomGroupFromServer {
            override fun getActionName(): Int =
                R.string.custom_group_kit_error_fetch_custom_group_from_server
        },
        AddCustomGroup {
            override fun getActionName(): Int =
                R.string.custom_group_kit_error_add_group
        },
        DeleteCustomGroup {
            override fun getActionName(): Int =
                R.string.custom_group_kit_error_delete_group
        },
        SortCustomGroup {
            override fun getActionName(): Int =
                R.string.custom_group_kit_error_sort_group
        },
        RenameCustomGroup {
            override fun getActionName(): Int =
                R.string.custom_group_kit_error_change_group_name
        },
        AddStockInGroup {
            override fun getActionName(): Int =
                R.string.custom_group_kit_error_add_stock
        },
        DeleteStockInGroup {
            override fun getActionName(): Int =
                R.string.custom_group_kit_error_delete_stock
        },
        SortStockInGroup {
            override fun getActionName(): Int =
                R.string.custom_group_kit_error_sort_stock
        },
        TransferStockToAnotherGroup {
            // Used for every transfer error: failures and null response fields from either the
            // target or the source update.
            override fun getActionName(): Int =
                R.string.custom_group_kit_error_transfer_stock
        }
    }

    /**
     * Lets an API constant stand for any operation that can name itself. getActionName returns a
     * string resource id, not text, so it must be resolved through Android resources before
     * display.
     */
    interface IGetAction {
        fun getActionName(): Int
    }
}
