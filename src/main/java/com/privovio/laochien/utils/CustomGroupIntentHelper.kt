/*
 * Builds launch intents for the custom-group edit screen and the stock search screen, and starts
 * both for a result from a fragment. Each public launcher reads the current member's guid and auth
 * token from the user service and packs them with the app id into a member API parameter. It
 * returns silently if either value is null or the fragment has no activity. The private builders
 * assemble the style objects that set colours and drawables for those screens and their add and
 * transfer dialogs. The edit screen reuses the search style, so its embedded search looks the same
 * as the standalone one.
 */
package com.privovio.laochien.utils

import android.liqi.com.library.cmoney.client.service.UserService

import androidx.fragment.app.Fragment

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.adddialog.AddEntryDialogFragment
import com.privovio.cunstomgroup.page.edit.EditCustomGroupActivity
import com.privovio.cunstomgroup.page.edit.GoToSearchStock
import com.privovio.cunstomgroup.page.search.SearchActivity
import com.privovio.cunstomgroup.page.transterdialog.TransferEntryDialogFragment
import com.privovio.cunstomgroup.stylesetting.ButtonStyleSetting
import com.privovio.cunstomgroup.stylesetting.EditTextStyle
import com.privovio.cunstomgroup.stylesetting.TabLayoutStyle
import com.privovio.cunstomgroup.stylesetting.adddialog.AddDialogViewStyle
import com.privovio.cunstomgroup.stylesetting.adddialog.CheckCellStyle
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupGroupCellStyle
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupStockCellStyle
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupViewStyle
import com.privovio.cunstomgroup.stylesetting.search.HistoryCellStyle
import com.privovio.cunstomgroup.stylesetting.search.PopularStockCellStyle
import com.privovio.cunstomgroup.stylesetting.search.SearchEditTextStyle
import com.privovio.cunstomgroup.stylesetting.search.SearchResultCellStyle
import com.privovio.cunstomgroup.stylesetting.search.SearchViewStyle
import com.privovio.cunstomgroup.stylesetting.transferdialog.TransferCellStyle
import com.privovio.cunstomgroup.stylesetting.transferdialog.TransferDialogViewStyle
import com.privovio.laochien.R
import com.privovio.laochien.view.choose_stacks.CustomGoToSingleDataPage

object CustomGroupIntentHelper {
    /**
     * Request code passed to startActivityForResult by both launchers, so a fragment's
     * onActivityResult cannot tell an edit result from a search result by this code alone.
     */
    const val ARG_CUSTOM_GROUP_UPDATE = 110

    /**
     * The position is passed straight into the edit intent; nothing happens when the guid or token
     * is missing or the fragment is detached, and the caller gets no signal either way.
     */
    fun startCustomGroupEditActivity(fragment: Fragment, position: Int) {
        // An early return rather than an exception, so a logged-out state makes this call a no-op.
        val guid = UserService.getInstance().guid ?: return
        val authToken = UserService.getInstance().authToken ?: return

        // activity is null once the fragment is detached, and the let then skips both building the
        // intent and launching it.
        fragment.activity?.let {
            // Arguments are positional in this order: context, member credentials, position,
            // market source fixed to TW, the search hookup, the screen style, and the transfer
            // dialog factory. Any change must follow createIntent's parameter order.
            val intent = EditCustomGroupActivity.createIntent(
                    it,
                    MemberApiParam(
                            Constant.AppId,
                            guid,
                            authToken
                    ),
                    position,
                    StockSourceType.TW,
                    GoToSearchStock(
                            searchViewStyle = createSearchViewStyle(),
                            goToSingleStockPage = CustomGoToSingleDataPage(),
                            addStock = AddEntryDialogFragment.Factory(createAddDialogViewStyle())
                    ),
                    EditCustomGroupViewStyle(
                            background = R.color.gray_1d1d1d,
                            tabLayoutStyle = TabLayoutStyle(
                                    tabTextSelected = R.color.red_2f180b,
                                    tabIndicator = R.color.white,
                                    tabBackgroundSelected = android.R.color.transparent,
                                    tabUnSelected = R.color.yellow_ffd22c
                            ),
                            tabLayoutStyle2 = TabLayoutStyle(
                                    tabTextSelected = R.color.white,
                                    tabIndicator = R.color.gray_a9a9a9,
                                    tabBackgroundSelected = android.R.color.transparent,
                                    tabUnSelected = android.R.color.transparent
                            ),
                            statusBarBackground = R.color.white_ebebf5,
                            searchButton = ButtonStyleSetting(
                                    backgroundTintUnPressed = R.color.yellow_ffd22c,
                                    textColor = R.color.red_2f180b
                            ),
                            editButton = ButtonStyleSetting(
                                    backgroundTintUnPressed = R.color.orange_f97b05
                            ),
                            stockCellStyle = EditCustomGroupStockCellStyle(
                                    cellBackground = R.color.gray_1d1d1d,
                                    stockIdTextColor = R.color.white,
                                    stockNameTextColor = R.color.white,
                                    checkBoxUnCheckBorderColor = R.color.white,
                                    unselectedLineColor = R.color.gray_414141
                            ),
                            emptyTextColor = R.color.white,
                            groupCellStyle = EditCustomGroupGroupCellStyle(
                                    cellBackground = R.color.gray_1d1d1d,
                                    groupNameTextColor = R.color.white,
                                    checkBoxUnCheckBorderColor = R.color.white,
                                    unselectedLineColor = R.color.gray_414141,
                                    deleteGroupButtonStyle = ButtonStyleSetting(
                                            textColor = R.color.gray_1d1d1d,
                                            backgroundTintPressed = android.R.color.transparent,
                                            backgroundTintUnPressed = R.color.white
                                    ),
                                    editEditText = EditTextStyle(
                                            background = R.color.gray_3d3d3d,
                                            textColor = R.color.white
                                    )
                            ),
                            statusBarLayoutBackground = ButtonStyleSetting(
                                    backgroundTintUnPressed = android.R.color.transparent,
                                    backgroundTintPressed = android.R.color.transparent
                            ),
                            statusBarTextColor = R.color.white,
                            errorNetworkImage = R.drawable.ic_error_network,
                            errorServerImage = R.drawable.ic_error_server
                    ),
                    TransferEntryDialogFragment.Factory(createTransferEntryViewStyle())
            )
            // Launching through the fragment rather than its activity routes the result back to
            // this fragment's onActivityResult under ARG_CUSTOM_GROUP_UPDATE.
            fragment.startActivityForResult(intent, ARG_CUSTOM_GROUP_UPDATE)
        }
    }

    /**
     * Opens the search screen directly, with the same credential and detachment guards as the edit
     * launcher. It passes the single-stock navigation, search style and add-dialog factory as
     * separate arguments instead of bundling them in a GoToSearchStock.
     */
    fun startSearchActivity(fragment: Fragment, position: Int) {
        val guid = UserService.getInstance().guid ?: return
        val authToken = UserService.getInstance().authToken ?: return

        fragment.activity?.let {
            val intent = SearchActivity.createIntent(
                    it,
                    MemberApiParam(
                            Constant.AppId,
                            guid,
                            authToken
                    ),
                    position,
                    StockSourceType.TW,
                    CustomGoToSingleDataPage(),
                    createSearchViewStyle(),
                    addStock = AddEntryDialogFragment.Factory(createAddDialogViewStyle())
            )
            // Uses the same request code as the edit launcher, so a result from either screen
            // reaches the same handling in the fragment.
            fragment.startActivityForResult(intent, ARG_CUSTOM_GROUP_UPDATE)
        }
    }

    /**
     * Style for the dialog that moves entries between groups. Only the cell's delete image and
     * checkbox resource are set; every other property is left to the style class's defaults.
     */
    private fun createTransferEntryViewStyle(): TransferDialogViewStyle {
        return TransferDialogViewStyle(
                transferCellStyle = TransferCellStyle(
                        deleteImage = R.drawable.ic_edit_icon_delete,
                        checkBoxUnCheckBorderColor = R.drawable.ic_list_icon_checking
                )
        )
    }

    /**
     * Style for the add-entry dialog, built fresh on each call and wrapped in an
     * AddEntryDialogFragment.Factory by both launchers, so a change here affects both screens.
     */
    private fun createAddDialogViewStyle(): AddDialogViewStyle {
        return AddDialogViewStyle(
                checkCellStyle = CheckCellStyle(
                        checkBoxUnCheckBorderColor = R.drawable.ic_list_icon_checking
                )
        )
    }

    /**
     * Dark search screen with a white top bar and input area. It is called from both launchers, so
     * the search inside the editor and the standalone search stay identical.
     */
    private fun createSearchViewStyle(): SearchViewStyle {
        return SearchViewStyle(
                statusBarBackground = R.color.black_191818,
                topLayoutBackground = R.color.white,
                editTextLayoutBackground = R.color.white,
                titleTextColor = R.color.gray_1d1d1d,
                categoryLabelTextColor = R.color.gray_a1a1a1,
                popularScreenBackground = R.color.gray_1d1d1d,
                popularStockCellStyle = PopularStockCellStyle(
                        cellBackground= R.color.gray_2c2c2c,
                        textColor = R.color.white,
                        tagImage = R.drawable.ic_hotsearch_icon_fire
                ),
                resultScreenBackground = R.color.black_191818,
                resultCellStyle = SearchResultCellStyle(
                        checkBoxUnCheckBorderColor = R.color.gray_414141,
                        lineColor = R.color.white,
                        unselectedText = R.color.gray_8b8b8b,
                        unselectedLineColor = R.color.white
                ),
                historyTextColor = R.color.gray_a1a1a1,
                clearHistoryTextColor = R.color.gray_a1a1a1,
                noResultTextColor = R.color.gray_1d1d1d,
                noResultBackground = R.color.white,
                noResultImage = R.color.black_191818,
                historyCellStyle = HistoryCellStyle(
                        cellBackground = R.color.gray_1d1d1d,
                        bottomLineColor = R.color.gray_414141,
                        deleteIconImage = R.color.white,
                        historyTextColor = R.color.gray_8b8b8b,
                        titleTextColor = R.color.white
                ),
                searchEditTextStyle = SearchEditTextStyle(
                        hintText = R.color.gray_363636,
                        inputText = R.color.grey_81,
                        cursorColor = R.color.white,
                        deleteTextImage = R.drawable.icon_search
                )
        )
    }
}
