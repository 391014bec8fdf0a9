/*
 * Lets the user lay a chosen sticker over the current drawing and fix it in place. onCreate takes
 * the bitmap held by DrawImage, scales it to the screen width and shows a mutable copy of it. The
 * icon button opens DrawEditIconAddActivity. onActivityResult puts the returned image file in an
 * overlay ImageView, and TouchListener moves, scales and rotates that overlay through its image
 * matrix. On save, the sticker is drawn into the copy with that same matrix, and the copy is
 * handed back to DrawImage.
 */
package tw.melvono.transmoman;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class DrawEditIconActivity extends Activity {
    /**
     * Overlay view holding the sticker; it is null until the first sticker is picked, and save
     * only composites when it is set.
     */
    private ImageView div;
    private ImageView v;
    private Canvas canvas;
    private Paint paint;
    private Bitmap tmpBitmap;
    private Bitmap mBitmap;
    /**
     * Mutable, screen-width copy of the source drawing; it is both shown in imageview and drawn
     * onto at save.
     */
    private Bitmap map;
    /**
     * Decoded sticker image, shown in div and drawn into map on save.
     */
    private Bitmap txtBitmap;
    private Matrix matrix;
    private ImageView imageview;
    private String addicon = "";
    private final int ADDICON = 1;
    private float downX = 0, downY = 0, upX = 0, upY = 0;
    private int mx, my, mapW = 0, mapH = 0;

    @SuppressWarnings({ "deprecation", "static-access" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.draw_edit_icon);
        try {
            tmpBitmap = DrawImage.getBitmap();
            imageview = (ImageView) findViewById(R.id.frame_img);
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int Pwidth = metric.widthPixels;// 螢幕寬度（畫素）
            int width = tmpBitmap.getWidth();
            // One factor for both axes keeps the aspect ratio: a 540 px wide drawing on a 1080 px
            // screen gives 2.0, so a 540x400 bitmap becomes 1080x800.
            float scaleWidth = (float) Pwidth / width;
            matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleWidth);
            // The copy is mutable ARGB_8888, which the Canvas built on save needs in order to draw
            // into it.
            map = tmpBitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true).copy(Bitmap.Config.ARGB_8888, true);
            BitmapDrawable bd = new BitmapDrawable(getResources(), map);
            imageview.setImageDrawable(bd);
        } catch (Exception e) {
            // A null bitmap from DrawImage fails at getWidth and lands here with tmpBitmap still
            // null, so save then does nothing but close.
            Toast.makeText(this, getString(R.string.msg_026), Toast.LENGTH_SHORT).show();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.save:
                // Without a loaded drawing or a placed sticker the activity just finishes, leaving
                // the default cancelled result.
                if (tmpBitmap != null && div != null) {
                    try {
                        canvas = new Canvas(map);
                        paint = new Paint();
                        paint.setStyle(Style.FILL);
                        paint.setColor(Color.CYAN);
                        // The sticker is drawn with div's current image matrix, the transform the
                        // user built by dragging, pinching and turning.
                        Matrix m = div.getImageMatrix();
                        canvas.drawBitmap(txtBitmap, m, paint);
                    } catch (Exception e) {
                        Log.e("canvaserror", e.toString());
                    }
                    // A drawing error above is only logged; map still goes back to DrawImage with
                    // RESULT_OK.
                    DrawImage.setBitmap(map);
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
        }
    }

    public void onClickIcon(View v) {
        switch (v.getId()) {
            case R.id.btnicon:
                Intent intent = new Intent();
                intent.setClass(this, DrawEditIconAddActivity.class);
                startActivityForResult(intent, ADDICON);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADDICON: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    addicon = bundle.getString("icon");
                    RelativeLayout imglayout = (RelativeLayout) findViewById(R.id.imglayout);
                    txtBitmap = BitmapFactory.decodeFile(addicon);
                    // Picking again replaces the sticker: the old overlay is removed, and a fresh
                    // view with a new TouchListener starts from an identity matrix, so each new
                    // sticker appears unscaled at the top-left.
                    imglayout.removeView(div);
                    div = new ImageView(this);
                    div.setImageBitmap(txtBitmap);
                    // The overlay takes the size of the drawing view, so its touch area spans the
                    // same extent.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageview.getWidth(), imageview.getHeight());
                    div.setLayoutParams(params);
                    div.setOnTouchListener(new TouchListener());
                    // With MATRIX scale type, div draws its bitmap through the matrix that
                    // TouchListener sets.
                    div.setScaleType(ScaleType.MATRIX);
                    imglayout.addView(div);
                }
                break;
            }
        }
    }

    /**
     * The three static helpers read pointer index 1, so they are only valid while a second finger
     * is down.
     */
    public static float distance(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static PointF mid(MotionEvent event) {
        float midX = (event.getX(1) + event.getX(0)) / 2;
        float midY = (event.getY(1) + event.getY(0)) / 2;
        return new PointF(midX, midY);
    }

    /**
     * Returns the angle in degrees, from -180 to 180, of the line from the second pointer to the
     * first; with the first at (100,100) and the second at (0,0) it is 45.
     */
    public static double angle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Turns touch events on div into its image matrix. Each gesture snapshots div's matrix into
     * currentMatrix when it starts, and every move rebuilds matrix from that snapshot, so a move
     * applies the whole change since the gesture began rather than an increment.
     */
    private final class TouchListener implements OnTouchListener {
        private static final int DRAG = 1;
        private static final int ZOOM = 2;
        private PointF startPoint = new PointF();
        private Matrix matrix = new Matrix();
        private Matrix currentMatrix = new Matrix();
        private int mode = 0;
        private float startDis;
        private double startAngle;
        private PointF midPoint;

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mode = DRAG;
                    currentMatrix.set(div.getImageMatrix());
                    startPoint.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    startDis = distance(event);
                    startAngle = angle(event);
                    // Below 10 px no pinch starts, and the first finger goes on dragging.
                    if (startDis > 10f) {
                        mode = ZOOM;
                        midPoint = mid(event);
                        currentMatrix.set(div.getImageMatrix());
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting a finger during a pinch stops all movement until a finger goes down
                    // again.
                    mode = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == DRAG) {
                        float dx = event.getX() - startPoint.x;
                        float dy = event.getY() - startPoint.y;
                        matrix.set(currentMatrix);
                        matrix.postTranslate(dx, dy);
                    } else if (mode == ZOOM) {
                        float endDis = distance(event);
                        // The turn is truncated to whole degrees: a start of 30.0 and a current
                        // angle of 75.6 give 45.
                        int trunAngel = (int) (angle(event) - startAngle);
                        if (endDis > 0) {
                            // Fingers 100 px apart at the start and 150 px apart now give a scale
                            // of 1.5, about the starting midpoint, which stays fixed for the whole
                            // pinch.
                            float scale = endDis / startDis;
                            matrix.set(currentMatrix);
                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            if (Math.abs(trunAngel) > 0) matrix.postRotate(trunAngel, midPoint.x, midPoint.y);
                        }
                    }
                    break;
            }
            // Applied after every event; on down and up events matrix still holds the last result,
            // so the sticker stays where it was.
            div.setImageMatrix(matrix);
            return true;
        }
    }
}
