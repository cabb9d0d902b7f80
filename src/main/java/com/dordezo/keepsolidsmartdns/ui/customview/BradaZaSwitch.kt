/*
 * Draws an animated eye-shaped toggle: a pupil circle with a highlight, two curved lids and a
 * corner wedge, all cut to a rounded shape. Clicks and setSwitchState move a small SwitchState
 * machine, and each transition builds a chain of ValueAnimators that write position fields and
 * request redraws, while draw reads those fields on every frame. onSizeChanged must run before
 * anything appears, because it derives every pose coordinate from the view size and builds the
 * shaders and the mask. Turning on has two stages: the close-eye chain ends in WAIT_ON and
 * continues to the on pose only when the SwitchListener reports checked.
 */
package com.dordezo.keepsolidsmartdns.ui.customview

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.dordezo.keepsolidsmartdns.R
import androidx.core.content.ContextCompat
import app.core.Logger
import kotlin.math.abs

class BradaZaSwitch(context: Context, attrs: AttributeSet) : View(context, attrs), View.OnClickListener {

    private val logTag = BradaZaSwitch::class.java.simpleName

    private val path = Path()

    /**
     * Pose coordinates in pixels, recomputed in onSizeChanged from the view size; animators use
     * them as start and end values, so changing one moves the matching keyframe in every sequence
     * that uses it.
     */
    var thumbSize = 0
    var innerHeight = 0
    var startCenterX = 0
    var endCenterX = 0
    var centerX = 0
    var centerY = 0
    var pupilMidX = 0
    var padding = 0
    var pupilX = 0
    var pupilY = 0
    var topY = 0
    var lidY = 0
    var lidX = 0
    var innerPadding = 0
    var lidMidY = 0
    var flareX = 0
    var flareY = 0
    var glowX = 0
    var maskWidth = 0
    var maskHeight = 0

    lateinit var bitmapPaint: Paint
    lateinit var maskPaint: Paint
    private lateinit var eyePaint: Paint
    lateinit var flarePaint: Paint
    lateinit var closeGradientPaint: Paint
    lateinit var gradientPaint: Paint

    /**
     * Live animated values read by draw: eye centre, eye diameter, how far the lids have closed,
     * and the two wedge corner points.
     */
    private var eyeX: Int = 0
    private var eyeY: Int = 0
    private var eyeSize: Int = 0
    private var arcOffsetY: Int = 0
    private var pointY: Int = 0
    private var pointX: Int = 0
    /**
     * Bend of the wedge's curved edge, from 0 (a straight line) to 1 (control point pushed half a
     * span further out); draw shows a worked example.
     */
    private var pointXFraction = 0.0f
    private var pointYFraction = 0.0f
    private var paddingX = 0

    /**
     * Set in init and dereferenced with !! in onSizeChanged and applyNoInternetState.
     */
    private var gradientStartColor: Int? = null
    private var gradientEndColor: Int? = null

    private var maskBitmap: Bitmap? = null
    /**
     * The single running sequence; each transition method that proceeds cancels it before building
     * the replacement, so the old sequence stops writing the shared fields.
     */
    private var animatorSet: AnimatorSet? = null

    /**
     * OFF is only the initial value: the off animation leaves TO_OFF, and every state check here
     * treats TO_OFF like OFF.
     */
    private var state: SwitchState = SwitchState.OFF
    var listener: SwitchListener? = null

    /**
     * Runs after all the property initializers above, so the paints exist before onSizeChanged or
     * draw use them.
     */
    init {
        init(context, attrs, 0)
    }

    /**
     * Animates the wedge's top-edge x; progressUp true drives pointXFraction from 0 to 1, false
     * from 1 to 0, and null leaves the bend where the previous step left it.
     */
    fun createPointXAnimator(startValue: Int, endValue: Int, duration: Long, progressUp: Boolean?): ValueAnimator {
        return ValueAnimator.ofInt(startValue, endValue).apply {
            addUpdateListener { valueAnimator ->
                pointX = valueAnimator.animatedValue as Int
                progressUp?.let {
                    pointXFraction = if (it) {
                        valueAnimator.animatedFraction
                    } else {
                        abs(1 - valueAnimator.animatedFraction)
                    }
                }
                postInvalidate()
            }
            this.duration = duration
        }
    }

    /**
     * Same contract as createPointXAnimator, applied to the wedge's left-edge y and
     * pointYFraction.
     */
    fun createPointYAnimator(startValue: Int, endValue: Int, duration: Long, progressUp: Boolean?): ValueAnimator {
        return ValueAnimator.ofInt(startValue, endValue).apply {
            addUpdateListener { valueAnimator ->
                pointY = (valueAnimator.animatedValue as Int)
                progressUp?.let {
                    pointYFraction = if (it) {
                        valueAnimator.animatedFraction
                    } else {
                        abs(1 - valueAnimator.animatedFraction)
                    }
                }
                postInvalidate()
            }
            this.duration = duration
        }
    }

    /**
     * This and the factories below animate one field each and redraw; start values are read when
     * the animator is built, not when it begins playing.
     */
    fun createArcOffsetAnimator(startValue: Int, endValue: Int, duration: Long): ValueAnimator {
        return ValueAnimator.ofInt(startValue, endValue).apply {
            addUpdateListener { valueAnimator ->
                arcOffsetY = valueAnimator.animatedValue as Int
                postInvalidate()
            }
            this.duration = duration
        }
    }

    fun createEyeXAnimator(startValue: Int, endValue: Int, duration: Long): ValueAnimator {
        return ValueAnimator.ofInt(startValue, endValue).apply {
            addUpdateListener { valueAnimator ->
                eyeX = valueAnimator.animatedValue as Int
                postInvalidate()
            }
            this.duration = duration
        }
    }

    fun createEyeYAnimator(startValue: Int, endValue: Int, duration: Long): ValueAnimator {
        return ValueAnimator.ofInt(startValue, endValue).apply {
            addUpdateListener { valueAnimator ->
                eyeY = valueAnimator.animatedValue as Int
                postInvalidate()
            }
            this.duration = duration
        }
    }

    fun createEyeSizeAnimator(startValue: Int, endValue: Int, duration: Long): ValueAnimator {
        return ValueAnimator.ofInt(startValue, endValue).apply {
            addUpdateListener { valueAnimator ->
                eyeSize = valueAnimator.animatedValue as Int
                postInvalidate()
            }
            this.duration = duration
        }
    }

    /**
     * First stage of turning on; ignored if already heading on or on. Uncancelled timeline: 0–800
     * ms eye slides to the right end while, in the first 300 ms, lids open, size resets to
     * thumbSize and the wedge collapses; 800–1100 ms eye returns to centre; 1100–1400 ms pause;
     * 1400–2200 ms eye grows to innerHeight and lids close to topY; 2200–2500 ms pause, then
     * baseFin ends the chain.
     */
    fun animateToCloseEye() {
        when (state) {
            SwitchState.TO_CLOSE_EYE,
            SwitchState.TO_ON,
            SwitchState.ON -> return
            else -> state = SwitchState.TO_CLOSE_EYE
        }

        animatorSet?.cancel()
        eyePaint.color = ContextCompat.getColor(context, R.color.bradaza_switch_eye)

        val pointTx = createPointXAnimator(pointX, 0, 300, false)
        val pointTy = createPointYAnimator(pointY, 0, 300, false)
        val switchTOpenSize = createEyeSizeAnimator(eyeSize, thumbSize, 300)
        val baseOpen = createArcOffsetAnimator(arcOffsetY, 0, 300)
        val eyeAlertAppearEyeX = createEyeXAnimator(eyeX, endCenterX, 800)
        val eyeAlertAppearEyeY = createEyeYAnimator(eyeY, centerY, 800)
        val eyeAlertToLeft = createEyeXAnimator(endCenterX, centerX, 300)
        val circle0 = createEyeSizeAnimator(thumbSize, innerHeight, 800)
        // Starts from arcOffsetY as captured here, not from the 0 that baseOpen reaches.
        val scaleY = createArcOffsetAnimator(arcOffsetY, topY, 800)

        val baseFin = createFloatAnimator(300)
        baseFin.addListener(object : Animator.AnimatorListener {
            private var cancelled = false

            override fun onAnimationStart(animation: Animator) {}

            // The close-eye sequence ends in WAIT_ON, unless another state cancelled it. It moves on to TO_ON only if the listener
            // reports checked; otherwise it waits until setSwitchState is called again, and from
            // WAIT_ON that call runs animateToOn.
            override fun onAnimationEnd(animation: Animator) {
                Logger.debug(logTag, "switchCloseEye onAnimationEnd ${listener?.isChecked()}")
                if (cancelled) return
                state = SwitchState.WAIT_ON
                if (listener?.isChecked() == true) {
                    setSwitchState(SwitchState.TO_ON)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })

        animatorSet = AnimatorSet().also {
            it.playTogether(eyeAlertAppearEyeX, eyeAlertAppearEyeY, baseOpen, switchTOpenSize, pointTx, pointTy)
            it.play(eyeAlertToLeft).after(eyeAlertAppearEyeX)

            val eyeAlertBlink = createFloatAnimator(300)
            it.play(eyeAlertBlink).after(eyeAlertToLeft)
            it.play(circle0).after(eyeAlertBlink)
            it.play(scaleY).after(eyeAlertBlink)
            it.play(baseFin).after(scaleY)
            it.start()
        }
    }

    /**
     * Snaps without animation to a centred, enlarged eye with open lids and a large wedge, and
     * recolours both gradients to one flat colour; zero-duration animators jump straight to their
     * end values.
     */
    fun applyNoInternetState() {
        animatorSet?.cancel()
        eyePaint.color = ContextCompat.getColor(context, R.color.bradaza_switch_eye_off)
        gradientStartColor = ContextCompat.getColor(context, R.color.bradaza_switch_eye_no_internet)
        gradientEndColor = ContextCompat.getColor(context, R.color.bradaza_switch_eye_no_internet)

        val gc = LinearGradient(
            width * 0.2720f, 0f,
            width * 0.7123f, 0f,
            gradientStartColor!!,
            gradientEndColor!!,
            Shader.TileMode.CLAMP
        )
        closeGradientPaint.shader = gc

        val gc2 = LinearGradient(
            width * 0.2720f, 0f,
            width * 0.7123f, 0f,
            gradientStartColor!!,
            gradientEndColor!!,
            Shader.TileMode.CLAMP
        )
        gradientPaint.shader = gc2
        // With w=100 and h=50 the wedge reaches (96, 48); progressUp false leaves both bends at 0,
        // so its edge is a straight diagonal across the upper-left half.
        val pointTx = createPointXAnimator(pointX, maskWidth, 0L, false)
        val pointTy = createPointYAnimator(pointY, maskHeight, 0L, false)

        val circle0 = createEyeSizeAnimator(eyeSize, innerHeight, 0L)

        val arc = createArcOffsetAnimator(arcOffsetY, 0, 0L)
        val eyeX = createEyeXAnimator(eyeX, centerX, 0L)
        val eyeY = createEyeYAnimator(eyeY, centerY, 0L)
        animatorSet = AnimatorSet().also {
            it.playTogether(pointTx, pointTy, circle0, arc, eyeX, eyeY)
            it.start()
        }
    }

    /**
     * Eight chained steps, about 3.8 s: eye recentres and lids open (300 ms); eye grows to
     * innerHeight while the wedge opens to (lidX, lidY) with a bending edge (800); pause (300);
     * eye to (pupilMidX, pupilY), wedge to (flareX, lidMidY) (500); pause (300); eye to (pupilX,
     * pupilY), wedge to (glowX, flareY) (500); pause (300); eye back to startCenterX at thumbSize
     * as the wedge collapses to 0 (800).
     */
    fun animateToOff() {
        when (state) {
            SwitchState.OFF,
            SwitchState.TO_OFF -> return
            else -> state = SwitchState.TO_OFF
        }

        animatorSet?.cancel()

        val eyeAlReAdjustCircleTX = createEyeXAnimator(eyeX, centerX, 300)
        val eyeAlReAdjustCircleTY = createEyeYAnimator(eyeY, centerY, 300)
        val eyeAlReAdjustCircleTOpen = createArcOffsetAnimator(arcOffsetY, 0, 300)
        val eyeAlReAdjustCircleTSize = createEyeSizeAnimator(eyeSize, thumbSize, 300)
        val splitToCircle = createEyeSizeAnimator(thumbSize, innerHeight, 800)

        val scaleY = createPointYAnimator(pointY, lidY, 800, false)
        val pointTx = createPointXAnimator(pointX, lidX, 800, true)

        val ringTx = createEyeXAnimator(centerX, pupilMidX, 500)
        val ringTy = createEyeYAnimator(centerY, pupilY, 500)
        val ringTw = createPointYAnimator(lidY, lidMidY, 500, true)
        val ringH = createPointXAnimator(lidX, flareX, 500, null)

        val ringAl = createEyeXAnimator(pupilMidX, pupilX, 500)
        // Start and end are equal, so this only holds eyeY at pupilY during the step.
        val ringAnimator = createEyeYAnimator(pupilY, pupilY, 500)

        val beamHx = createPointYAnimator(lidMidY, flareY, 500, null)
        val beamHw = createPointXAnimator(flareX, glowX, 500, false)
        val beamHa = createEyeXAnimator(pupilX, startCenterX, 800)
        val beamVh = createEyeYAnimator(pupilY, centerY, 800)
        val beamVx = createPointYAnimator(flareY, 0, 800, false)
        val beamVy = createPointXAnimator(glowX, 0, 800, null)
        val circle0 = createEyeSizeAnimator(innerHeight, thumbSize, 800)

        animatorSet = AnimatorSet().also {
            it.playTogether(eyeAlReAdjustCircleTOpen, eyeAlReAdjustCircleTX, eyeAlReAdjustCircleTSize, eyeAlReAdjustCircleTY)
            it.play(splitToCircle).after(eyeAlReAdjustCircleTOpen)
            it.play(scaleY).after(eyeAlReAdjustCircleTOpen)
            it.play(pointTx).after(eyeAlReAdjustCircleTOpen)

            val ringLeftFade = createFloatAnimator(300)
            it.play(ringLeftFade).after(splitToCircle)
            it.play(ringTx).after(ringLeftFade)
            it.play(ringTy).after(ringLeftFade)
            it.play(ringTw).after(ringLeftFade)
            it.play(ringH).after(ringLeftFade)

            val ringAlignmentFade = createFloatAnimator(300)
            it.play(ringAlignmentFade).after(ringH)
            it.play(ringAl).after(ringAlignmentFade)
            it.play(ringAnimator).after(ringAlignmentFade)
            it.play(beamHx).after(ringAlignmentFade)
            it.play(beamHw).after(ringAlignmentFade)

            val glowBeamVertFade = createFloatAnimator(300)
            it.play(glowBeamVertFade).after(beamHw)
            it.play(beamHa).after(glowBeamVertFade)
            it.play(beamVh).after(glowBeamVertFade)
            it.play(beamVx).after(glowBeamVertFade)
            it.play(beamVy).after(glowBeamVertFade)
            it.play(circle0).after(glowBeamVertFade)

            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                // Android also calls onAnimationEnd after a cancel, so this greys the eye then
                // too; each following transition sets its own eye colour after cancelling.
                override fun onAnimationEnd(animation: Animator) {
                    eyePaint.color = ContextCompat.getColor(context, R.color.bradaza_switch_eye_off)
                    invalidate()
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            it.start()
        }
    }

    /**
     * Second stage of turning on, with no state guard: it animates from fixed start values
     * (centerX, topY, innerHeight) matching the pose animateToCloseEye ends in, so starting from
     * any other pose makes the eye jump first.
     */
    fun animateToOn() {
        animatorSet?.cancel()

        eyePaint.color = ContextCompat.getColor(context, R.color.bradaza_switch_eye)
        val eyeAlReturnAlertTx = createEyeXAnimator(centerX, endCenterX, 800)
        val eyeAlReturnAlertTOpen = createArcOffsetAnimator(topY, 0, 800)
        val circle0 = createEyeSizeAnimator(innerHeight, thumbSize, 800)
        circle0.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                Logger.debug(logTag, "switchOn onAnimationEnd ${listener?.isChecked()}")
                // State is already ON at this point, so this setSwitchState call only reports ON
                // to the listener and then returns.
                if (listener?.isChecked() == true) {
                    setSwitchState(SwitchState.ON, notifyListener = true, switchFromAnimationEnd = true)
                }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })

        animatorSet = AnimatorSet().also {
            it.playTogether(eyeAlReturnAlertTOpen, eyeAlReturnAlertTx, circle0)
            it.start()
        }
    }

    /**
     * Snaps to the on pose: eye at endCenterX with size thumbSize, lids open, wedge collapsed into
     * the corner.
     */
    fun applyOnImmediately() {
        animatorSet?.cancel()
        eyePaint.color = ContextCompat.getColor(context, R.color.bradaza_switch_eye)
        val pointTx = createPointXAnimator(pointX, 0, 0L, false)
        val pointTy = createPointYAnimator(pointY, 0, 0L, false)

        val circle0 = createEyeSizeAnimator(eyeSize, thumbSize, 0L)

        val arc = createArcOffsetAnimator(arcOffsetY, 0, 0L)
        val eyeX = createEyeXAnimator(eyeX, endCenterX, 0L)
        val eyeY = createEyeYAnimator(eyeY, centerY, 0L)
        animatorSet = AnimatorSet().also {
            it.playTogether(pointTx, pointTy, circle0, arc, eyeX, eyeY)
            it.start()
        }
    }

    // Renders the eye and lids offscreen, then clears the area outside the rounded shape with the mask.
    override fun draw(canvas: Canvas) {
        // Nothing is drawn, not even the background, until onSizeChanged has given eyeSize a
        // value.
        if (width > 0 && height > 0 && eyeSize > 0) {
            if (maskBitmap == null) maskBitmap = createMaskBitmap(width, height, height / 2f)
            // Drawing goes into an offscreen bitmap so the mask's CLEAR pass erases only this
            // frame's pixels, not what lies beneath the view.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val tempCanvas = Canvas(bitmap)
            super.draw(tempCanvas)

            tempCanvas.drawCircle(eyeX.toFloat(), eyeY.toFloat(), eyeSize / 2f, eyePaint)
            // Highlight sits up-left of the pupil: for eyeSize 40 (radius 20) it is centred 12.4
            // px left of and above the pupil, with radius 4.8.
            tempCanvas.drawCircle(
                eyeX.toFloat() - 0.62f * eyeSize / 2f,
                eyeY.toFloat() - 0.62f * eyeSize / 2f,
                0.24f * eyeSize / 2f,
                flarePaint
            )

            // The lid ovals span 2.5 view widths (from -0.75w to 1.75w), so the part inside the
            // view is a shallow curve.
            val left = -0.75f * width
            val right = width - left

            // Top lid: lower half of an oval whose bottom edge sits at arcOffsetY; at 0 it lies
            // fully above the view. For h=50, topY is 17, so both lids closed leave a slit from
            // y=17 to y=33.
            tempCanvas.drawArc(
                left, (-height + arcOffsetY).toFloat(), right, arcOffsetY.toFloat(), 0f, 180f,
                false, closeGradientPaint
            )
            // Bottom lid mirrors the top: the oval's top edge sits at height minus arcOffsetY.
            tempCanvas.drawArc(
                left, (height - arcOffsetY).toFloat(), right, (height * 2 - arcOffsetY).toFloat(), 180f, 360f,
                false, closeGradientPaint
            )

            // Wedge anchored at the top-left corner: down the left edge to pointY, then a
            // quadratic curve to pointX on the top edge, then closed back to the corner.
            path.reset()
            path.moveTo(0f, 0f)
            val circlePoint = Point(0, pointY)
            val linePoint = Point(pointX, 0)
            path.lineTo(circlePoint.x.toFloat(), circlePoint.y.toFloat())

            // Control point is the chord midpoint pushed outward by the fractions: pointX 94 and
            // pointY 38 give (47, 19), a straight edge, at fractions 0, and (70.5, 28.5) at
            // fractions 1.
            val cntrlPX = ((circlePoint.x + linePoint.x + linePoint.x * pointXFraction * 0.5) / 2).toFloat()
            val cntrlPY = ((circlePoint.y + circlePoint.y * pointYFraction * 0.5 + linePoint.y) / 2).toFloat()

            path.quadTo(
                cntrlPX,
                cntrlPY,
                linePoint.x.toFloat(), linePoint.y.toFloat()
            )
            path.close()
            tempCanvas.drawPath(path, gradientPaint)

            tempCanvas.drawBitmap(maskBitmap!!, 0f, 0f, maskPaint)

            canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint)
        }
    }

    // Animator without an update listener, used as a pause between animation steps.
    fun createFloatAnimator(duration: Long): ValueAnimator {
        return ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
        }
    }

    /**
     * The listener hears the request first; OFF and TO_OFF request ON, and every other state,
     * including NO_INTERNET and the in-progress on stages, requests OFF.
     */
    override fun onClick(v: View?) {
        Logger.debug(logTag, "onClick $state $isClickable")
        if (isClickable.not()) return
        when (state) {
            SwitchState.OFF,
            SwitchState.TO_OFF -> {
                setSwitchState(SwitchState.ON, notifyListener = true)
            }
            else -> {
                setSwitchState(SwitchState.OFF, notifyListener = true)
            }
        }
    }

    /**
     * For w=100, h=50: padding 5, innerPadding 1, thumbSize 40, innerHeight 48, topY 17,
     * startCenterX 25, endCenterX 75, centre (50, 25). Horizontal keyframes are fractions of width
     * and vertical ones of height; flareX at 1.2w lies past the right edge.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        padding = (height * 0.1f).toInt()
        innerPadding = (height * 0.02f).toInt()
        thumbSize = h - padding * 2
        innerHeight = h - innerPadding * 2
        topY = (height * 0.5f - height * 0.30f / 2).toInt()

        eyeSize = thumbSize
        paddingX = padding
        startCenterX = (eyeSize / 2f + paddingX).toInt()
        endCenterX = (width - padding - thumbSize / 2f).toInt()

        centerX = (width * 0.5f).toInt()
        centerY = (height * 0.5f).toInt()

        pupilMidX = (width * 0.620f).toInt()
        pupilX = (width * 0.430f).toInt()
        pupilY = (height * 0.640f).toInt()
        lidY = (height * 0.770f).toInt()
        lidX = (width * 0.940f).toInt()

        lidMidY = (height * 0.820f).toInt()
        flareX = (width * 1.200f).toInt()
        flareY = (height * 1.000f).toInt()
        glowX = (width * 0.710f).toInt()

        // Puts the eye back in the off pose at the left end with the lids open.
        eyeX = startCenterX
        eyeY = centerY
        arcOffsetY = 0

        val gc = LinearGradient(
            width * 0.2720f, 0f,
            width * 0.7123f, 0f,
            gradientStartColor!!,
            gradientEndColor!!,
            Shader.TileMode.CLAMP
        )
        closeGradientPaint.shader = gc

        val gc2 = LinearGradient(
            width * 0.2720f, 0f,
            width * 0.7123f, 0f,
            gradientStartColor!!,
            gradientEndColor!!,
            Shader.TileMode.CLAMP
        )
        gradientPaint.shader = gc2

        // Rebuilt so the mask matches the new size; draw creates one itself only if this has not
        // run yet.
        maskBitmap = createMaskBitmap(width, height, height * 1.7f)
        // Wedge corner used by the no-internet pose.
        maskWidth = (width * 0.960f).toInt()
        maskHeight = (height * 0.960f).toInt()
    }

    /**
     * Produces an ALPHA_8 mask that is opaque everywhere except inside the rounded rectangle,
     * which the CLEAR pass makes transparent.
     */
    fun createMaskBitmap(w: Int, h: Int, radius: Float): Bitmap {
        val maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8)
        val canvas = Canvas(maskBitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        canvas.drawRect(0f, 0f, w.toFloat(), h.toFloat(), paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        canvas.drawRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), radius, radius, paint)
        return maskBitmap
    }

    /**
     * Builds the paints and default colours; maskPaint's CLEAR mode is what makes drawing the mask
     * erase pixels in draw.
     */
    fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        Logger.debug(logTag, "init $isClickable")
        bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        maskPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        eyePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        eyePaint.color = ContextCompat.getColor(context, R.color.bradaza_switch_eye_off)

        flarePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        flarePaint.color = ContextCompat.getColor(context, R.color.bradaza_switch_eye_flare)

        closeGradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        closeGradientPaint.color = ContextCompat.getColor(context, R.color.bradaza_switch_eye_close)
        gradientStartColor = ContextCompat.getColor(context, R.color.bradaza_switch_eye_close_gradient_start)
        gradientEndColor = ContextCompat.getColor(context, R.color.bradaza_switch_eye_close_gradient_end)

        gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        gradientPaint.color = ContextCompat.getColor(context, R.color.bradaza_switch_eye_close)
        gradientPaint.style = Paint.Style.FILL

        setBackgroundColor(ContextCompat.getColor(context, R.color.bradaza_switch_bg))
        setOnClickListener(this)
    }

    /**
     * notifyListener reports newState before the equality check, so the listener also hears
     * repeated requests. OFF and TO_OFF start the off animation, FORCE_ON and NO_INTERNET snap to
     * their poses, and any other value closes the eye first or, from WAIT_ON, sets ON and runs
     * animateToOn.
     */
    fun setSwitchState(newState: SwitchState, notifyListener: Boolean = false, switchFromAnimationEnd: Boolean = false) {
        Logger.debug(logTag, "setSwitchState $newState")
        if (notifyListener) {
            listener?.onStateChanged(newState)
        }
        if (this.state == newState) return
        when (newState) {
            SwitchState.OFF,
            SwitchState.TO_OFF -> animateToOff()
            SwitchState.FORCE_ON -> {
                this.state = SwitchState.ON
                applyOnImmediately()
            }
            SwitchState.NO_INTERNET -> {
                this.state = SwitchState.NO_INTERNET
                applyNoInternetState()
            }
            else -> {
                when {
                    switchFromAnimationEnd && this.state == newState -> this.state = newState
                    this.state == SwitchState.WAIT_ON -> {
                        this.state = SwitchState.ON
                        animateToOn()
                    }
                    else -> animateToCloseEye()
                }
            }
        }
    }

    /**
     * isChecked gates both on-stage continuations; onStateChanged receives requested states,
     * including the ON reported when animateToOn finishes.
     */
    interface SwitchListener {
        fun isChecked(): Boolean
        fun onStateChanged(newState: SwitchState)
    }

    /**
     * FORCE_ON is only a request, since setSwitchState stores ON for it; WAIT_ON marks the
     * closed-eye pause between the two on stages.
     */
    enum class SwitchState {
        OFF,
        TO_CLOSE_EYE,
        TO_ON,
        ON,
        TO_OFF,
        WAIT_ON,
        FORCE_ON,
        NO_INTERNET
    }
}
