/*
 * Draws a round dial whose hand shows a productivity score, working in a unit square scaled by the
 * view's width. The rim, face and logo are painted into a cached bitmap whenever the size changes.
 * onDraw copies that bitmap, then draws the score-tinted scale, title and hand on top.
 * setProductivity sets a target and invalidates; each onDraw then calls moveHand, which steps the
 * hand toward the target and invalidates again, so frames keep coming until it arrives. The
 * typefaces are static and shared by all instances.
 */
package com.zaldevik.common.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MeterView extends View {

	private final static String TAG = "rt:MeterView";
	private final static String TITLE = "ZaldeVik";
    private final static int visibleNickMin = 0, visibleNickMax = 100;
	/**
	 * The scale runs from -20 to 120, 140 steps of nickDegrees that together make a full
	 * 360-degree turn; only 0 to 100 get ticks, labelled every tenth.
	 */
	private final static int nickMin = -20, nickMax = 120, nicksTotal = 140, nickLabelsAt = 10;
	private final static float nickDegrees = 2.5714285f;
	/**
	 * Stays null if a font resource is missing, which leaves paints on the default typeface; a
	 * later instance tries again.
	 */
	private static Typeface RT_TYPEFACE = null;
    private static Typeface RT_TYPEFACE_BOLD = null;

	private float productivity = 0.0f, normalized_productivity = 0.0f;

	private Paint rimPaint;
	private Paint rimCirclePaint;
	private RectF rimRect;
	private Paint facePaint;
	private RectF faceRect;
	private Paint rimShadowPaint;
	private Paint scalePaint;
	private Paint scalePaintSmall;
	private Paint backgroundPaint;

	private Paint titlePaint;
	private Paint logoPaint;
	private Paint handPaint;
	private Paint handScrewPaint;
	private Path titlePath;
	private Path logoPath;
	private Path handPath;

	private Bitmap background;		// holds the cached static part
	private RectF scaleRect;

	private Handler handler;

	private boolean handInitialized = false;
	/**
	 * Positions are in nick units; starting at nickMin, drawHand turns it into (-20 - 50) ×
	 * 2.5714285 = -180 degrees, straight down.
	 */
	private float handAt = nickMin, handTarget = 0;
	private float handVelocity = 0.0f, handAcceleration = 0.0f;
	private long handLastMoved = -1;

	public MeterView(Context context) {
		super(context);
		init();
	}

	public MeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MeterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private synchronized void setCustomTypeface() {

        Context context = getContext();

        if (RT_TYPEFACE == null) {
            int resourceIdentifier = context.getResources().getIdentifier("eurostile", "raw", context.getPackageName());
            RT_TYPEFACE = getFontFromRes(resourceIdentifier);
        }

        if (RT_TYPEFACE_BOLD == null) {
            int resourceIdentifier = context.getResources().getIdentifier("eurostileltdemi", "raw", context.getPackageName());
            RT_TYPEFACE_BOLD = getFontFromRes(resourceIdentifier);
        }
    }

    /**
     * Typeface.createFromFile needs a path, so the raw resource is copied into the cache
     * directory, loaded and the copy deleted; returns null if the resource cannot be opened or the
     * copy fails.
     */
    private Typeface getFontFromRes(int resource) {
        Typeface tmpTypeFace = null;

        Context context = getContext();

        InputStream is = null;
        try {
            is = context.getResources().openRawResource(resource);
        }
        catch(Resources.NotFoundException e) {
            Log.e(TAG, "Could not find font in resources!");
        }

        if (is == null) {
            return tmpTypeFace;
        }

        String outPath = context.getCacheDir() + "/tmp-font-" + resource + ".raw";

        // Both streams are closed however the copy ends.
        try (InputStream in = is;
             BufferedOutputStream boutfs = new BufferedOutputStream(new FileOutputStream(outPath))) {
            byte[] buffer = new byte[in.available()];

            int l;
            while ((l = in.read(buffer)) > 0)
                boutfs.write(buffer, 0, l);

            boutfs.close();

            tmpTypeFace = Typeface.createFromFile(outPath);

            File fdelete = new File(outPath);
            fdelete.delete();

        } catch (IOException e) {
            Log.e(TAG, "Error reading in font!");
        }

        return tmpTypeFace;
    }

	/**
	 * Maps scores -2..2 linearly onto targets 0..100, clamping outside: 0 gives (0 + 2) / 4 = 0.5,
	 * target 50, straight up; 3 gives 1.25, clamped to 1, target 100; -3 clamps to 0. The hand
	 * animates there over later frames.
	 */
	public void setProductivity(float productivity) {
		this.productivity = productivity;
		this.normalized_productivity = Math.min(Math.max(this.productivity + 2f, 0f) / 4f, 1f);
		handTarget = normalized_productivity*100f;
        handInitialized = true;
        invalidate();
	}

	public float getProductivity() {
		return this.productivity;
	}	

	protected void init() {
        setCustomTypeface();
		handler = new Handler();
		initArt();
	}

	protected String getTitle() {
		return TITLE;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable p) {
		// Expects the Bundle built by onSaveInstanceState; restoring velocity and clock too lets
		// an animation resume mid-sweep.
		Bundle b = (Bundle) p;
		super.onRestoreInstanceState(b.getParcelable("superState"));

		handInitialized = b.getBoolean("handInitialized");
		handAt = b.getFloat("handAt");
		handTarget = b.getFloat("handTarget");
		handVelocity = b.getFloat("handVelocity");
		handAcceleration = b.getFloat("handAcceleration");
		handLastMoved = b.getLong("handLastMoved");
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle b = new Bundle();
		b.putParcelable("superState", super.onSaveInstanceState());
		b.putBoolean("handInitialized", handInitialized);
		b.putFloat("handAt", handAt);
		b.putFloat("handTarget", handTarget);
		b.putFloat("handVelocity", handVelocity);
		b.putFloat("handAcceleration", handAcceleration);
		b.putLong("handLastMoved", handLastMoved);
		return b;
	}

	/**
	 * Sizes, strokes and text sizes here are fractions of the view's width. The face lies 0.02
	 * inside the rim (0.12 to 0.88) and the scale circle 0.10 further in (0.22 to 0.78).
	 */
	protected void initArt() {
		// rim
		final float rimSize = 0.02f;

		// a circle that frames gauge
		rimRect = new RectF(0.1f, 0.1f, 0.9f, 0.9f);

		rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		rimPaint.setShader(new LinearGradient(0.4f, 0.0f, 0.6f, 1.0f,
				0xfff0f0f0,
				0xff252525,
				Shader.TileMode.CLAMP)
		);

		final float rimThinnessConstant = 0.005f;

		rimCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rimCirclePaint.setStyle(Paint.Style.STROKE);
		rimCirclePaint.setColor(0x4f333333);
		rimCirclePaint.setStrokeWidth(rimThinnessConstant);

		// face
		faceRect = new RectF(rimRect.left + rimSize,
				rimRect.top + rimSize,
				rimRect.right - rimSize,
				rimRect.bottom - rimSize);

		facePaint = new Paint();
		facePaint.setStyle(Paint.Style.FILL);

		facePaint.setShader(new LinearGradient(0.4f, 0.0f, 0.6f, 1.0f,
				0xfffffafa,
				0xff959090,
				Shader.TileMode.CLAMP));

		// rim shadow
		rimShadowPaint = new Paint();
		rimShadowPaint.setStyle(Paint.Style.FILL);

		rimShadowPaint.setShader(new RadialGradient(0.5f, 0.5f, faceRect.width() / 2.0f,
				new int[]{ 0x00000000, 0x00000500, 0x50000500},
				new float[]{ 0.96f, 0.96f, 0.99f },
				Shader.TileMode.MIRROR));

		scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		scalePaint.setStyle(Paint.Style.STROKE);

		scalePaint.setColor(0x9f151515);
		scalePaint.setStrokeWidth(0.003f);
		scalePaint.setTextSize(0.036f);
		scalePaint.setTypeface(RT_TYPEFACE);
		scalePaint.setTextScaleX(0.8f);
		scalePaint.setTextAlign(Paint.Align.LEFT);

		scalePaintSmall = new Paint();
		scalePaintSmall.set(scalePaint);
		scalePaintSmall.setTextSize(0.024f);

		scaleRect = new RectF();
		scaleRect.set(faceRect.left + 0.10f,
				faceRect.top + 0.10f,
				faceRect.right - 0.10f,
				faceRect.bottom - 0.10f);

		// title on the gauge
		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setColor(GraphicsProperties.RT_TITLE_COLOR);
		titlePaint.setTypeface(RT_TYPEFACE_BOLD);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setTextSize(0.060f);
		titlePaint.setTextScaleX(1.1f);

		titlePath = new Path();
		// Starting at the left and sweeping -180 degrees runs through the bottom to the right, so
		// the title reads left to right along the dial's lower edge.
		titlePath.addArc(new RectF(0.15f, 0.15f, 0.85f, 0.85f), -180f, -180f);

		// logo on the gauge
		logoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		logoPaint.setStyle(Paint.Style.FILL);
		logoPaint.setColor(0xffaaaaaa);

		logoPaint.setShadowLayer(0.01f, -0.005f, -0.005f, 0x7f000000);

		logoPath = new Path();
		logoPath.moveTo(0.45f,0.45f);
		logoPath.lineTo(0.37f,0.45f);
		logoPath.lineTo(0.37f,0.55f);
		logoPath.lineTo(0.45f,0.55f);
		logoPath.lineTo(0.45f,0.63f);
		logoPath.lineTo(0.55f,0.63f);
		logoPath.lineTo(0.55f,0.55f);
		logoPath.lineTo(0.63f,0.55f);
		logoPath.lineTo(0.63f,0.45f);
		logoPath.lineTo(0.55f,0.45f);
		logoPath.lineTo(0.55f,0.37f);
		logoPath.lineTo(0.45f,0.37f);
		logoPath.lineTo(0.45f,0.45f);

		handPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		handPaint.setColor(0xff444444);

		handPaint.setShadowLayer(0.01f, -0.005f, -0.005f, 0x7f000000);

		handPaint.setStyle(Paint.Style.FILL);

		// Unrotated, the hand points straight up: tail 0.20 below the pivot, tip 0.32 above, with
		// a hub of radius 0.025.
		handPath = new Path();
		handPath.moveTo(0.5f, 0.5f + 0.20f);
		handPath.lineTo(0.5f - 0.01f, 0.5f + 0.20f - 0.007f);
		handPath.lineTo(0.5f - 0.002f, 0.5f - 0.32f);
		handPath.lineTo(0.5f + 0.002f, 0.5f - 0.32f);
		handPath.lineTo(0.5f + 0.01f, 0.5f + 0.20f - 0.007f);
		handPath.lineTo(0.5f, 0.5f + 0.20f);
		handPath.addCircle(0.5f, 0.5f, 0.025f, Path.Direction.CW);

		handScrewPaint = new Paint();
		handScrewPaint.setAntiAlias(true);
		handScrewPaint.setColor(0xff777790);
		handScrewPaint.setStyle(Paint.Style.FILL);

		backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int chosenWidth = chooseDimension(MeasureSpec.getMode(widthMeasureSpec),MeasureSpec.getSize(widthMeasureSpec));
		int chosenHeight = chooseDimension(MeasureSpec.getMode(heightMeasureSpec),MeasureSpec.getSize(heightMeasureSpec));
		int minValue = Math.min(chosenWidth,chosenHeight);

		setMeasuredDimension(minValue, minValue);
	}

	private int chooseDimension(int mode, int size) {
		int value;
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
			value = size;
		}
		else {
			value = GraphicsProperties.DEFAULT_SIZE;
		}
		return value;
	}

	private void drawRim(Canvas canvas) {

		// first, draw the metallic body
		canvas.drawOval(rimRect, rimPaint);
		// now the outer rim circle
		canvas.drawOval(rimRect, rimCirclePaint);
	}

	private void drawFace(Canvas canvas) {	
		canvas.drawOval(faceRect, facePaint);
		canvas.drawOval(faceRect, rimCirclePaint);
		canvas.drawOval(faceRect, rimShadowPaint);
	}

	/**
	 * Ticks are drawn at the top of scaleRect while the canvas turns beneath them: first 180
	 * degrees, putting nick -20 at the bottom, then nickDegrees per nick. Nick 50 lands at 180 +
	 * 70 × 2.5714285 = 360 degrees, the top, matching drawHand; hidden nicks still rotate to keep
	 * spacing even.
	 */
	private void drawScale(Canvas canvas) {
		scalePaint.setColor(scoreToColor(productivity));
		scalePaintSmall.setColor(scoreToColor(productivity));

		canvas.drawOval(scaleRect, scalePaint);

		canvas.save();

		final float skipTop = 0.02f;
		final float skipX = 0.00f;

		float y0 = scaleRect.top;
		// Ticks reach outward past the circle: 0.02 for plain ticks, 0.03 for 5, 15 and so on,
		// 0.035 for labelled ones; 0 and 100 get plain ticks.
		float y1 = scaleRect.top - skipTop;
		float y1_20 = scaleRect.top - skipTop - 0.01f;
		float y1_05 = scaleRect.top - skipTop - 0.015f;

		canvas.rotate(180.0f,0.5f,0.5f);
		for (int i = nickMin; i < nickMax+1; ++i) {
			if (i >= visibleNickMin && i <= visibleNickMax) {
				// Labels cover only 10 to 90, so every value has two digits and both substrings
				// are in range; the second digit is drawn smaller, just right of the first.
				if (i % nickLabelsAt == 0 && i != visibleNickMin && i != visibleNickMax) {
					String nickValue = String.format("%d", i);
					canvas.drawText(nickValue.substring(0, 1), 0.48f + skipX, y1_05 - 0.0015f, scalePaint);
					canvas.drawText(nickValue.substring(1, 2), 0.503f + skipX, y1_05 - 0.001f, scalePaintSmall);
					canvas.drawLine(0.5f, y0, 0.5f, y1_05, scalePaint);
				} 
				else if (i % nickLabelsAt == 5) {
					canvas.drawLine(0.5f, y0, 0.5f, y1_20, scalePaint);
				} 
				else {
					canvas.drawLine(0.5f, y0, 0.5f, y1, scalePaint);
				}
			}            
			canvas.rotate(nickDegrees, 0.5f, 0.5f);            
		}

		canvas.restore();
	}

	private void drawTitle(Canvas canvas) {
		String s = getTitle();		
		titlePaint.setColor(scoreToColor(productivity));
		canvas.drawTextOnPath(s, titlePath, 0, 0, titlePaint);
	}

	private void drawLogo(Canvas canvas) {	
		scoreToColor(productivity);
		canvas.drawPath(logoPath, logoPaint);
	}

	private void drawHand(Canvas canvas) {

		if(handInitialized) {
			float handNickValue = handAt;
			// Subtracting 50 makes mid-scale point up: handAt 100 gives 50 × 2.5714285 ≈ 128.6
			// degrees clockwise, handAt 0 the same counter-clockwise, matching the scale.
			float handAngle = nickToAngle(handNickValue - 50);

			canvas.save();
			canvas.rotate(handAngle, 0.5f, 0.5f);
			canvas.drawPath(handPath, handPaint);
			canvas.restore();

			canvas.drawCircle(0.5f, 0.5f, 0.010f, handScrewPaint);
		}
	}

	private void drawBackground(Canvas canvas) {		
		if (background == null) {
			Log.w(TAG, "Background not created");
		} else {		
			canvas.drawBitmap(background, 0,0, backgroundPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		drawBackground(canvas);

		float scale = (float) getWidth();
		canvas.save();
		canvas.scale(scale, scale);
		drawScale(canvas);
		drawTitle(canvas);
		drawHand(canvas);
		canvas.restore();

		// The step comes after drawing, so this frame shows the previous position; moveHand's
		// invalidate requests the next frame until the hand arrives.
		if(handNeedsToMove()) {
			moveHand();
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		regenerateBackground();
	}

	private void regenerateBackground() {

		if(background != null) {
			background.recycle();
		}
		background = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas backgroundCanvas = new Canvas(background);
		float scale = (float) getWidth();
		backgroundCanvas.scale(scale, scale);

		drawRim(backgroundCanvas);
		drawFace(backgroundCanvas);			
		drawLogo(backgroundCanvas);
	}


	private boolean handNeedsToMove() {
		return Math.abs(handAt - handTarget) > 0.01f; 
	}

	/**
	 * One Euler step of a spring: acceleration is 5 times the remaining distance, position
	 * advances by the old velocity times the elapsed seconds, then velocity by acceleration; above
	 * 90 nicks per second the hand coasts. From 0 toward 50, the first step only starts the clock;
	 * one 0.016 s later sets velocity to 250 × 0.016 = 4.
	 */
	private void moveHand()  {
		if(handNeedsToMove()) {
			// the first step starts the clock and moves by (almost) nothing
			if(handLastMoved == -1)
				handLastMoved = System.currentTimeMillis();

			long timeseed = System.currentTimeMillis() - handLastMoved;
			float tseed = (float) timeseed / 1000.0f;
			// Taken before this step's velocity change; while it is 0, as when starting from rest,
			// the snap test below cannot pass.
			float dir = Math.signum(handVelocity);

			if (Math.abs(handVelocity) < 90.0f) {
				handAcceleration = 5.0f*(handTarget - handAt);
			} 
			else {
				handAcceleration = 0.0f;
			}

			handAt += handVelocity * tseed;
			handVelocity += handAcceleration * tseed;

			// Snaps once the target is reached or passed in the direction of travel: moving up,
			// when target minus position drops under 0.01; moving down, when it rises above -0.01.
			// Snapping also stops the clock.
			if ((handTarget - handAt)*dir < 0.01f*dir) {
				handAt = handTarget;
				handVelocity = 0.0f;
				handAcceleration = 0.0f;
				handLastMoved = -1;
			} else {
				handLastMoved = System.currentTimeMillis();
			}

			invalidate();
		}
	}

	/**
	 * Maps a productivity score to the ARGB tint of the scale and title
	 */
	private int scoreToColor(float score) {

		// Strength is |score| / 2 capped at 1, and alpha grows from about 140 to 230 with it;
		// score 1 gives strength 0.5 and alpha round(184.875) = 185. Positive scores take green
		// and blue from RT_BLUE and fade RT_RED's red by 1 - strength; negative ones take red and
		// green from RT_RED and fade RT_BLUE's blue. Exactly 0 returns RT_NEUTRAL.
		int alpha;

		float abs_score = Math.min(1.0f, Math.abs(score)/2.0f);
		float alternate = Math.max(0f, 1.0f - abs_score);        

		alpha = Math.round((89.25f * abs_score) + (89.25f + 51f));

		return (score > 0) ?
				Color.argb(alpha, Math.round(alternate * Color.red(GraphicsProperties.RT_RED)),
						Color.green(GraphicsProperties.RT_BLUE), Color.blue(GraphicsProperties.RT_BLUE)) :
				(score < 0) ?
						Color.argb(alpha, Color.red(GraphicsProperties.RT_RED), Color.green(GraphicsProperties.RT_RED),
								Math.round(alternate * Color.blue(GraphicsProperties.RT_BLUE))) :
						GraphicsProperties.RT_NEUTRAL;
	}

	/**
	 * Maps a nick value to the angle of the dial that the hand should point to
	 */
	private float nickToAngle(float nick) {
		return nick * nickDegrees;
	}

}
