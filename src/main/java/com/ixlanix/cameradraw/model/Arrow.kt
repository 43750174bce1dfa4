/*
 * Immutable value holding an arrow's endpoints, angle, head size, color, stroke width and canvas
 * width.
 */
package com.ixlanix.cameradraw.model

data class Arrow(val x1: Float, val y1: Float, val x2: Float, val y2: Float, val degree: Float,
                 val headSize: Float, val color: Int, val strokeWidth: Float, val canvasWidth: Int)
