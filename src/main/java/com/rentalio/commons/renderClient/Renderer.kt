/*
 * Declares the operations a reader view offers to its host: setting it up through create, opening
 * a book through the playBook overloads, navigation, highlights, search, notes and text
 * annotations, pen and protractor tools, and look settings such as font, colour, margins, spacing
 * and page mode. Most members return Unit, so the host drives the reader through calls alone. The
 * only exceptions are the state queries and the point lookups, which return values, and
 * searchText, whose results come back through an RxJava Observable.
 */
package com.rentalio.commons.renderClient

import android.content.Context
import android.graphics.Point
import android.view.View
import com.rentalio.commons.datamodel.IPage
import com.rentalio.commons.renderClient.action.FONT_STYLE
import com.rentalio.commons.renderClient.action.ReaderFontFamily
import com.rentalio.commons.renderClient.action.ReaderTextAlignment
import com.rentalio.commons.renderClient.bus.AssetType
import com.rentalio.commons.renderClient.bus.AssetTypeForReview
import com.rentalio.commons.sdkDatamodel.ClientBookInfoInterface
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.customui.datamodel.HighlightVO
import com.rentalio.customui.datamodel.SearchItemVO
import com.rentalio.customui.iconify.IconButton
import com.rentalio.customui.interfaces.ISliderChangeListner
import com.rentalio.customui.popup.HighlightActionView
import com.rentalio.customui.printPage.PrintPageIconView
import com.rentalio.customui.textAnnotation.CustomFloatingActionButton
import com.rentalio.customui.views.DragRectView
import com.rentalio.customui.views.ScalableEditText
import io.reactivex.Observable

interface Renderer {

    /**
     * The last parameter defaults to true, so callers may pass only the first three.
     */
    fun create(context: Context, folioLayoutPath: String, maxZoomScale: Float,isReflowTextSelectionRequired:Boolean=true)


    fun drawSequesntialSearchHighlight()
    fun highlightSearchText()

    fun onEqButtonClicked()

    fun setPrintPageView(printPageView: View, mFolioId: String)

    fun setReadingTimeLeft(mTimeLeftShowing: String)

    fun setOnTouchlistener(listener: View.OnTouchListener)

    fun hightlightItemClicked(value: Boolean)

    fun changeReaderFontSize(atIndex: Int)

    fun hideDefaultActionButtons()

    fun hideDefaultLoader()

    fun pageMode(currentPageMode: Int)

    fun tobNavigatePage(bookMarkVO: BookMarkVO)

    /**
     * The playBook overloads open a book from a path and numeric id, from a
     * ClientBookInfoInterface, from one with a customBuyFlow flag, or from a path, id and user
     * token.
     */
    fun playBook(path: String, bookID: Long)
    fun setFontStyle(selectedFont: FONT_STYLE)

    fun playBook(clientBookInfoInterface: ClientBookInfoInterface)

    fun playBook(clientBookInfoInterface: ClientBookInfoInterface, customBuyFlow: Boolean)

    fun playBook(folioPath: String, bookID: Long, userToken: String)

    fun mydataNavigatePage(highlightVO: HighlightVO)

    fun isAnnotationActive(): Boolean

    fun isHighlightActive(mode: Boolean)

    fun closeHighLight()

    fun setPageTextAlignment(value: String)

    fun onStickyNoteCancelClick()

    fun changeReaderMode(mode: String)

    fun setEpubPagecountVisibility(visibliity: Boolean)

    fun setCurrentItem(integer: Int)

    fun drawScaleDrag(dragRectView: DragRectView)


    fun setDefaultLoaderColor(color: Int)

    fun setPageScrollSeekbarView(state: View, iSliderChangeListner: ISliderChangeListner?)

    fun setReaderFontFamily(fontFamily: ReaderFontFamily)

    fun isProtractorActive(value: Boolean)

    fun openProtractor()

    fun setReaderBackgroundColor(color: String)

    fun setReaderFontColor(color: String)

    fun setReaderTextAlignment(alignPosition: ReaderTextAlignment)

    fun highlightAtPosition(startIndex: Int)

    /**
     * This and setBookmarkData take a java.util.ArrayList rather than a read-only List, so callers
     * must build that exact type.
     */
    fun setNewBookmarkData(bookmarkarraylist: java.util.ArrayList<BookMarkVO>)

    /**
     * Takes a numeric page id together with a string id and a CFI string, so one call can carry
     * several ways of naming the target.
     */
    fun navigatePage(pageid: Int, id: String, cfi: String, ismobile: Boolean, isBookmarkNavigation: Boolean)

    fun isPenActive(): Boolean

    fun autoPageChange(status: Int)

    fun setPageLineSpacing(space: String)


    fun resetFontSettings()


    /**
     * Steps forward through the elastic search results; onPreviousClickElasticSearch steps back
     * and clearAllElasticSearchData drops them.
     */
    fun onNextClickElasticSearch()

    fun disableTextSelectionPopup()

    fun setPenSize(pos: Int)

    fun setEqEditorButton(keyBoard: IconButton)

    fun removeAnnotationView(mCurrentAnnotationView: ScalableEditText, isFromDoneTextEdit: Boolean)

    fun deleteHighlight(hvo: HighlightVO)

    fun setPageFontFamily(value: String)

    fun addTextAnnotationDeleteButton(annotationView: CustomFloatingActionButton, folioId: String)

    fun openDefaultFontSettingsPopup()

    fun setPenColor(selectedPenColor: String)

    fun getCurrentPageAudioSyncListReadAloud(mFolioId: String)
    fun isPenMarkerActive(isEnable: Boolean)
    fun enableTextSelectionPopup()
    fun onPreviousClickElasticSearch()

    fun clearAllElasticSearchData()

    /**
     * The night, sepia and scroll handlers take the switch state, and the first two also take a
     * colour string.
     */
    fun onSettingPanelNightSwitchClicked(isChecked: Boolean, nightModeColor: String)

    fun pageSwipeOff()

    fun pageSwipeOn()


    /**
     * The overload below takes only the background colour, so a caller may set the search colours
     * with one value or two.
     */
    fun setSearchHighlightColor(colorCode: String, searchBgColor: String)

    fun highlightTempElasticSearch(searchedWord: String, searchhighlighcolor: String, selectedSearchTextColor: String, index: Int)


    /**
     * The nullable return means a caller must handle null before subscribing, and each emitted
     * item is a whole list of SearchItemVO.
     */
    fun searchText(searchItemWord: String): Observable<List<SearchItemVO>>?

    fun highlightText(highlightObj: HighlightVO)

    fun getSmartBokCurrentPageAudioSyncList(mFolioId: String)

    fun loadAsset(assetType: AssetType, action: String)


    fun isElasticSearchActive(isValue: Boolean)

    fun isStickyNoteActive(isEnable: Boolean)

    fun isTextAnnotationActive(isEnable: Boolean)

    fun drawTextAnnotation(popupEditText: ScalableEditText)

    fun setFontFamily(fontFamilyName: String)

    fun getCurrentPageAudioSyncList(currentFolioId: String)

    fun setBookmarkData(bookmarkarraylist: java.util.ArrayList<BookMarkVO>)

    /**
     * Returns the HighlightVO found at the point, or null when there is none.
     */
    fun isPointValid(point: Point): HighlightVO?

    fun clearAllHighlights()


    fun clearSearchHighlight()

    fun onSettingPanelSepiaModeClicked(isChecked: Boolean, sepiaModeColor: String)

    /**
     * The highlightText overloads take a stored HighlightVO, a colour string alone, or a colour
     * with a style string.
     */
    fun highlightText(selectedColor: String)

    fun setPageMargin(magin: String)

    fun drawNote(annotationVO: HighlightVO)

    fun onSettingPanelScrollSwitchClicked(isChecked: Boolean)

    fun highlightSearchText(searchText: String, searchItemVO: SearchItemVO, b: Boolean, isPreviousClicked: Boolean, isNotNoteBooks: Boolean)

    fun onDualPageModeClicked(isChecked: String)

    fun printCurrentChapter(printPageIconView: PrintPageIconView, mTextWaterMark: String)

    fun setBookmarkView(bookmarkview: View, folioid: String)

    fun setPrintPageData(printPageData: IPage)

    fun onSettingPanelSeekBarClicked(progress: Int)

    fun startDragAnnotation(dragItem: View)

    fun setHighlightActionView(highLightActionView: HighlightActionView)

    fun loadLastVisitedPage(mFolioId: String)

    fun startDragView(dragView: View)

    /**
     * Returns the ScalableEditText annotation found at the point, or null when there is none.
     */
    fun isTouchPointValid(point: Point): ScalableEditText?

    fun highlightText(mColorCode: String, style: String)

    fun setSearchHighlightColor(searchBgColor: String)

    /**
     * Both the zoom type and the level are plain Ints, so their allowed values rest with the
     * implementation.
     */
    fun zoomLevel(zoomType: Int, zoomLevel: Int)


    /**
     * The review counterpart of loadAsset: it takes an AssetTypeForReview and an asset name
     * instead of an AssetType and an action.
     */
    fun loadAssetForReview(assetTypeForReview: AssetTypeForReview, assetName: String)
}
