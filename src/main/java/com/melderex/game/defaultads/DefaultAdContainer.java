/*
 * Builds and draws a single banner ad inside a fixed 320 by 50 dp block: an optional icon, a bold
 * ad line and a smaller brand line. Every constructor goes through setup, which builds the child
 * views with createAdView, applies the colors and sets the layout size. onSizeChanged then paints
 * three bitmap backgrounds (normal, pressed, focused), and setPressed and onFocusChanged swap them
 * in. Touch, trackball and key handlers all drive the pressed state through setPressed and end in
 * handleClick, which calls the ad's clicked method. refreshAd puts a new ad's text and icon into
 * the existing views without rebuilding them.
 */
package com.melderex.game.defaultads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrelix.ads.util.LogHelper;
import com.melderex.game.ads.util.PromotionTrackerHelper;
import com.dormerex.util.StringUtil;

/*
 Container view for a default text ad (optional icon, ad text and brand line)
 */
public class DefaultAdContainer extends RelativeLayout {
	public static final int DEFAULT_TEXT_COLOR = 0xffffffff;
	public static final int DEFAULT_BACKGROUND_COLOR = 0xff000000;
	public static final int DEAFULT_MAX_WIDTH = 320;
	/**
	 * Character budget for shortenText. A trimmed line can be one character longer than this,
	 * because a trailing space follows the last kept word.
	 */
	public static final int DEFAULT_AD_TEXT_LENGHT = 35;
	/**
	 * Static counters shared by every instance and reset to zero in setup; they only feed log
	 * output.
	 */
	private static int bitmapCreateCount = 0;
	private static int recycleCount = 0;
	/**
	 * Sizes are in sp, the unit TextView.setTextSize(float) takes. onSizeChanged switches to
	 * smaller sizes for narrow widths.
	 */
	private static float mainTextSize = 16.0f;
	private static float brandTextSize = 10.0f;
	private static final Typeface boldTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	private static final Typeface normalTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

	private DefaultAd ad;
	/**
	 * True only while ad.clicked() runs inside handleClick. During that time setPressed refuses to
	 * press, so a click cannot start again.
	 */
	private boolean clickInProgress;
	private int backgroundColor = DEFAULT_BACKGROUND_COLOR;
	private int textColor = DEFAULT_TEXT_COLOR;
	/**
	 * Holds the background in effect when the press began (normal or focused), which is put back
	 * when the press ends.
	 */
	private Drawable savedBackground;
	private Context context;
	/**
	 * Read by createAdView for the brand line, so it must be set before setup runs. It is null
	 * when a constructor without a brand name is used.
	 */
	private String brandName;

	/**
	 * Bitmaps painted in onSizeChanged; the normal and pressed ones are recycled before new ones
	 * are made.
	 */
	private BitmapDrawable normalBackground;
	private BitmapDrawable pressedBackground;
	private BitmapDrawable focusBackground;

	private TextView adText;
	private TextView brandText;
	private ImageView iconView;
	/**
	 * Margin in px around the icon and texts, set in createAdView. It is 8 when there is no icon.
	 */
	private int padding;
	private RelativeLayout adLayout;
	private RelativeLayout textLayout;

	public DefaultAdContainer(DefaultAd ad, Context context) {
		super(context);
		setup(ad, context, null);
	}

	/**
	 * brandName is stored before setup because createAdView copies it into the brand text view.
	 */
	public DefaultAdContainer(DefaultAd ad, String brandName, Context context) {
		super(context);
		this.brandName = brandName;
		setup(ad, context, null);
	}

	public DefaultAdContainer(DefaultAd ad, Context context, AttributeSet attrs) {
		this(ad, context, attrs, 0);
	}

	public DefaultAdContainer(DefaultAd ad, Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(ad, context, attrs);
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getTextColor() {
		return textColor;
	}

	/*
	 * Control keyboard focus
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// The focused background carries an outline box; losing focus puts back the plain normal
		// background.
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			setBackgroundDrawable(focusBackground);
		} else {
			setBackgroundDrawable(normalBackground);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Enter or D-pad centre only marks the view pressed; the click itself happens on key up.
		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			DefaultAdContainer.this.setPressed(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// handleClick acts only while the view is still pressed, so a key up without a
			// matching press does nothing.
			handleClick();
		}
		// Any key release clears the pressed state, not only the two click keys.
		DefaultAdContainer.this.setPressed(false);

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// Width and height come from the fixed 320 by 50 dp banner converted to px, not from the
		// sizes the layout passed in, so the bitmaps always match the banner block.
		w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
		h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		LogHelper.i("DefaultAdContainer", "size change w:" + w + " h:" + h);
		LogHelper.i("DefaultAdContainer", "size change ow:" + w + " oh:" + h);
		LogHelper.i("DefaultAdContainer", "is brand visible:" + (brandText.getVisibility() == View.VISIBLE));

		int brandVis = brandText.getVisibility();
		// The width thresholds are in px. Up to 128 hides the brand line, up to 176 uses reduced
		// sizes, and anything wider uses the defaults. At density 1.0 the width is 320, so the
		// default sizes are used and the brand line shows.
		if (w > 0) {
			if (w <= 128) {
				adText.setTextSize(9.099999f);
				brandVis = View.GONE;
			} else if (w <= 176) {
				adText.setTextSize(10.400001f);
				brandText.setTextSize(7.6f);
				brandVis = View.VISIBLE;
			} else {
				adText.setTextSize(mainTextSize);
				LogHelper.i("DefaultAdContainer", "set brand ing view vis ,");
				brandText.setTextSize(brandTextSize);
				brandVis = View.VISIBLE;
			}
		}

		if (brandVis == View.VISIBLE) {
			Typeface tf = adText.getTypeface();
			String text = ad.getText();
			if (text != null) {
				Paint p = new Paint();
				p.setTypeface(tf);
				p.setTextSize(adText.getTextSize());
				LogHelper.i("DefaultAdContainer", "text:" + text);
				float actualTextWidth = p.measureText(text);
				float actualViewWidth = w - (padding << 1);
				if (iconView != null) {
					actualViewWidth -= (iconView.getWidth() + padding);
				}
				LogHelper.i("DefaultAdContainer", "adtext view w:" + actualViewWidth + " text w:" + actualTextWidth);
			}
		}

		brandText.setVisibility(brandVis);
		
		if (w == 0 || h == 0) {
			return;
		}
		// The old bitmaps are released before the new ones are painted, so each size change keeps
		// only one set.
		Rect rect = new Rect(0, 0, w, h);
		LogHelper.i("DefaultAdContainer", "rect w: " + w + " h: " + h);

		releaseBitmaps();

		normalBackground = createBackground(rect, Color.WHITE, backgroundColor);
		// The pressed background uses its own fixed pair of colors instead of backgroundColor. The
		// focused background is the normal one plus the outline box.
		pressedBackground = createBackground(rect, 0xffEE7F27, 0xffFFB400);
		focusBackground = createBackground(rect, Color.WHITE, backgroundColor, true);

		// The normal background replaces whatever was shown, including a focused or pressed one,
		// on every size change.
		setBackgroundDrawable(normalBackground);

		invalidate();
	}

	public void refreshAd(DefaultAd newAd) {
		// resize here
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
		// Resets this container to the 320 by 50 dp banner centred in its parent, the same as
		// applyLayoutSize. This happens before any check on the new ad.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams adContainerParams = new RelativeLayout.LayoutParams(width, height);
		adContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(adContainerParams);
		LogHelper.e("DefaultAdContainer", "  Default Ad View w: " + this.getWidth());
		// end resize
		if (newAd != null) {
			try {
				// A null ad, or an ad without text, is ignored: the current ad, its views and the
				// tracking stay unchanged.
				if (!StringUtil.isNullOrEmpty(newAd.getText())) {
					ad = newAd;
					Bitmap icon = ad.getIcon();
					// The icon view exists only if the ad given at construction had an icon, so a
					// new icon is dropped when the first ad had none.
					if (icon != null && iconView != null) {
						iconView.setImageBitmap(icon);
					}
					String tempText = shortenText(ad.getText());
					LogHelper.i("DefaultAdContainer", "refresh ad text:" + tempText);
					adText.setText(tempText);
					brandText.setText(this.brandName);
					invalidate();
					// A successful display is tracked with value 0. Any exception while updating
					// is tracked as a failure with value 1.
					PromotionTrackerHelper.trackEvent(PromotionTrackerHelper.Categroy.Flikie_Default_Text, PromotionTrackerHelper.Action.Display_Successful,
							context.getPackageName(), 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				PromotionTrackerHelper.trackEvent(PromotionTrackerHelper.Categroy.Flikie_Default_Text, PromotionTrackerHelper.Action.Display_Failed,
						context.getPackageName(), 1);
			}
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		// Only stores the color with alpha forced to opaque; for example, 0x00336699 becomes
		// 0xFF336699. The view background itself is not changed here; the new color appears once
		// onSizeChanged repaints the bitmaps.
		backgroundColor = 0xFF000000 | color;
	}

	@Override
	public void setPressed(boolean pressed) {
		// While a click is being delivered, presses are ignored.
		if (pressed && clickInProgress) {
			return;
		}

		// Skipping repeats keeps savedBackground from being overwritten with the pressed drawable
		// on a second press. Otherwise, releasing would then restore the pressed look.
		if (isPressed() == pressed) {
			return;
		}

		int tc = textColor;
		Drawable d;
		if (pressed) {
			savedBackground = getBackground();
			d = pressedBackground;
			// Pressed text is black. On release, tc keeps textColor, which restores the normal
			// text color.
			tc = Color.BLACK;
		} else {
			d = savedBackground;
		}

		setBackgroundDrawable(null);
		setBackgroundDrawable(d);
		if (adText != null) {
			adText.setTextColor(tc);
		}
		if (brandText != null) {
			brandText.setTextColor(tc);
		}

		super.setPressed(pressed);
		invalidate();
	}

	public void setTextColor(int color) {
		// Alpha is forced to opaque, as in setBackgroundColor. Text views that do not exist are
		// skipped.
		textColor = 0xFF000000 | color;
		if (adText != null) {
			adText.setTextColor(textColor);
		}
		if (brandText != null) {
			brandText.setTextColor(textColor);
		}
		postInvalidate();
	}

	private BitmapDrawable createBackground(Rect bounds, int foreground, int background) {
		// Same as the four-argument form, without the outline box.
		return createBackground(bounds, foreground, background, false);
	};

	/**
	 * Paints a w by h bitmap in three layers: a foreground fill, then a top-to-bottom gradient
	 * over the top 43.75% from background at about half alpha to full background (so the
	 * foreground tints through), then solid background below. For a height of 50 px the gradient
	 * covers (int) 21.875 = 21 px. Returns null when the bounds are empty or drawing throws.
	 */
	private BitmapDrawable createBackground(Rect bounds, int foreground, int background, boolean decorateBox) {
		Bitmap bmOverlay = null;
		try {
			int w = bounds.width();
			int h = bounds.height();

			if (w > 0 && h > 0) {
				bmOverlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas cOverlay = new Canvas(bmOverlay);
				Paint p = new Paint();

				// Background color
				p.setColor(foreground);
				p.setAntiAlias(true);
				cOverlay.drawRect(bounds, p);

				// Gradient over the top part
				int gradientHeight = (int) (bounds.height() * 0.4375);
				int[] gradientColors = new int[] { Color.argb(127, Color.red(background), Color.green(background), Color.blue(background)), background };
				GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
				grad.setBounds(new Rect(bounds.left, bounds.top, bounds.right, bounds.top + gradientHeight));
				grad.draw(cOverlay);

				// Background color
				Rect backgroundRect = new Rect(bounds.left, bounds.top + gradientHeight, bounds.right, bounds.bottom);
				p = new Paint();
				p.setColor(background);
				cOverlay.drawRect(backgroundRect, p);

				// The outline is a 3 px stroke with rounded corners in a fixed color, drawn along
				// the bitmap edge.
				if (decorateBox) {
					p = new Paint();
					p.setAntiAlias(true);
					p.setColor(0xffEE7F27);
					p.setStyle(Paint.Style.STROKE);
					p.setStrokeWidth(3);
					p.setPathEffect(new CornerPathEffect(3));
					Path path = new Path();
					path.addRoundRect(new RectF(bounds), 3, 3, Path.Direction.CW);
					cOverlay.drawPath(path, p);
				}
				BitmapDrawable bmpDrawable = new BitmapDrawable(bmOverlay);
				bitmapCreateCount++;
				LogHelper.i("DefaultAdContainer", "create bitmap count:" + bitmapCreateCount);
				return bmpDrawable;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError error) {
			releaseBitmaps();
			System.gc();
			System.gc();
			invalidate();
			error.printStackTrace();
		}
		return null;
	};

	/**
	 * Create the ad view
	 * 
	 * @param ad
	 */
	private View createAdView(DefaultAd ad) {
		// Builds the view tree and stores iconView, adText, brandText, textLayout and adLayout in
		// fields, so each call replaces the references left by the previous one. Returns null for
		// a null ad. Ids 1 to 4 serve the RelativeLayout rules: the text block sits RIGHT_OF id 1
		// and the brand line sits BELOW id 3.
		Bitmap icon = null;
		View adView = null;
		
		if (ad != null) {
			// Cleared first so that an ad without an icon leaves iconView null; refreshAd and
			// onSizeChanged check for that.
			iconView = null;
			padding = 8;
			icon = ad.getIcon();
			adLayout = new RelativeLayout(context);
			int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(width, height);
			adLayout.setLayoutParams(adLayoutParams);
			if (icon != null) {
				// An icon 32 px high gives (48 - 32) / 2 = 8, and a 48 px icon gives 0.
				padding = (48 - icon.getHeight()) / 2;
				LogHelper.i("DefaultAdContainer", "icon height:" + icon.getHeight());
				iconView = new ImageView(context);
				iconView.setImageBitmap(icon);
				int iconsize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
				RelativeLayout.LayoutParams icomParams = new RelativeLayout.LayoutParams(iconsize, iconsize);
				icomParams.setMargins(padding, padding, padding, padding);
				icomParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				icomParams.addRule(RelativeLayout.CENTER_VERTICAL);
				iconView.setId(1);
				adLayout.addView(iconView, icomParams);
			}

			LogHelper.i("DefaultAdContainer", "padding:" + padding);
			textLayout = new RelativeLayout(context);
			textLayout.setId(2);
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			if (icon != null) {
				textParams.addRule(RelativeLayout.RIGHT_OF, 1);
			} else {
				textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			textLayout.setId(2);
			textLayout.setLayoutParams(textParams);
			adLayout.addView(textLayout);
			adText = new TextView(context);
			adText.setText(shortenText(ad.getText()));
			adText.setSingleLine(true);
			adText.setId(3);
			adText.setTypeface(boldTypeface);
			adText.setTextColor(textColor);
			adText.setTextSize(mainTextSize);
			RelativeLayout.LayoutParams adTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			adTextParams.setMargins(0, padding, padding, 0);
			adTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			textLayout.addView(adText, adTextParams);
			// now add the brand line below the ad text
			LogHelper.i("DefaultAdContainer", "brand text:" + brandName);
			brandText = new TextView(context);
			brandText.setText(brandName);
			brandText.setId(4);
			brandText.setTypeface(normalTypeface);
			brandText.setTextColor(textColor);
			brandText.setTextSize(brandTextSize);
			RelativeLayout.LayoutParams brandTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			brandTextParams.setMargins(0, 0, padding, padding);
			brandTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			LogHelper.i("DefaultAdContainer", "brand view text:" + brandText.getText());
			brandTextParams.addRule(RelativeLayout.BELOW, 3);
			textLayout.addView(brandText, brandTextParams);
			adView = adLayout;
		}
		return adView;
	}

	/**
	 * Returns null, empty text and text of up to 35 characters unchanged. Otherwise it keeps whole
	 * words from the start while the text so far plus the next word fits in 35. Each kept word
	 * adds a trailing space, so the result can reach 36 characters. For example, "Play the best
	 * puzzle game of the year right now" keeps words through the second "the" (33 characters with
	 * its space) and stops at "year", since 33 + 4 = 37.
	 */
	private static String shortenText(String text) {
		if (StringUtil.isNullOrEmpty(text) || text.length() <= DEFAULT_AD_TEXT_LENGHT) {
			return text;
		}

		String tempAdText;
		String[] arr = text.split(" ");
		// A text made only of spaces splits into an empty array, so it falls through to the plain
		// 35-character cut in the else branch.
		if (arr != null && arr.length > 0) {
			tempAdText = "";
			int i = 0;
			for (String s : arr) {
				int actualLen = tempAdText.length() + s.length();
				LogHelper.i("DefaultAdContainer", "ad text lenght:" + actualLen);
				if (actualLen <= DEFAULT_AD_TEXT_LENGHT) {
					tempAdText += (s + " ");
				} else {
					break;
				}
				i++;
				LogHelper.i("DefaultAdContainer", "i:" + i);
			}
			// a first word longer than the limit would leave nothing; cut it instead
			if (tempAdText.length() == 0) {
				tempAdText = text.substring(0, DEFAULT_AD_TEXT_LENGHT);
			}
			LogHelper.i("DefaultAdContainer", "tempad length:" + tempAdText.length());
			LogHelper.i("DefaultAdContainer", "tempad  :" + tempAdText);

		} else {
			tempAdText = text.substring(0, DEFAULT_AD_TEXT_LENGHT);
		}

		return tempAdText;
	}

	/**
	 * Clears the normal and pressed fields before recycling their bitmaps, so neither field is
	 * left pointing at a recycled bitmap.
	 */
	private void releaseBitmaps() {
		if (normalBackground != null) {
			BitmapDrawable d = normalBackground;
			normalBackground = null;
			recycleBitmap(d);
		}

		if (pressedBackground != null) {
			BitmapDrawable d = pressedBackground;
			pressedBackground = null;
			recycleBitmap(d);
		}

		if (focusBackground != null) {
			System.gc();
			System.gc();
			System.gc();
		}

	}

	/**
	 * Null drawables and drawables without a bitmap are skipped; the count only feeds the log.
	 */
	private static void recycleBitmap(BitmapDrawable d) {
		if (d != null) {
			Bitmap b = d.getBitmap();
			if (b != null) {
				b.recycle();
				recycleCount++;
				LogHelper.i("DefaultAdContainer", "recyle count:" + recycleCount);
			}
		}
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		// A trackball click counts only when this view has focus, unlike touch, which needs only
		// the pressed state.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			DefaultAdContainer.this.setPressed(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (DefaultAdContainer.this.hasFocus()) {
				handleClick();
			}
			DefaultAdContainer.this.setPressed(false);
		}
		return super.onTrackballEvent(event);
	}

	protected DefaultAd getAd() {
		return ad;
	}

	/**
	 * Acts only when there is an ad and the view is pressed. The pressed state is cleared before
	 * ad.clicked(), so the normal background and text color return first. clickInProgress blocks
	 * new presses and nested clicks while clicked() runs.
	 */
	private void handleClick() {
		if (ad != null) {
			if (isPressed()) {
				setPressed(false);
				if (!clickInProgress) {
					clickInProgress = true;
					ad.clicked();
					clickInProgress = false;
				}
			}
		}
	}

	/**
	 * Sizes this container to the 320 by 50 dp banner, centred in its parent.
	 */
	private void applyLayoutSize() {
		// resize here
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams adContainerParams = new RelativeLayout.LayoutParams(width, height);
		adContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(adContainerParams);
	}

	/**
	 * The counters are static, so creating any container resets them for all instances. With a
	 * null ad no child views are made, and the view is neither focusable nor clickable. Colors are
	 * applied after createAdView because setTextColor pushes the color into the text views that
	 * call created.
	 */
	private void setup(DefaultAd ad, Context context, AttributeSet attrs) {
		this.ad = ad;
		this.context = context;
		bitmapCreateCount = 0;
		recycleCount = 0;

		if (ad != null) {
			setFocusable(true);
			setClickable(true);
			// The view actually added comes from the second createAdView call, and the fields hold
			// that call's child views.
			if (createAdView(ad) != null) {
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
				RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(width, height);
				adViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				this.addView(createAdView(ad), adViewParams);
			}
		}

		int tc = Color.WHITE, bc = Color.BLACK;

		// Look for these attributes only when an Attribute set is provided
		if (attrs != null) {
			// Custom attributes are read from the app's own resource namespace, built from the
			// package name. Missing attributes fall back to white text on black.
			String ns = "http://schemas.android.com/apk/res/" + context.getPackageName();
			tc = attrs.getAttributeUnsignedIntValue(ns, "textColor", Color.WHITE);
			bc = attrs.getAttributeUnsignedIntValue(ns, "backgroundColor", Color.BLACK);
		}

		setTextColor(tc);
		setBackgroundColor(bc);

		applyLayoutSize();

		postInvalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Down presses the view. Moving outside its bounds releases the press and moving back in
		// presses again, so lifting outside does not click. Coordinates are relative to this view,
		// and the edges count as inside.
		if (action == MotionEvent.ACTION_DOWN) {
			DefaultAdContainer.this.setPressed(true);
		} else if (action == MotionEvent.ACTION_MOVE) {
			float x = event.getX();
			float y = event.getY();
			boolean isInside = (x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight());
			if (isInside) {
				DefaultAdContainer.this.setPressed(true);
			} else {
				DefaultAdContainer.this.setPressed(false);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// Only a press still active at lift-off clicks; a cancel just releases.
			if (DefaultAdContainer.this.isPressed()) {
				handleClick();
			}
			DefaultAdContainer.this.setPressed(false);
		} else if (action == MotionEvent.ACTION_CANCEL) {
			DefaultAdContainer.this.setPressed(false);
		}
		// Children still receive the event after the pressed state has been updated.
		return super.dispatchTouchEvent(event);
	}

}
