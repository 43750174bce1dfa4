/*
 * A FrameLayout overlay where the user drags to draw straight arrows. During a drag, touch events
 * fill x1..y2 and onDraw renders a live preview from them. On release, an Arrow snapshot is stored
 * as lastArrow. drawNew commits lastArrow into arrows, and the next drag without drawNew discards
 * it. Head size and stroke width scale with the view's width.
 */
package com.ixlanix.cameradraw.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

import com.ixlanix.cameradraw.model.Arrow

import kotlin.math.abs
import kotlin.math.atan

class DrawBoard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Committed arrows; lastArrow is the latest uncommitted one, shown but replaced by the next
     * drag.
     */
    private var arrows: MutableList<Arrow> = mutableListOf()
    private var lastArrow: Arrow? = null
    /**
     * x1/y1 hold the drag start and x2/y2 the current finger position. All are null when no drag
     * is under way, and drawing only happens when all four are set.
     */
    var x1: Float? = null
    var x2: Float? = null
    var y1: Float? = null
    var y2: Float? = null
    private var arrowHeadSize = 40f
    private var arrowStrokeWidth = 9f
    var arrowPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Only arrowPaint follows the new color; stored arrows keep the color they were created with.
     */
    var color: Int = Color.WHITE
        set(value) {
            arrowPaint.color = value
            field = value
        }

    init {
        // ViewGroups skip onDraw by default, so without this nothing would be painted.
        setWillNotDraw(false)
        arrowPaint.apply {
            strokeWidth = arrowStrokeWidth
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
            // The property initializer doesn't run the setter, so the initial white is copied into
            // the paint here.
            color = this@DrawBoard.color
        }
    }

    /**
     * Returns a fresh list with lastArrow last, so callers can't change the internal list.
     */
    fun getAllArrows(): List<Arrow> {
        return ArrayList<Arrow>().apply {
            addAll(arrows)
            lastArrow?.let { add(it) }
        }.toList()
    }

    fun drawNew() {
        lastArrow?.let {
            arrows.add(it)
        }
        lastArrow = null
    }

    /**
     * The drag fields are not reset, so a drag in progress keeps its preview.
     */
    fun clear() {
        arrows.clear()
        lastArrow = null
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For example, a width of 1080 gives a stroke of about 9.2 px and a head of 43.2 px. Until
        // the first layout, the defaults of 9 and 40 apply.
        arrowStrokeWidth = w * 0.0085f
        arrowPaint.strokeWidth = arrowStrokeWidth
        arrowHeadSize = w * 0.04f
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    x1 = it.x
                    y1 = it.y
                }
                MotionEvent.ACTION_MOVE -> {
                    x2 = it.x
                    y2 = it.y
                    // Moving discards the uncommitted arrow, so each new drag replaces it unless
                    // drawNew was called first.
                    lastArrow = null
                    invalidate()
                }
                MotionEvent.ACTION_UP -> {
                    // Local copies let the mutable properties smart-cast to non-null.
                    val x1 = x1
                    val y1 = y1
                    val x2 = x2
                    val y2 = y2
                    // A tap with no move leaves x2/y2 null, so no arrow is created.
                    if (x1 != null && y1 != null && x2 != null && y2 != null) {
                        // The degree is read from the fields before they are cleared below.
                        lastArrow = Arrow(
                            x1 = x1,
                            y1 = y1,
                            x2 = x2,
                            y2 = y2,
                            degree = getLineDegree(),
                            headSize = arrowHeadSize,
                            color = color,
                            strokeWidth = arrowStrokeWidth,
                            canvasWidth = width
                        )
                    }
                    this.x1 = null
                    this.y1 = null
                    this.x2 = null
                    this.y2 = null
                    invalidate()
                }
            }
        }
        // Always consumes the event, so every later event of the gesture comes to this view.
        return true
    }

    override fun onDraw(canvas: Canvas?) {
        val x1 = x1
        val y1 = y1
        val x2 = x2
        val y2 = y2
        if (x1 != null && y1 != null && x2 != null && y2 != null) {
            canvas?.drawLine(x1, y1, x2, y2, arrowPaint)
            val degree = getLineDegree()
            canvas?.save()
            // The two head strokes, offset (-size, ∓size) from the tip, form a V opening toward
            // -x. Rotating about the tip by the line's angle lines it up with the drag direction.
            canvas?.rotate(degree, x2, y2)
            canvas?.drawLine(x2, y2, x2 - arrowHeadSize, y2 - arrowHeadSize, arrowPaint)
            canvas?.drawLine(x2, y2, x2 - arrowHeadSize, y2 + arrowHeadSize, arrowPaint)
            canvas?.restore()
        }
        getAllArrows().forEach { arrow ->
            val paint = Paint(arrowPaint).apply { color = arrow.color; strokeWidth = arrow.strokeWidth }
            canvas?.drawLine(arrow.x1, arrow.y1, arrow.x2, arrow.y2, paint)
            canvas?.save()
            canvas?.rotate(arrow.degree, arrow.x2, arrow.y2)
            canvas?.drawLine(
                arrow.x2,
                arrow.y2,
                arrow.x2 - arrow.headSize,
                arrow.y2 - arrow.headSize,
                paint
            )
            canvas?.drawLine(
                arrow.x2,
                arrow.y2,
                arrow.x2 - arrow.headSize,
                arrow.y2 + arrow.headSize,
                paint
            )
            canvas?.restore()
        }
    }

    /**
     * Gives the angle in degrees with screen y pointing down. A drag from (0,0) to (10,10) gives
     * atan(1) = 45°. A drag to (-10,10) gives -45 + 180 = 135°, pointing down-left.
     */
    private fun getLineDegree(): Float {
        val x1 = x1
        val y1 = y1
        val x2 = x2
        val y2 = y2
        var degree = 0f
        if (x1 != null && y1 != null && x2 != null && y2 != null) {
            val dx = x2 - x1
            val dy = y2 - y1
            degree = if (abs(dx) < 0.00001f) {
                if (dy < 0) -90f else 90f
            } else if (abs(dy) < 0.00001f) {
                0f
            } else {
                (atan(dy / dx) * 180 / Math.PI).toFloat()
            }
            if (dx < 0) {
                degree += 180
            }
        }
        return degree
    }
}
