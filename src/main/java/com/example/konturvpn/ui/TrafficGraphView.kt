/*
 * Draws an animated network diagram of eight boxed icons joined by curved lines, with a glowing
 * packet and a fading trail moving along one route while a reply moves back along the same route
 * in reverse. onSizeChanged places the nodes as fractions of the view size and builds four lists
 * of quadratic curves, a request and a response list for each of the VPN route and the direct
 * route. onDraw strokes all of them, solid for the selected route and dashed for the other, then
 * draws the nodes and the packets. A looping animator supplies progress in 0..1 and redraws each
 * frame, and drawPacketsWithTrail turns that progress into a point along the chained curves. A
 * packet passing near a node starts a flash that the animator fades frame by frame, and
 * setVpnActive picks which route is solid and carries packets.
 */
package com.example.konturvpn.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.example.konturvpn.R
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class TrafficGraphView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Solid stroke for whichever route isVpnActive selects in onDraw.
     */
    private val activeLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#B6A3FF")
        style = Paint.Style.STROKE
        strokeWidth = 3f
        strokeCap = Paint.Cap.ROUND
    }

    /**
     * Stroke for the route not in use: 10 px dashes with 15 px gaps, phase 0.
     */
    private val dashedLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#33B6A3FF")
        style = Paint.Style.STROKE
        strokeWidth = 2f
        strokeCap = Paint.Cap.ROUND
        pathEffect = DashPathEffect(floatArrayOf(10f, 15f), 0f)
    }

    /**
     * Fill and outline for ordinary nodes; drawNode sets their alpha per node and puts it back to
     * 255 afterwards.
     */
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#73231E33")
        style = Paint.Style.FILL
    }

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#252A3D")
        style = Paint.Style.STROKE
        strokeWidth = 3f
    }

    /**
     * Fill and outline for isMain nodes; mainBorderPaint also outlines any node while it flashes,
     * with the flash intensity as alpha.
     */
    private val mainBoxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#73241D3D")
        style = Paint.Style.FILL
    }
    
    private val mainBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#B6A3FF")
        style = Paint.Style.STROKE
        strokeWidth = 3f
    }

    /**
     * Icon tint when not flashing; a flashing icon is tinted white instead.
     */
    private val iconTint = Color.parseColor("#B6A3FF")
    
    /**
     * Halo behind a flashing node; drawNode sets a new shader and alpha on it each time before
     * drawing.
     */
    private val flashGlowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        maskFilter = BlurMaskFilter(25f, BlurMaskFilter.Blur.NORMAL)
    }

    private val flashBoxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#B6A3FF")
        style = Paint.Style.FILL
    }

    /**
     * drawPacketsWithTrail sets a new shader on this paint before every circle it draws with it,
     * so this first gradient is not the one drawn.
     */
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = RadialGradient(
            0f, 0f, 30f,
            intArrayOf(Color.parseColor("#B6A3FF"), Color.TRANSPARENT),
            floatArrayOf(0.2f, 1.0f),
            Shader.TileMode.CLAMP
        )
    }

    /**
     * Dot at the centre of each packet and trail point; alpha changes per trail point and returns
     * to 255.
     */
    private val packetPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    /**
     * Node centre in view pixels plus its drawable. isMain picks the main box paints, and
     * isVpnOnly dims the node while the VPN is off. onSizeChanged also builds Nodes with iconRes 0
     * only as points for createCurve.
     */
    data class Node(val x: Float, val y: Float, val iconRes: Int, val isMain: Boolean = false, val isVpnOnly: Boolean = false)
    /**
     * Drawn in list order, so a later node paints over an earlier one where they overlap.
     */
    private val nodes = mutableListOf<Node>()
    
    /**
     * Each list holds consecutive segments, each ending where the next begins, so
     * drawPacketsWithTrail can treat a list as one route. Request curves run through points 15 px
     * up and left of node centres and response curves 15 px down and right, so the two directions
     * sit side by side.
     */
    private val vpnRequestPaths = mutableListOf<Path>()
    private val vpnResponsePaths = mutableListOf<Path>()
    private val normalRequestPaths = mutableListOf<Path>()
    private val normalResponsePaths = mutableListOf<Path>()

    /**
     * Request packet position as a fraction of its route; the response packet runs half a cycle
     * ahead.
     */
    private var progress = 0f
    private var isVpnActive = true
    
    // Вспышка узла
    private var flashNode: Node? = null
    /**
     * Set to 1 when a packet nears a node and lowered by 0.1 per animator frame; flashNode is
     * cleared only once the value drops below zero.
     */
    private var flashIntensity = 0f

    /**
     * One 5000 ms pass, repeated without end; linear, so progress grows evenly with time.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 5000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            progress = it.animatedValue as Float
            
            // The fade runs per frame, so its speed follows the frame rate: at 60 fps, 1.0 reaches
            // zero in about a sixth of a second.
            if (flashIntensity > 0) {
                flashIntensity -= 0.1f
                if (flashIntensity < 0f) {
                    flashIntensity = 0f
                    flashNode = null
                }
            }
            
            // Redraws every frame, flash or not, so the packets keep moving.
            invalidate()
        }
    }

    init {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        // Starts at construction; onAttachedToWindow starts it again only if it is not already
        // started.
        animator.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!animator.isStarted) animator.start()
    }

    // Cancelled when the view leaves its window, so the endless loop does not keep the view
    // and its context alive; it starts again when the view is attached again.
    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Every coordinate comes from the new size, so all lists are cleared and rebuilt; without the
     * clears a resize would append a second set of nodes and segments. Before the first size
     * change the lists are empty and onDraw draws nothing.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        nodes.clear()
        vpnRequestPaths.clear()
        vpnResponsePaths.clear()
        normalRequestPaths.clear()
        normalResponsePaths.clear()

        val pw = w.toFloat()
        val ph = h.toFloat()

        // Positions are fractions of width and height: at 1000 × 1600 the device node sits at
        // (170, 240).
        val device = Node(pw * 0.17f, ph * 0.15f, R.drawable.ic_device, isMain = true)
        val tun = Node(pw * 0.5f, ph * 0.07f, R.drawable.ic_tun, isVpnOnly = true)
        val xray = Node(pw * 0.88f, ph * 0.15f, R.drawable.ic_xray, isVpnOnly = true)
        val router = Node(pw * 0.6f, ph * 0.32f, R.drawable.ic_router)
        val gateway = Node(pw * 0.15f, ph * 0.46f, R.drawable.ic_gateway)
        val server = Node(pw * 0.45f, ph * 0.65f, R.drawable.ic_server, isMain = true, isVpnOnly = true)
        val internet = Node(pw * 0.85f, ph * 0.7f, R.drawable.ic_internet)
        val site = Node(pw * 0.3f, ph * 0.85f, R.drawable.ic_site, isMain = true)

        nodes.addAll(listOf(device, tun, xray, router, gateway, server, internet, site))

        // VPN request route: device, tun, xray, router, gateway, server, internet, site; the sign
        // of each curveOffset chooses which way that segment bows.
        vpnRequestPaths.add(createCurve(Node(device.x - 15f, device.y - 15f, 0), Node(tun.x - 15f, tun.y - 15f, 0), 0.3f))
        vpnRequestPaths.add(createCurve(Node(tun.x - 15f, tun.y - 15f, 0), Node(xray.x - 15f, xray.y - 15f, 0), 0.4f))
        vpnRequestPaths.add(createCurve(Node(xray.x - 15f, xray.y - 15f, 0), Node(router.x - 15f, router.y - 15f, 0), -0.4f))
        vpnRequestPaths.add(createCurve(Node(router.x - 15f, router.y - 15f, 0), Node(gateway.x - 15f, gateway.y - 15f, 0), 0.4f))
        vpnRequestPaths.add(createCurve(Node(gateway.x - 15f, gateway.y - 15f, 0), Node(server.x - 15f, server.y - 15f, 0), -0.3f))
        vpnRequestPaths.add(createCurve(Node(server.x - 15f, server.y - 15f, 0), Node(internet.x - 15f, internet.y - 15f, 0), 0.3f))
        vpnRequestPaths.add(createCurve(Node(internet.x - 15f, internet.y - 15f, 0), Node(site.x - 15f, site.y - 15f, 0), 0.25f))

        // Same route reversed with the same offsets; createCurve's control point does not depend
        // on direction, so each reply segment bows the same way as its request twin.
        vpnResponsePaths.add(createCurve(Node(site.x + 15f, site.y + 15f, 0), Node(internet.x + 15f, internet.y + 15f, 0), 0.25f))
        vpnResponsePaths.add(createCurve(Node(internet.x + 15f, internet.y + 15f, 0), Node(server.x + 15f, server.y + 15f, 0), 0.3f))
        vpnResponsePaths.add(createCurve(Node(server.x + 15f, server.y + 15f, 0), Node(gateway.x + 15f, gateway.y + 15f, 0), -0.3f))
        vpnResponsePaths.add(createCurve(Node(gateway.x + 15f, gateway.y + 15f, 0), Node(router.x + 15f, router.y + 15f, 0), 0.4f))
        vpnResponsePaths.add(createCurve(Node(router.x + 15f, router.y + 15f, 0), Node(xray.x + 15f, xray.y + 15f, 0), -0.4f))
        vpnResponsePaths.add(createCurve(Node(xray.x + 15f, xray.y + 15f, 0), Node(tun.x + 15f, tun.y + 15f, 0), 0.4f))
        vpnResponsePaths.add(createCurve(Node(tun.x + 15f, tun.y + 15f, 0), Node(device.x + 15f, device.y + 15f, 0), 0.3f))

        // Direct route skips tun, xray and server: device, router, gateway, internet, site.
        normalRequestPaths.add(createCurve(Node(device.x - 15f, device.y - 15f, 0), Node(router.x - 15f, router.y - 15f, 0), 0.2f))
        normalRequestPaths.add(createCurve(Node(router.x - 15f, router.y - 15f, 0), Node(gateway.x - 15f, gateway.y - 15f, 0), 0.25f))
        normalRequestPaths.add(createCurve(Node(gateway.x - 15f, gateway.y - 15f, 0), Node(internet.x - 15f, internet.y - 15f, 0), -0.25f))
        normalRequestPaths.add(createCurve(Node(internet.x - 15f, internet.y - 15f, 0), Node(site.x - 15f, site.y - 15f, 0), 0.2f))

        normalResponsePaths.add(createCurve(Node(site.x + 15f, site.y + 15f, 0), Node(internet.x + 15f, internet.y + 15f, 0), 0.2f))
        normalResponsePaths.add(createCurve(Node(internet.x + 15f, internet.y + 15f, 0), Node(gateway.x + 15f, gateway.y + 15f, 0), -0.25f))
        normalResponsePaths.add(createCurve(Node(gateway.x + 15f, gateway.y + 15f, 0), Node(router.x + 15f, router.y + 15f, 0), 0.25f))
        normalResponsePaths.add(createCurve(Node(router.x + 15f, router.y + 15f, 0), Node(device.x + 15f, device.y + 15f, 0), 0.2f))
    }

    /**
     * Quadratic curve with its control point above or below the midpoint, moved vertically by the
     * horizontal span times curveOffset; positive offsets bow down in view coordinates, negative
     * ones up. Example: start (100, 200), end (500, 200), offset 0.3 gives control (300, 320). A
     * vertical segment gets no bow whatever the offset.
     */
    private fun createCurve(start: Node, end: Node, curveOffset: Float): Path {
        val path = Path().apply { moveTo(start.x, start.y) }
        val controlX = (start.x + end.x) / 2f
        val controlY = (start.y + end.y) / 2f + (max(start.x, end.x) - min(start.x, end.x)) * curveOffset
        path.quadTo(controlX, controlY, end.x, end.y)
        return path
    }

    /**
     * Order sets the layering: lines first, then node boxes and icons over them, then packets on
     * top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (isVpnActive) {
            vpnRequestPaths.forEach { canvas.drawPath(it, activeLinePaint) }
            vpnResponsePaths.forEach { canvas.drawPath(it, activeLinePaint) }
            normalRequestPaths.forEach { canvas.drawPath(it, dashedLinePaint) }
            normalResponsePaths.forEach { canvas.drawPath(it, dashedLinePaint) }
        } else {
            normalRequestPaths.forEach { canvas.drawPath(it, activeLinePaint) }
            normalResponsePaths.forEach { canvas.drawPath(it, activeLinePaint) }
            vpnRequestPaths.forEach { canvas.drawPath(it, dashedLinePaint) }
            vpnResponsePaths.forEach { canvas.drawPath(it, dashedLinePaint) }
        }

        nodes.forEach { drawNode(canvas, it) }

        val currentRequestPaths = if (isVpnActive) vpnRequestPaths else normalRequestPaths
        val currentResponsePaths = if (isVpnActive) vpnResponsePaths else normalResponsePaths
        
        drawPacketsWithTrail(canvas, currentRequestPaths, progress)
        // The response packet is half a cycle ahead: at progress 0.7 it sits at 0.2 of its route.
        drawPacketsWithTrail(canvas, currentResponsePaths, (progress + 0.5f) % 1f)
    }

    /**
     * Sums the segment lengths, maps currentProgress to a distance along the total, then finds the
     * segment holding that distance. Example: lengths 300, 500 and 200 at progress 0.5 give 500,
     * which lies 200 into the second segment. PathMeasures are rebuilt on every call, twice per
     * frame, and an empty list draws nothing.
     */
    private fun drawPacketsWithTrail(canvas: Canvas, paths: List<Path>, currentProgress: Float) {
        var totalLength = 0.0
        val pathMeasures = paths.map { PathMeasure(it, false).also { pm -> totalLength += pm.length } }
        val globalTargetDist = currentProgress * totalLength.toFloat()

        var accumulatedLength = 0f
        for (measure in pathMeasures) {
            val length = measure.length
            // Both ends are inclusive, so a distance exactly at a joint matches two segments and
            // draws a packet at the end of one and the start of the next.
            if (globalTargetDist >= accumulatedLength && globalTargetDist <= accumulatedLength + length) {
                val distOnPath = globalTargetDist - accumulatedLength
                val pos = FloatArray(2)
                measure.getPosTan(distOnPath, pos, null)

                // Проверка приближения к узлам для вспышки
                nodes.forEach { node ->
                    val dx = pos[0] - node.x
                    val dy = pos[1] - node.y
                    val dist = sqrt(dx*dx + dy*dy)
                    // Measured from node centres, not from the offset route points. A node other
                    // than the current flash node within 70 px restarts the flash at full
                    // intensity; the check stops the same node from restarting its own flash while
                    // the packet stays near.
                    if (dist < 70f && flashNode != node) {
                        flashIntensity = 1.0f
                        flashNode = node
                    }
                }

                // Ten trail points 15 px apart behind the packet, drawn farthest first so nearer,
                // brighter points cover them.
                val trailCount = 10
                val trailSpacing = 15f

                for (i in trailCount downTo 1) {
                    val trailDist = distOnPath - (i * trailSpacing)
                    // Points that would fall before the start of this segment are skipped, not
                    // carried onto the previous one, so the trail is shorter just after each
                    // joint.
                    if (trailDist > 0) {
                        val tPos = FloatArray(2)
                        measure.getPosTan(trailDist, tPos, null)
                        
                        // For i from 10 down to 1, alpha runs from 55 to 235, glow radius from 5
                        // to 18.5 and dot radius from 1 to 3.7.
                        val alpha = (255 - (i * 20)).coerceAtLeast(0)
                        val radius = (20f - (i * 1.5f)).coerceAtLeast(2f)
                        val dotRadius = (4f - (i * 0.3f)).coerceAtLeast(1f)

                        // The gradient is centred at the origin and moved onto the trail point by
                        // its local matrix.
                        val glowMatrix = Matrix().apply { setTranslate(tPos[0], tPos[1]) }
                        val trailGlowShader = RadialGradient(
                            0f, 0f, radius,
                            intArrayOf(Color.parseColor("#B6A3FF"), Color.TRANSPARENT),
                            floatArrayOf(0.1f, 1.0f),
                            Shader.TileMode.CLAMP
                        )
                        trailGlowShader.setLocalMatrix(glowMatrix)
                        glowPaint.shader = trailGlowShader
                        
                        glowPaint.alpha = alpha
                        canvas.drawCircle(tPos[0], tPos[1], radius, glowPaint)
                        
                        packetPaint.alpha = alpha
                        canvas.drawCircle(tPos[0], tPos[1], dotRadius, packetPaint)
                        packetPaint.alpha = 255
                    }
                }

                // Основной пакет
                glowPaint.alpha = 255
                // Main packet: a 40 px glow and a 6 px dot at full alpha; glowPaint.alpha is reset
                // just above because the trail points left it lower.
                val glowMatrix = Matrix().apply { setTranslate(pos[0], pos[1]) }
                val mainGlowShader = RadialGradient(
                    0f, 0f, 40f,
                    intArrayOf(Color.parseColor("#B6A3FF"), Color.TRANSPARENT),
                    floatArrayOf(0.1f, 1.0f),
                    Shader.TileMode.CLAMP
                )
                mainGlowShader.setLocalMatrix(glowMatrix)
                glowPaint.shader = mainGlowShader
                
                canvas.drawCircle(pos[0], pos[1], 40f, glowPaint)
                packetPaint.alpha = 255
                canvas.drawCircle(pos[0], pos[1], 6f, packetPaint)
            }
            accumulatedLength += length
        }
    }

    /**
     * Draws a 120 px rounded box centred on the node, then its icon. A flashing node swaps its
     * normal box for a halo, a solid fill and an outline scaled by flashIntensity, and ignores the
     * VPN dimming.
     */
    private fun drawNode(canvas: Canvas, node: Node) {
        val size = 60f 
        val rect = RectF(node.x - size, node.y - size, node.x + size, node.y + size)

        // Only the single node held in flashNode can flash.
        val isFlashing = flashNode == node && flashIntensity > 0
        
        // Nodes used only by the VPN route fall to alpha 80 of 255 while the VPN is off; all
        // others stay opaque.
        val targetAlpha = if (!isVpnActive && node.isVpnOnly) 80 else 255

        // Подсветка вокруг узла
        if (isFlashing) {
            // The halo's 90 px radius reaches past the box's 60 px half-size; the 0.6 stop keeps
            // it solid out to 54 px, under the box, before it fades to transparent at the edge.
            val glowSize = 90f
            val glowStart = Color.parseColor("#80B6A3FF") 
            val glowEnd = Color.TRANSPARENT
            
            val glowMatrix = Matrix().apply { setTranslate(node.x, node.y) }
            val flashGlowShader = RadialGradient(
                0f, 0f, glowSize,
                intArrayOf(glowStart, glowEnd),
                floatArrayOf(0.6f, 1.0f), 
                Shader.TileMode.CLAMP
            )
            flashGlowShader.setLocalMatrix(glowMatrix)
            flashGlowPaint.shader = flashGlowShader
            // At intensity 0.5 the halo alpha is 127.
            flashGlowPaint.alpha = (flashIntensity * 255).toInt()
            canvas.drawCircle(node.x, node.y, glowSize, flashGlowPaint)
        }

        if (isFlashing) {
            flashBoxPaint.alpha = (flashIntensity * 255).toInt()
            canvas.drawRoundRect(rect, 20f, 20f, flashBoxPaint)
            
            mainBorderPaint.alpha = (flashIntensity * 255).toInt()
            canvas.drawRoundRect(rect, 20f, 20f, mainBorderPaint)
            // mainBorderPaint is shared with unflashed main nodes, so it goes back to 255;
            // flashBoxPaint gets its alpha set before each use.
            mainBorderPaint.alpha = 255
        } else {
            boxPaint.alpha = targetAlpha
            borderPaint.alpha = targetAlpha
            mainBoxPaint.alpha = targetAlpha
            mainBorderPaint.alpha = targetAlpha
            
            if (node.isMain) {
                canvas.drawRoundRect(rect, 20f, 20f, mainBoxPaint)
                canvas.drawRoundRect(rect, 20f, 20f, mainBorderPaint)
            } else {
                canvas.drawRoundRect(rect, 20f, 20f, boxPaint)
                canvas.drawRoundRect(rect, 20f, 20f, borderPaint)
            }
            boxPaint.alpha = 255
            borderPaint.alpha = 255
            mainBoxPaint.alpha = 255
            mainBorderPaint.alpha = 255
        }

        // A missing drawable skips the icon but leaves the box drawn; the drawable is fetched for
        // every node on every frame.
        val icon = ContextCompat.getDrawable(context, node.iconRes) ?: return
        val iconSize = 70
        // A 70 px square centred on the node: iconSize / 2 is the integer 35, so left is x − 35
        // truncated to Int.
        val left = (node.x - iconSize / 2).toInt()
        val top = (node.y - iconSize / 2).toInt()
        icon.setBounds(left, top, left + iconSize, top + iconSize)
        
        if (isFlashing) {
            icon.setTint(Color.WHITE) 
            icon.alpha = 255
        } else {
            icon.setTint(iconTint)
            icon.alpha = targetAlpha
        }
        
        icon.draw(canvas)
    }

    fun setVpnActive(active: Boolean) {
        // Nothing changes if the state is the same. On a real switch, progress restarts at 0 so
        // packets begin at the start of the new route; the animator restarts with it, or its next
        // frame would put its own value back.
        if (isVpnActive != active) {
            // A flash in progress is left to fade on its own.
            isVpnActive = active
            progress = 0f
            animator.currentPlayTime = 0
            invalidate()
        }
    }
}
