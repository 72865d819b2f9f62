/*
 * Draws the view's drawable clipped to a circle, a rounded rectangle or an oval, with an optional
 * stroked border on top. The constructor fills the shape type, border and radius fields from
 * styled attributes. The chained setters convert dp arguments to pixels and redraw or relayout
 * only when a value actually changes. onMeasure forces a square in circle mode and records its
 * radius, and onSizeChanged rebuilds the inset content rectangle for the other shapes. onDraw
 * rebuilds the bitmap shader on every pass before filling and then stroking the chosen shape.
 */
package app.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.landaren.hotfix.runtime.patch.EmptyArgs;
import app.build.R;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class RoundImageView extends AppCompatImageView {
    /**
     * Each method except the constructors first checks this field: when it is set and its
     * isRedirect answers true for that method's index, the method returns what invocationDispatch
     * gives and skips its own body.
     */
    public static RuntimeDirector m__m;

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND_RECT = 1;
    public static final int TYPE_OVAL = 2;

    public BitmapShader bitmapShader;
    public Matrix shaderMatrix;

    public Paint imagePaint;
    public Paint borderPaint;

    /**
     * Pixels; the stroke is centered on the shape's edge, so half of it falls inside the shape.
     */
    public float borderWidth;
    public int borderColor;
    /**
     * Circle radius in pixels, set only by onMeasure in circle mode: half the square side minus
     * half the border width.
     */
    public float radius;
    public float cornerRadius;
    /**
     * Per-corner radii in pixels; if any one of the four is nonzero, updatePath uses all four and
     * ignores cornerRadius.
     */
    public float leftTopCornerRadius;
    public float leftBottomCornerRadius;
    public float rightTopCornerRadius;
    public float rightBottomCornerRadius;

    /**
     * 控件的类型
     * 0: 圆形
     * 1：圆角矩形
     * 2：椭圆图案
     */
    public int type;
    /**圆角矩形的path*/
    public Path roundRectPath;
    /**椭圆、圆角矩形的图像显示区域*/
    public RectF contentRect;

    /**圆形时候，控件大小*/
    public int viewSize;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, 0);
        // The value is read without range checking; onDraw draws any value other than round rect
        // or circle as an oval.
        type = ta.getInt(R.styleable.RoundImageView_type, TYPE_OVAL);
        borderColor = ta.getColor(R.styleable.RoundImageView_border_color, 0xFFFFFFFF);
        borderWidth = ta.getDimension(R.styleable.RoundImageView_border_width, 0);
        // The default corner radius is 10 dp, converted to pixels with the current display
        // density.
        cornerRadius = ta.getDimension(R.styleable.RoundImageView_corner_radius, dpToPx(10));

        leftTopCornerRadius = ta.getDimension(R.styleable.RoundImageView_leftTop_corner_radius, 0);
        leftBottomCornerRadius = ta.getDimension(R.styleable.RoundImageView_leftBottom_corner_radius, 0);
        rightTopCornerRadius = ta.getDimension(R.styleable.RoundImageView_rightTop_corner_radius, 0);
        rightBottomCornerRadius = ta.getDimension(R.styleable.RoundImageView_rightBottom_corner_radius, 0);

        ta.recycle();

        // init must run before any measure or draw, because onDraw uses the paints, path and
        // matrix it creates.
        init();
    }

    public final int dpToPx(int dp) {
        if (m__m != null && m__m.isRedirect("548fdd8b", 15)) {
            return (Integer) m__m.invocationDispatch("548fdd8b", 15, this, dp);
        }
        // applyDimension multiplies by the display density and the cast truncates; for example, 10
        // dp at density 2.75 gives 27.5, which becomes 27 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 将图片获取到的drawable转换为BitMap对象
     */
    public final Bitmap drawableToBitmap(Drawable drawable) {
        if (m__m != null && m__m.isRedirect("548fdd8b", 6)) {
            return (Bitmap)m__m.invocationDispatch("548fdd8b", 6, this, drawable);
        }
        // A BitmapDrawable's own bitmap is returned, so nothing is drawn into a new bitmap for it.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        // createBitmap rejects zero or negative sizes, so a drawable without a positive intrinsic
        // width and height is drawn at the view size instead.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            w = Math.max(getWidth(), 1);
            h = Math.max(getHeight(), 1);
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public final void init() {
        if (m__m != null && m__m.isRedirect("548fdd8b", 0)) {
            m__m.invocationDispatch("548fdd8b", 0, this, EmptyArgs.EMPTY);
            return;
        }
        roundRectPath = new Path();

        shaderMatrix = new Matrix();

        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        // STROKE style makes the border paint outline the shape rather than fill it, so it covers
        // only the image's edge.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public RoundImageView setBorderColor(int color) {
        if (m__m != null && m__m.isRedirect("548fdd8b", 14)) {
            return (RoundImageView)m__m.invocationDispatch("548fdd8b", 14, this, color);
        }
        // The color is stored as given, with no dp conversion, and the view redraws only on a real
        // change.
        if (this.borderColor != color) {
            this.borderColor = color;
            invalidate();
        }
        return this;
    }

    public RoundImageView setBorderWidth(int borderWidth) {
        if (m__m != null && m__m.isRedirect("548fdd8b", 13)) {
            return (RoundImageView)m__m.invocationDispatch("548fdd8b", 13, this, borderWidth);
        }
        // The argument is in dp and is stored in pixels; the float comparison skips invalidate
        // when the converted value is unchanged.
        int pxValue = dpToPx(borderWidth);
        if (this.borderWidth != (float)pxValue) {
            this.borderWidth = pxValue;
            invalidate();
        }
        return this;
    }

    public RoundImageView setCornerRadius(int dpValue) {
        if (m__m != null && m__m.isRedirect("548fdd8b", 8)) {
            return (RoundImageView)m__m.invocationDispatch("548fdd8b", 8, this, dpValue);
        }
        int pxValue = dpToPx(dpValue);
        if (this.cornerRadius != (float)pxValue) {
            this.cornerRadius = pxValue;
            invalidate();
        }
        return this;
    }

    public RoundImageView setLeftBottomCornerRadius(int dpValue) {
        if (m__m != null && m__m.isRedirect("548fdd8b", 11)) {
            return (RoundImageView)m__m.invocationDispatch("548fdd8b", 11, this, dpValue);
        }
        // A nonzero per-corner radius makes updatePath drop cornerRadius and use all four
        // per-corner values.
        int pxValue = dpToPx(dpValue);
        if (this.leftBottomCornerRadius != (float)pxValue) {
            this.leftBottomCornerRadius = pxValue;
            invalidate();
        }
        return this;
    }

    public RoundImageView setLeftTopCornerRadius(int dpValue) {
        if (m__m != null && m__m.isRedirect("548fdd8b", 9)) {
            return (RoundImageView)m__m.invocationDispatch("548fdd8b", 9, this, dpValue);
        }
        int pxValue = dpToPx(dpValue);
        if (this.leftTopCornerRadius != (float)pxValue) {
            this.leftTopCornerRadius = pxValue;
            invalidate();
        }
        return this;
    }

    public RoundImageView setRightBottomCornerRadius(int dpValue) {
        if (m__m != null && m__m.isRedirect("548fdd8b", 12)) {
            return (RoundImageView)m__m.invocationDispatch("548fdd8b", 12, this, dpValue);
        }
        int pxValue = dpToPx(dpValue);
        if (this.rightBottomCornerRadius != (float)pxValue) {
            this.rightBottomCornerRadius = pxValue;
            invalidate();
        }
        return this;
    }

    public RoundImageView setRightTopCornerRadius(int dpValue) {
        if (m__m != null && m__m.isRedirect("548fdd8b", 10)) {
            return (RoundImageView)m__m.invocationDispatch("548fdd8b", 10, this, dpValue);
        }
        int pxValue = dpToPx(dpValue);
        if (this.rightTopCornerRadius != (float)pxValue) {
            this.rightTopCornerRadius = pxValue;
            invalidate();
        }
        return this;
    }

    public final void updatePath() {
        if (m__m != null && m__m.isRedirect("548fdd8b", 4)) {
            m__m.invocationDispatch("548fdd8b", 4, this, EmptyArgs.EMPTY);
            return;
        }
        // The path is reset first, so each draw builds one fresh shape instead of appending to the
        // previous one.
        roundRectPath.reset();
        // The uniform cornerRadius applies only while every per-corner radius is zero.
        if (leftTopCornerRadius == 0
            && leftBottomCornerRadius == 0
            && rightTopCornerRadius == 0
            && rightBottomCornerRadius == 0) {
            roundRectPath.addRoundRect(contentRect,
                    new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                            cornerRadius, cornerRadius}, Path.Direction.CW);
        } else {
            // addRoundRect takes x/y radius pairs clockwise from the top-left: top-left,
            // top-right, bottom-right, bottom-left. For example, leftTop 12 with the others 0
            // rounds only the top-left corner and leaves three square corners.
            roundRectPath.addRoundRect(contentRect,
                    new float[]{leftTopCornerRadius, leftTopCornerRadius, rightTopCornerRadius, rightTopCornerRadius,
                            rightBottomCornerRadius, rightBottomCornerRadius, leftBottomCornerRadius,
                            leftBottomCornerRadius}, Path.Direction.CW);
        }
    }

    public RoundImageView setType(int type) {
        if (m__m != null && m__m.isRedirect("548fdd8b", 7)) {
            return (RoundImageView)m__m.invocationDispatch("548fdd8b", 7, this, type);
        }
        if (this.type != type) {
            this.type = type;
            // Unknown values fall back to oval; for example, setType(5) leaves type as TYPE_OVAL.
            if (type != TYPE_ROUND_RECT && type != TYPE_CIRCLE && type != TYPE_OVAL) {
                this.type = TYPE_OVAL;
            }
            if (this.type == TYPE_ROUND_RECT || this.type == TYPE_OVAL) {
                // The rectangle is rebuilt from the current size, inset by half the border,
                // because onSizeChanged runs only when the size changes.
                contentRect = new RectF(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, getHeight() - borderWidth / 2);
            }
            // requestLayout is used rather than just invalidate, because circle mode changes the
            // measured size in onMeasure.
            requestLayout();
        }
        return this;
    }

    public final void setupShader() {
        if (m__m != null && m__m.isRedirect("548fdd8b", 5)) {
            m__m.invocationDispatch("548fdd8b", 5, this, EmptyArgs.EMPTY);
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // 填充图片
        Bitmap bitmap = drawableToBitmap(drawable);
        // CLAMP extends the edge pixels past the bitmap; the scaling below is chosen so the image
        // covers the shape.
        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        float scale = 1.0f;
        shaderMatrix.reset();
        if (this.type == TYPE_CIRCLE) {
            // In circle mode the shorter bitmap side is scaled to viewSize and the overflow is
            // split evenly, giving a center crop. For example, a 200x100 bitmap with viewSize 50
            // gives scale 0.5, a scaled size of 100x50, dx 25 and dy 0.
            int bSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            scale = viewSize * 1.0f / bSize;
            // shader的变换矩阵，我们这里主要用于放大或者缩小
            float dx = (bitmap.getWidth() * scale - viewSize) / 2;
            float dy = (bitmap.getHeight() * scale - viewSize) / 2;
            shaderMatrix.setTranslate(-dx, -dy);
        } else if (this.type == TYPE_ROUND_RECT || this.type == TYPE_OVAL) {
            // This is skipped when the bitmap already matches the view size, which leaves scale at
            // 1 and the matrix as identity.
            if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
                float scaleX = getWidth() * 1.0f / bitmap.getWidth();
                float scaleY = getHeight() * 1.0f / bitmap.getHeight();
                // The larger factor makes the image cover both sides. For example, a 300x200 view
                // and a 100x100 bitmap give scaleX 3, scaleY 2, scale 3, a scaled size of 300x300,
                // dx 0 and dy 50.
                scale = Math.max(scaleX, scaleY);
                float dx = (bitmap.getWidth() * scale - getWidth()) / 2;
                float dy = (bitmap.getHeight() * scale - getHeight()) / 2;

                shaderMatrix.setTranslate(-dx, -dy);
            }
        }
        // preScale places the scale before the translation, so bitmap points are scaled first and
        // then shifted by the centering offset, which was computed in scaled units.
        shaderMatrix.preScale(scale, scale);

        bitmapShader.setLocalMatrix(shaderMatrix);
        bitmapShader.setLocalMatrix(shaderMatrix);

        imagePaint.setShader(bitmapShader);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (m__m != null && m__m.isRedirect("548fdd8b", 3)) {
            m__m.invocationDispatch("548fdd8b", 3, this, canvas);
            return;
        }
        // Color and width are refreshed on each draw so setter changes appear; with no drawable
        // nothing is drawn at all, border included.
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        if (getDrawable() == null) {
            return;
        }
        // The shader is rebuilt on every draw, so changes to the image, size or type take effect
        // without a separate call.
        setupShader();

        if (this.type == TYPE_ROUND_RECT) {
            updatePath();
            // The image is filled first, then the border is stroked over it along the same path.
            canvas.drawPath(roundRectPath, imagePaint);
            canvas.drawPath(roundRectPath, borderPaint);
        } else if (this.type == TYPE_CIRCLE) {
            // The center is radius plus half the border, which equals half the square side. For
            // example, side 100 with border 4 gives radius 48 and center 50, and the stroke spans
            // 46 to 50, so it ends at the view edge.
            canvas.drawCircle(radius + borderWidth / 2, radius + borderWidth / 2, radius, imagePaint);
            canvas.drawCircle(radius + borderWidth / 2, radius + borderWidth / 2, radius, borderPaint);
        } else {
            // Any type other than round rect or circle is drawn as an oval in contentRect.
            canvas.drawOval(contentRect, imagePaint);
            canvas.drawOval(contentRect, borderPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (m__m != null && m__m.isRedirect("548fdd8b", 1)) {
            m__m.invocationDispatch("548fdd8b", 1, this, widthMeasureSpec, heightMeasureSpec);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.type == TYPE_CIRCLE) {
            // Circle mode replaces the parent's result with a square of the smaller spec size. For
            // example, specs of 120 and 80 give 80x80 and a radius of 40 minus half the border.
            // width / 2 is integer division, so an odd side of 81 also gives 40.
            int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            radius = width / 2 - borderWidth / 2;
            viewSize = width;
            setMeasuredDimension(width, width);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (m__m != null && m__m.isRedirect("548fdd8b", 2)) {
            m__m.invocationDispatch("548fdd8b", 2, this, w, h, oldw, oldh);
            return;
        }
        super.onSizeChanged(w, h, oldw, oldh);

        // Circle mode needs no rectangle; the other shapes get one inset by half the border so the
        // centered stroke stays inside the view. For example, 200x100 with border 4 gives (2, 2,
        // 198, 98).
        if (this.type == TYPE_ROUND_RECT || this.type == TYPE_OVAL) {
            contentRect = new RectF(borderWidth / 2, borderWidth / 2, w - borderWidth / 2, h - borderWidth / 2);
        }
    }
}
