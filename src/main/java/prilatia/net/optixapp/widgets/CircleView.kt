package prilatia.net.optixapp.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/** A filled circle drawn with the given paint. */
class CircleView(context: Context, private val paint: Paint) : View(context) {
    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, paint)
    }
}
