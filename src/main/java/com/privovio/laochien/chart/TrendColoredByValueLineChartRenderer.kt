/*
 * Draws a line chart whose stroke and area fill change colour depending on whether values lie
 * above or below a fixed baseValue, replacing the linear drawing of the MPAndroidChart
 * LineChartRenderer. drawLinear walks neighbouring entries, paints each segment red or green by
 * its start point, and repaints the part after a baseValue crossing in the other colour. The fill
 * step splits the visible range into chunks and, for each chunk, generateFilledPath builds one
 * closed path above the base and one below, which are mapped to pixels and filled with gradient
 * drawables. Both overrides fall back to the library drawing if any exception is thrown.
 */
package com.privovio.laochien.chart

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.privovio.laochien.App
import com.privovio.laochien.R
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.renderer.BarLineScatterCandleBubbleRenderer
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * baseValue is in chart value units; it picks the colours of lines and fills and is the y to which
 * fill paths are closed.
 */
class TrendColoredByValueLineChartRenderer(private val baseValue: Float,
                                           chart: LineDataProvider,
                                           animator: ChartAnimator,
                                           viewPortHandler: ViewPortHandler
) : LineChartRenderer(chart, animator, viewPortHandler) {

    private val TAG:String = "LineChart"
    /**
     * Holds the red (above base) fill area while the inherited mGenerateFilledPathBuffer holds the
     * green one; both are reset on each generateFilledPath call.
     */
    private val mGenerateFilledPathBuffer2 = Path()
    /**
     * Entries whose y equals this sentinel are treated by the fill code as lying exactly on
     * baseValue.
     */
    private val InvalidEntryValue = -9999f
    val invalidEntryValue: Float
        get() = InvalidEntryValue

    private var mLineBuffer = ArrayList<Float>()
    /**
     * Scratch x,y pairs for drawLines: one segment in linear mode, a horizontal then a vertical
     * step line in stepped mode.
     */
    private var _mLineBuffer = FloatArray(4)

    override fun drawLinearFill(c: Canvas, dataSet: ILineDataSet, trans: Transformer,
                       bounds: BarLineScatterCandleBubbleRenderer.XBounds) {
        // On any exception the library's ordinary single-colour fill is drawn instead.
        try {
            drawLinearFillByBaseValue(bounds,dataSet,trans,c)
        }catch (e:Exception){
            super.drawLinearFill(c, dataSet, trans, bounds)
        }
    }

    override fun drawLinear(c: Canvas, dataSet: ILineDataSet) {
        try {
            // On any exception the base class draws the data set again with its own paint.
            drawLinerByBaseValue(c, dataSet)
        }catch (e:Exception){
            super.drawLinear(c, dataSet)
        }
    }

    private fun drawLinerByBaseValue(c: Canvas, dataSet: ILineDataSet) {
        val trans = mChart.getTransformer(dataSet.axisDependency)

        val entryCount = dataSet.entryCount
        val isDrawSteppedEnabled = dataSet.mode ==LineDataSet.Mode.STEPPED

        // drawLines is given pointsPerEntryPair * 2 floats: 4 (one line) in linear mode, 8 (two
        // lines) in stepped mode.
        val pointsPerEntryPair = if (isDrawSteppedEnabled) 4 else 2
        val phaseY = mAnimator.phaseY
        mRenderPaint.style = Paint.Style.STROKE


        // if the data-set is dashed, draw on bitmap-canvas
        val canvas = if (dataSet.isDashedLineEnabled) mBitmapCanvas else c
        mXBounds.set(mChart, dataSet)
        // Only the size of mLineBuffer is read; while it stays empty this is true, giving a buffer
        // of 8 or 16 floats, enough for indices 0 to 7.
        if (mLineBuffer.size <=   pointsPerEntryPair * 2) { //避免奇跡發生 Array is not enough
            _mLineBuffer = FloatArray( pointsPerEntryPair * 4)
        }
        var j = mXBounds.min
        val range = mXBounds.range
        val limit = mXBounds.min + range
        do {
            // Inclusive upper bound: with min 10 and range 5 the pairs start at indices 10 through
            // 15.
            if (j > limit) break
            val e1: Entry? = dataSet.getEntryForIndex(j)
            var e2: Entry? = dataSet.getEntryForIndex(j)
            // Drawing stops, rather than skips, at the first missing entry or one whose y is
            // exactly 0, so later entries get no line.
            if(e1 == null || e1.y ==0f ) break
            _mLineBuffer[0] = e1.x
            _mLineBuffer[1] = e1.y * phaseY
            // At the last visible index there is no next entry, so the segment collapses to a
            // point and e2 stays equal to e1.
            if (j < mXBounds.max) {
                e2 = dataSet.getEntryForIndex(j+1)
                if(e2 == null || e2.y ==0f ) break

                if (isDrawSteppedEnabled) {
                    _mLineBuffer[2] = e2.x
                    _mLineBuffer[3] = _mLineBuffer[1]
                    _mLineBuffer[4] = _mLineBuffer[2]
                    _mLineBuffer[5] = _mLineBuffer[3]
                    _mLineBuffer[6] = e2.x
                    _mLineBuffer[7] = e2.y * phaseY
                } else {
                    _mLineBuffer[2] = e2.x
                    _mLineBuffer[3] = e2.y * phaseY
                }
            } else {
                _mLineBuffer[2] = _mLineBuffer[0]
                _mLineBuffer[3] = _mLineBuffer[1]
            }
            // The whole segment takes the colour of its start point: from 10 to 20 with baseValue
            // 15 it starts green.
            if(e1.y * phaseY> baseValue){
                mRenderPaint.color = ChartSetting.lineDataSetRedColor
            } else{
                mRenderPaint.color = ChartSetting.lineDataSetGreenColor
            }
            // Converts in place to pixels, so the buffer is refilled with value coordinates before
            // the next conversion.
            trans.pointValuesToPixel(_mLineBuffer)
            canvas.drawLines(_mLineBuffer, 0,  pointsPerEntryPair * 2, mRenderPaint)

            val refPriceX:Float = getRefPriceXBetweenTwoEntries(e1.x,e1.y,e2!!.x,e2.y,baseValue)
            // A crossing is a move from above to strictly below, or from at-or-below to strictly
            // above; on the last index e2 is e1, so this is false.
            if((e1.y *phaseY>baseValue && e2.y *phaseY<baseValue)||
                (e1.y *phaseY<=baseValue && e2.y *phaseY>baseValue)){
                //畫參考矩線
                _mLineBuffer[0] = refPriceX
                // The redraw runs from the crossing point on the base line to e2, overpainting
                // that part in the colour of e2's side.
                _mLineBuffer[1] = baseValue
                _mLineBuffer[2] = e2.x
                _mLineBuffer[3] = e2.y * phaseY
                trans.pointValuesToPixel(_mLineBuffer)
                if(e1.y * phaseY> baseValue){
                    mRenderPaint.color = ChartSetting.lineDataSetGreenColor
                } else{
                    mRenderPaint.color = ChartSetting.lineDataSetRedColor
                }
                canvas.drawLines(_mLineBuffer, 0,  pointsPerEntryPair * 2, mRenderPaint)
            }
            j += 1
        } while (true)
        if (dataSet.isDrawFilledEnabled && entryCount > 0) {
            drawLinearFill(c, dataSet, trans, mXBounds)
        }
        mRenderPaint.pathEffect = null
    }

    /**
     * Neighbouring chunks share their boundary index, so the filled shapes join without a gap.
     */
    private fun drawLinearFillByBaseValue(bounds: BarLineScatterCandleBubbleRenderer.XBounds,
                                          dataSet: ILineDataSet,
                                          trans: Transformer,
                                          c: Canvas
    ) {
        val filled = mGenerateFilledPathBuffer
        val filled2 = mGenerateFilledPathBuffer2
        val startingIndex = bounds.min
        val endingIndex = bounds.range + bounds.min
        // Example: min 0 and range 300 give chunks 0–128, 128–256 and 256–300; the next start,
        // 384, exceeds the clamped end and ends the loop.
        var indexInterval: Int = 128
        var currentStartIndex = 0
        var currentEndIndex = indexInterval
        var iterations = 0
        do {
            currentStartIndex = startingIndex + iterations * indexInterval
            currentEndIndex = currentStartIndex + indexInterval
            currentEndIndex = if (currentEndIndex > endingIndex) endingIndex else currentEndIndex
            if (currentStartIndex <= currentEndIndex) {
                generateFilledPath(dataSet, currentStartIndex, currentEndIndex,filled2, filled)

                trans.pathValueToPixel(filled2)
                trans.pathValueToPixel(filled)

                val drawableRed = App.appContext.getDrawable(R.drawable.bg_gradient_line_chart_red)
                val drawableGreen = App.appContext.getDrawable(R.drawable.bg_gradient_line_chart_green)
                drawFilledPath(c, filled2, drawableRed)
                drawFilledPath(c, filled, drawableGreen)
            }
            iterations++
        } while (currentStartIndex <= currentEndIndex)
    }

    /**
     * Builds two closed shapes against the base line: red collects the parts above baseValue,
     * green the parts below, and each segment crossing the base is split at the crossing point.
     */
    private fun generateFilledPath(dataSet: ILineDataSet,
                                   startIndex: Int,
                                   endIndex: Int,
                                   red:Path,
                                   green:Path
    ) {
        val phaseY = mAnimator.phaseY
        val isDrawSteppedEnabled = dataSet.mode === LineDataSet.Mode.STEPPED
        red.reset()
        green.reset()

        var entry: Entry = dataSet.getEntryForIndex(startIndex)
        red.moveTo(entry.x, baseValue)
        green.moveTo(entry.x, baseValue)

        // The first point's side decides which path climbs to it; on the base both stay there.
        var yValue:Float = if (entry.y != InvalidEntryValue) entry.y else baseValue
        if(yValue>baseValue){
            red.lineTo(entry.x, entry.y * phaseY)
        }else if(yValue<baseValue){
            green.lineTo(entry.x, entry.y * phaseY)
        } else{
            red.lineTo(entry.x,baseValue)
            green.lineTo(entry.x,baseValue)
        }

        var curEntry: Entry? = null
        var currentEntry: Entry
        var j = startIndex + 1
        do {
            if (j > endIndex) break
            currentEntry = dataSet.getEntryForIndex(j)
            curEntry = currentEntry
            yValue = if (currentEntry.y != InvalidEntryValue) currentEntry.y else baseValue
            // The previous value, with the sentinel mapped to the base so a gap counts as a point
            // on the base line.
            val currentEntryValue: Float = if (entry.y != InvalidEntryValue) entry.y else baseValue

            if (isDrawSteppedEnabled) {
                green.lineTo(
                    currentEntry.x,
                    entry.y * phaseY
                )
            }
            // The path for the other side stays at its last point on the base, so its next move
            // runs along the base line and adds no area.
            if(yValue>baseValue){
                // Example: previous at x 0 value 10, current at x 4 value 20, base 15: both paths
                // go to (2, 15) before red continues to (4, 20).
                if(isRefPriceBetweenTwoEntries(currentEntryValue,yValue,baseValue)){
                    val refPriceX:Float = getRefPriceXBetweenTwoEntries(
                        entry.x, currentEntryValue, currentEntry.x,
                        yValue, baseValue)
                    red.lineTo(refPriceX,baseValue)
                    green.lineTo(refPriceX,baseValue)
                }
                red.lineTo(
                    currentEntry.x,
                    yValue * phaseY
                )
            }else if(yValue<baseValue){
                if(isRefPriceBetweenTwoEntries(currentEntryValue,yValue,baseValue)){
                    val refPriceX:Float = getRefPriceXBetweenTwoEntries(
                        entry.x, currentEntryValue, currentEntry.x,
                        yValue, baseValue)
                    red.lineTo(refPriceX,baseValue)
                    green.lineTo(refPriceX,baseValue)
                }
                green.lineTo(
                    currentEntry.x,
                    yValue * phaseY
                )
            }else{
                red.lineTo(
                    currentEntry.x,
                    yValue * phaseY
                )
                green.lineTo(
                    currentEntry.x,
                    yValue * phaseY
                )
            }

            // Leaving before the reassignment keeps yValue and curEntry on the final entry for the
            // closing step.
            if (j == endIndex) {
                break
            }
            entry = currentEntry
            j++
        } while (true)

        // bring the paths back down to the base value
        if (curEntry != null) {
            // Only the path holding the last point drops back to the base; if it lies on the base
            // both are pulled there.
            if(yValue>baseValue){
                red.lineTo(curEntry.x, baseValue)
            }else if(yValue<baseValue){
                green.lineTo(curEntry.x, baseValue)
            } else{
                red.lineTo(curEntry.x,baseValue)
                green.lineTo(curEntry.x,baseValue)
            }
        }

        // close up
        red.close()
        green.close()
    }

    /**
     * Linear interpolation of the x where the line through both points meets baseValue; its result
     * is used only when y1 and y2 lie on opposite sides, so y2 - y1 is then non-zero.
     */
    private fun getRefPriceXBetweenTwoEntries(x1:Float,y1:Float,x2:Float,y2:Float,baseValue: Float):Float{
        //(baseValue-y1)/(y2-y1)= (refPriceX-x1)/(x2-x1)
        return ((x2-x1)/(y2-y1))*(baseValue-y1)+x1
    }

    /**
     * Strict comparisons: a segment ending exactly on baseValue does not count as crossing it.
     */
    private fun isRefPriceBetweenTwoEntries(y1:Float, y2:Float, baseValue: Float):Boolean{
        if((y1<baseValue && baseValue<y2)) return true
        if(y1>baseValue && baseValue>y2) return true
        return false
    }
}
